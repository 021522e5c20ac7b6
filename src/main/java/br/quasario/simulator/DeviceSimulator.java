package br.quasario.simulator;

import com.intelligt.modbus.jlibmodbus.Modbus;
import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveFactory;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveTCP;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;
import com.intelligt.modbus.jlibmodbus.utils.FrameEvent;
import com.intelligt.modbus.jlibmodbus.utils.FrameEventListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Runs one Modbus/TCP slave shared by all callers through a static field; the field is set before
 * createSlave() returns, and only once listen() has succeeded.
 */
public class DeviceSimulator {

    private static ModbusSlaveTCP slave = null;

    /**
     * Throws NullPointerException if called before createSlave() or getSlave() has set the slave.
     */
    public int getSlaveAddress() {
        return slave.getServerAddress();
    }

    /**
     * Each call builds and starts a new slave, stored in the shared field once it listens; calling it twice
     * leaves the first slave still listening.
     */
    public static ModbusSlaveTCP createSlave() throws UnknownHostException, ModbusProtocolException, ModbusIOException {
        Modbus.setLogLevel(Modbus.LogLevel.LEVEL_DEBUG);
        TcpParameters tcpParameters = new TcpParameters();

        //host param
        InetAddress address = InetAddress.getLocalHost();
        // Binds to the local host's address, not to all interfaces.
        tcpParameters.setHost(address);

        //port param
        tcpParameters.setPort(5502);

        //keep-alive param
        tcpParameters.setKeepAlive(true);
        ModbusSlaveTCP slave = (ModbusSlaveTCP) ModbusSlaveFactory.createModbusSlaveTCP(tcpParameters);

        //server address
        slave.setServerAddress(1);

        // Zero turns the read timeout off, so idle connections are kept open.
        slave.setReadTimeout(0); //no read timeout
        //add listener
        FrameEventListener listener = new FrameEventListener() {
            @Override
            public void frameSentEvent(FrameEvent event) {
                System.out.println(String.format("Frame sent: %s", Arrays.toString(event.getBytes())));
            }
            @Override
            public void frameReceivedEvent(FrameEvent event) {
                System.out.println(String.format("Frame received: %s", Arrays.toString(event.getBytes())));
            }
        };
        slave.addListener(listener);

        //add observer
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object obj) {
                System.out.println(String.format("Update: %s", obj));
            }

        };
        slave.addObserver(observer);

        //data
        ModbusHoldingRegisters model = new ModbusHoldingRegisters(1000);
        // Fills registers 0 to 999 with the values 1 to 1000, so register 5 holds 6.
        for (int i = 0; i < model.getQuantity(); i++) {
            model.set(i, i + 1);
        }
        // Overwrites the first four registers, because a 64-bit double takes four 16-bit
        // registers.
        model.setFloat64At(0, Math.PI);
        slave.getDataHolder().setHoldingRegisters(model);

        //per each transactions increments transaction id per 1, otherwice transaction id always equal 1
        Modbus.setAutoIncrementTransactionId(true);

        //listen for incoming connection requests
        slave.listen();

        DeviceSimulator.slave = slave;
        return slave;
    }

    public static synchronized ModbusSlaveTCP getSlave() throws UnknownHostException, ModbusProtocolException, ModbusIOException {
        if (slave == null)
            slave = createSlave();
        return slave;
    }

    public static int returnThePort(){
        return 5502;
    }

}

package br.quasario.simulator;

import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveTCP;

import java.net.UnknownHostException;

/**
 * Returns the server address of the simulator's Modbus/TCP slave,
 * starting the slave on first use.
 */
public class Test {

    /**
     * Starts the shared slave on first call, so it can throw the same network and Modbus
     * exceptions as getSlave().
     */
    public static int helloword() throws UnknownHostException, ModbusProtocolException, ModbusIOException {
        ModbusSlaveTCP slave = DeviceSimulator.getSlave();
        return slave.getServerAddress();
    }



}

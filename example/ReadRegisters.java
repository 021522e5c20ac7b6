/*
 * Starts the simulated Modbus device, connects a TCP master to the port the simulator reports, and
 * prints what it reads: ten holding registers, the first four decoded as one 64-bit floating-point
 * value, and the exception code from a read past the register table. The finally block disconnects
 * the master and shuts down the shared slave even when a read fails.
 */
import br.quasario.simulator.DeviceSimulator;
import br.quasario.simulator.Test;
import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;

import java.net.InetAddress;
import java.util.Arrays;

/** Starts the simulated device and reads it with a Modbus/TCP master. */
public class ReadRegisters {
    public static void main(String[] args) throws Exception {
        int address = Test.helloword();
        System.out.println("Device started, server address " + address);

        TcpParameters tcp = new TcpParameters(InetAddress.getLocalHost(), DeviceSimulator.returnThePort(), true);
        ModbusMaster master = ModbusMasterFactory.createModbusMasterTCP(tcp);
        master.connect();
        try {
            int[] registers = master.readHoldingRegisters(address, 0, 10);
            System.out.println("Holding registers 0-9: " + Arrays.toString(registers));
            ModbusHoldingRegisters pi = new ModbusHoldingRegisters(4);
            // A double spans four 16-bit registers, so only the first four of the ten values are
            // copied into the four-register buffer.
            pi.setRegisters(Arrays.copyOf(registers, 4));
            System.out.println("Registers 0-3 as a double: " + pi.getFloat64At(0));
            try {
                master.readHoldingRegisters(address, 1000, 1);
            } catch (ModbusProtocolException e) {
                System.out.println("Register 1000: the device answers " + e.getException());
            }
        } finally {
            master.disconnect();
            DeviceSimulator.getSlave().shutdown();
        }
    }
}

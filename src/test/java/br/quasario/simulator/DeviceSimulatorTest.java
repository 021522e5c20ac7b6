/*
 * Checks the simulated Modbus device over TCP: it is started once before the tests and shut down
 * after them; one test reads holding registers through a master and checks their values and where
 * the table ends, and the other checks that the shared slave is one listening instance at unit
 * address 1 that a second slave cannot replace.
 */
package br.quasario.simulator;

import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.exception.ModbusProtocolException;
import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveTCP;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;
import com.intelligt.modbus.jlibmodbus.utils.ModbusExceptionCode;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.InetAddress;

import static org.junit.Assert.*;

public class DeviceSimulatorTest {

    private static int address;

    @BeforeClass
    public static void start() throws Exception {
        address = Test.helloword();
    }

    @AfterClass
    public static void stop() throws Exception {
        DeviceSimulator.getSlave().shutdown();
    }

    @org.junit.Test
    public void masterAtReturnedPortReadsRegisters() throws Exception {
        TcpParameters tcp = new TcpParameters(InetAddress.getLocalHost(), DeviceSimulator.returnThePort(), true);
        ModbusMaster master = ModbusMasterFactory.createModbusMasterTCP(tcp);
        master.connect();
        try {
            ModbusHoldingRegisters pi = new ModbusHoldingRegisters(4);
            pi.setRegisters(master.readHoldingRegisters(address, 0, 4));
            // A delta of 0 requires the four registers to decode to exactly Math.PI.
            assertEquals(Math.PI, pi.getFloat64At(0), 0);
            assertEquals(6, master.readHoldingRegisters(address, 5, 1)[0]);
            assertEquals(1000, master.readHoldingRegisters(address, 999, 1)[0]);
            try {
                // Registers 998 to 1000 include 1000, one past register 999, the last one
                // readable, so the whole request is refused.
                master.readHoldingRegisters(address, 998, 3);
                fail("read past register 999 succeeded");
            } catch (ModbusProtocolException e) {
                assertEquals(ModbusExceptionCode.ILLEGAL_DATA_ADDRESS, e.getException());
            }
        } finally {
            master.disconnect();
        }
    }

    @org.junit.Test
    public void sharedSlaveIsStartedOnceWithAddressOne() throws Exception {
        assertEquals(1, address);
        ModbusSlaveTCP slave = DeviceSimulator.getSlave();
        assertSame(slave, DeviceSimulator.getSlave());
        assertTrue(slave.isListening());
        assertEquals(1, new DeviceSimulator().getSlaveAddress());
        try {
            // The port is already held by the shared slave, so a second slave must fail with an
            // I/O error and leave the shared instance in place.
            DeviceSimulator.createSlave();
            fail("second slave listened on a taken port");
        } catch (ModbusIOException e) {
            assertSame(slave, DeviceSimulator.getSlave());
        }
    }
}

package certa.modbus.client;

import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.facade.AbstractModbusMaster;
import com.ghgande.j2mod.modbus.facade.ModbusSerialMaster;
import com.ghgande.j2mod.modbus.net.AbstractSerialConnection;
import com.ghgande.j2mod.modbus.util.SerialParameters;

/**
 * Stands in for the Modbus RTU serial transport (on jSerialComm) of the controller maker's Modbus
 * client library, which can't be had here; j2mod's ModbusSerialMaster does the work. Parity is
 * jSerialComm's constant (0 none, 1 odd, 2 even); stopBits is the number of stop bits (1 or 2).
 * The port stays open after a request without answer.
 */
public class RtuTransportJSerialComm extends ModbusClientTransport {
	final String portName;
	final int baudRate, dataBits, parity, stopBits;

	public RtuTransportJSerialComm(String portName, int baudRate, int dataBits, int parity, int stopBits, int timeout, int pause) {
		super(timeout, pause);
		this.portName = portName;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.parity = parity;
		this.stopBits = stopBits;
	}

	@Override
	protected AbstractModbusMaster createMaster() {
		SerialParameters p = new SerialParameters();
		p.setPortName(portName);
		p.setBaudRate(baudRate);
		p.setDatabits(dataBits);
		p.setParity(parity);
		p.setStopbits(stopBits == 2 ? AbstractSerialConnection.TWO_STOP_BITS : AbstractSerialConnection.ONE_STOP_BIT);
		p.setEncoding(Modbus.SERIAL_ENCODING_RTU);
		return new ModbusSerialMaster(p, responseTimeout);
	}

	@Override
	protected String describe() {
		return portName;
	}

	@Override
	void ioError() {
	}
}

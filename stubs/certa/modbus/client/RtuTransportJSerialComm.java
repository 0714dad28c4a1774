package certa.modbus.client;

/** SKELETON: stand-in for the maker's Modbus client library: RTU on a serial port. */
public class RtuTransportJSerialComm extends ModbusClientTransport {
	public RtuTransportJSerialComm(String portName, int baudRate, int dataBits, int parity, int stopBits, int timeout, int pause) {
	}
}

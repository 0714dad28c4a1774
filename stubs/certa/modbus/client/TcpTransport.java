package certa.modbus.client;

/** SKELETON: stand-in for the maker's Modbus client library: Modbus TCP. */
public class TcpTransport extends ModbusClientTransport {
	public TcpTransport(String host, int port, String localAddr, int localPort, int connectTimeout, int responseTimeout, int pause, boolean keepConnection) {
	}
}

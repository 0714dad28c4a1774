package certa.modbus.client;

/** SKELETON: stand-in for the maker's Modbus client library: RTU over TCP. */
public class RtuOverTcpTransport extends ModbusClientTransport {
	public RtuOverTcpTransport(String host, int port, String localAddr, int localPort, int connectTimeout, int responseTimeout, int pause, boolean keepConnection) {
	}
}

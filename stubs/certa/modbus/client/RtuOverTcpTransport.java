package certa.modbus.client;

import com.ghgande.j2mod.modbus.facade.AbstractModbusMaster;

/**
 * Stands in for the RTU-over-TCP transport of the controller maker's Modbus client library, which
 * can't be had here: RTU frames (with CRC) on a TCP connection, e.g. through a serial-to-Ethernet
 * gateway; j2mod's ModbusTCPMaster in its RTU-over-TCP mode does the work. The local address and
 * port are not supported (the IDE passes null and 0).
 */
public class RtuOverTcpTransport extends TcpTransport {

	public RtuOverTcpTransport(String host, int port, String localAddr, int localPort, int connectTimeout, int responseTimeout, int pause, boolean keepConnection) {
		super(host, port, localAddr, localPort, connectTimeout, responseTimeout, pause, keepConnection);
	}

	@Override
	protected AbstractModbusMaster createMaster() {
		return tcpMaster(host, port, connectTimeout, keepConnection, true);
	}
}

package certa.modbus.client;

import com.ghgande.j2mod.modbus.facade.AbstractModbusMaster;

/**
 * Stands in for the Modbus TCP transport of the controller maker's Modbus client library, which
 * can't be had here; j2mod's ModbusTCPMaster does the work. The local address and port are not
 * supported (the IDE passes null and 0).
 */
public class TcpTransport extends ModbusClientTransport {
	final String host;
	final int port;
	final int connectTimeout;
	final boolean keepConnection;

	public TcpTransport(String host, int port, String localAddr, int localPort, int connectTimeout, int responseTimeout, int pause, boolean keepConnection) {
		super(responseTimeout, pause);
		this.host = host;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.keepConnection = keepConnection;
	}

	@Override
	protected AbstractModbusMaster createMaster() {
		return tcpMaster(host, port, connectTimeout, keepConnection, false);
	}

	@Override
	protected String describe() {
		return host + ":" + port;
	}
}

package certa.modbus.client;

import com.ghgande.j2mod.modbus.facade.AbstractModbusMaster;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;

/**
 * Stands in for the transport base class of the controller maker's Modbus client library, which
 * can't be had here. Only what the IDE calls is kept; the protocol work is done by a j2mod master
 * made by the subclass. The connection is opened on the first request and kept; after an I/O error
 * (no answer, broken connection) a network transport drops it, so the next request connects anew.
 */
public abstract class ModbusClientTransport {
	/** Time to wait for an answer, ms. */
	final int responseTimeout;
	/** Least time between the end of one request and the start of the next, ms. */
	final int pause;

	private AbstractModbusMaster master;
	private long lastRequestEnd;

	protected ModbusClientTransport(int responseTimeout, int pause) {
		this.responseTimeout = responseTimeout;
		this.pause = pause;
	}

	/** A new, not yet connected j2mod master for this link. */
	protected abstract AbstractModbusMaster createMaster() throws Exception;

	/** The link as shown in error messages: host:port or the serial port name. */
	protected abstract String describe();

	/** The connected master; throws when the link can't be opened. */
	synchronized AbstractModbusMaster connect() throws Exception {
		if (master != null && master.isConnected())
			return master;
		close();
		AbstractModbusMaster m = createMaster();
		try {
			m.connect();
		} catch (Exception e) {
			m.disconnect();
			String msg = e.getMessage();
			throw new Exception("Нет связи с " + describe() + (msg != null ? ": " + msg : ""), e);
		}
		m.setTimeout(responseTimeout);
		// One try per request: a request that fails is counted by the caller, not repeated here.
		m.setRetries(1);
		master = m;
		return m;
	}

	/** Keeps the pause between requests. */
	void waitPause() throws InterruptedException {
		long wait = lastRequestEnd + pause - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
	}

	void requestDone() {
		lastRequestEnd = System.currentTimeMillis();
	}

	/** A request got no valid answer: a network link is dropped and made again on the next request. */
	void ioError() {
		close();
	}

	public synchronized void close() {
		if (master != null) {
			master.disconnect();
			master = null;
		}
	}

	static AbstractModbusMaster tcpMaster(String host, int port, int connectTimeout, boolean keepConnection, boolean rtuOverTcp) {
		return new ModbusTCPMaster(host, port, connectTimeout, !keepConnection, rtuOverTcp);
	}
}

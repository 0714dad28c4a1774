package certa.modbus.client;

import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.ModbusIOException;
import com.ghgande.j2mod.modbus.ModbusSlaveException;
import com.ghgande.j2mod.modbus.facade.AbstractModbusMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.BitVector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the client class of the controller maker's Modbus client library, which can't be
 * had here. A request is prepared by one of the Init...Request methods and run by execRequest on
 * the transport (j2mod does the protocol work). execRequest returns false when the request got no
 * valid answer (no answer in time, an exception response) and throws when the link can't be
 * opened. The values of the last good read answer stay readable by their absolute address
 * (hasValue, getValue) until the next request.
 */
public class ModbusClient {
	private static final Logger log = LoggerFactory.getLogger(ModbusClient.class);

	static final int READ_COILS = 1, READ_DINPUTS = 2, READ_HOLDINGS = 3, READ_AINPUTS = 4,
		WRITE_COIL = 5, WRITE_REGISTER = 6, WRITE_REGISTERS = 16;

	private ModbusClientTransport transport;

	private int func, id, addr, count;
	private int[] writeValues;

	private boolean respOk;
	private int respAddr;
	private int[] respValues = new int[0];
	private String lastError;

	/** Sets the link and opens it; throws when it can't be opened. */
	public void setTransport(ModbusClientTransport transport) throws Exception {
		this.transport = transport;
		transport.connect();
	}

	private void init(int func, int id, int addr, int count, int[] values) {
		this.func = func;
		this.id = id;
		this.addr = addr;
		this.count = count;
		this.writeValues = values;
	}

	public void InitReadCoilsRequest(int id, int addr, int count) {
		init(READ_COILS, id, addr, count, null);
	}

	public void InitReadDInputsRequest(int id, int addr, int count) {
		init(READ_DINPUTS, id, addr, count, null);
	}

	public void InitReadHoldingsRequest(int id, int addr, int count) {
		init(READ_HOLDINGS, id, addr, count, null);
	}

	public void InitReadAInputsRequest(int id, int addr, int count) {
		init(READ_AINPUTS, id, addr, count, null);
	}

	public void InitWriteCoilRequest(int id, int addr, boolean value) {
		init(WRITE_COIL, id, addr, 1, new int[] {value ? 1 : 0});
	}

	public void InitWriteRegisterRequest(int id, int addr, int value) {
		init(WRITE_REGISTER, id, addr, 1, new int[] {value});
	}

	/** Write multiple registers (function 16): values.length registers from addr. */
	public void InitWriteRegistersRequest(int id, int addr, int[] values) {
		init(WRITE_REGISTERS, id, addr, values.length, values);
	}

	/**
	 * Runs the prepared request. False when it got no valid answer; the reason is in
	 * getLastError(). Throws when the link can't be opened.
	 */
	public boolean execRequest() throws Exception {
		respOk = false;
		respValues = new int[0];
		lastError = null;
		AbstractModbusMaster m = transport.connect();
		transport.waitPause();
		try {
			int[] v = new int[0];
			switch (func) {
			case READ_COILS:
			case READ_DINPUTS:
				BitVector bits = func == READ_COILS ? m.readCoils(id, addr, count) : m.readInputDiscretes(id, addr, count);
				v = new int[count];
				for (int i = 0; i < count; i++)
					v[i] = bits.getBit(i) ? 1 : 0;
				break;
			case READ_HOLDINGS:
			case READ_AINPUTS:
				InputRegister[] regs = func == READ_HOLDINGS ? m.readMultipleRegisters(id, addr, count) : m.readInputRegisters(id, addr, count);
				v = new int[count];
				for (int i = 0; i < count; i++)
					v[i] = regs[i].toUnsignedShort();
				break;
			case WRITE_COIL:
				m.writeCoil(id, addr, writeValues[0] != 0);
				break;
			case WRITE_REGISTER:
				m.writeSingleRegister(id, addr, new SimpleRegister(writeValues[0] & 0xFFFF));
				break;
			case WRITE_REGISTERS:
				Register[] out = new Register[writeValues.length];
				for (int i = 0; i < out.length; i++)
					out[i] = new SimpleRegister(writeValues[i] & 0xFFFF);
				m.writeMultipleRegisters(id, addr, out);
				break;
			}
			respAddr = addr;
			respValues = v;
			respOk = true;
		} catch (ModbusSlaveException e) {
			lastError = e.getMessage();
			log.debug("Request {} at {}: {}", func, addr, lastError);
		} catch (ModbusException e) {
			// No answer in time or a broken link.
			lastError = e instanceof ModbusIOException ? "нет ответа" : e.getMessage();
			log.debug("Request {} at {}: {}", func, addr, e.getMessage());
			transport.ioError();
		} finally {
			transport.requestDone();
		}
		return respOk;
	}

	/** Why the last request failed, or null. */
	public String getLastError() {
		return lastError;
	}

	/** True when the last request was a good read that covered the absolute address addr. */
	public boolean hasValue(int addr) {
		return respOk && addr >= respAddr && addr < respAddr + respValues.length;
	}

	/** The value read at the absolute address addr: 0/1 for bits, a register signed or unsigned. */
	public int getValue(int addr, boolean unsigned) {
		int v = respValues[addr - respAddr];
		return unsigned ? v : (short) v;
	}

	public void close() {
		transport.close();
	}
}

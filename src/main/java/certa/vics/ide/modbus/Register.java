package certa.vics.ide.modbus;

import certa.modbus.client.ModbusClient;

/**
 * One polled register (or bit) of the poll window. The value is read by ConnectionThread; a write
 * is asked for by setting valueToWrite and needWrite under the connection's lock.
 */
public class Register {
	public int value;
	public boolean valid;
	public boolean needWrite;
	public int valueToWrite;

	/**
	 * Takes the value at the absolute address addr from the last answer; the register becomes
	 * invalid when the last request failed or did not cover addr.
	 */
	public void updateValue(ModbusClient modbus, int addr, boolean unsigned) {
		valid = modbus.hasValue(addr);
		if (valid)
			value = modbus.getValue(addr, unsigned);
	}
}

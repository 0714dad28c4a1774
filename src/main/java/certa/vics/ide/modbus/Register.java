package certa.vics.ide.modbus;

import certa.modbus.client.ModbusClient;

/** SKELETON: one polled register. */
public class Register {
	public int value;
	public boolean valid;
	public boolean needWrite;
	public int valueToWrite;

	public void updateValue(ModbusClient modbus, int addr, boolean unsigned) {
	}
}

package certa.vics.compiler;

/** One MODBUS register; a FLOAT variable in a 16-bit register is scaled by 10^digits. */
public class ModbusReg {
	public Variable var;
	public int digits;

	public ModbusReg(Variable var, int digits) {
		this.var = var;
		this.digits = digits;
	}
}

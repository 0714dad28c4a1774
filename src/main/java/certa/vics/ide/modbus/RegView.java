package certa.vics.ide.modbus;

import certa.vics.ide.variables.VariableRef;

/** One register row of a table: its variable and digits. */
public class RegView {
	public VariableRef var;
	public int digits;

	public RegView(VariableRef var, int digits) {
		this.var = var;
		this.digits = digits;
	}
}

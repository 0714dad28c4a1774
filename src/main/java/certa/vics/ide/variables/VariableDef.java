package certa.vics.ide.variables;

import certa.vics.compiler.Variable;

/** SKELETON: one program variable in the variables editor. */
public class VariableDef {
	public final Variable var;

	public VariableDef(Variable var) {
		this.var = var;
	}

	public String getName() {
		return var.name;
	}

	public String getFullName() {
		return var.fullName();
	}

	public boolean isSystem() {
		return var.system;
	}

	public boolean isWritable() {
		return var.writable;
	}

	public boolean isUsed() {
		return false;
	}

	public void addModbusRef(Object ref, boolean writes) {
	}

	public void addFbdRef(Object ref, boolean writes) {
	}

	public void addUiRef(Object ref) {
	}
}

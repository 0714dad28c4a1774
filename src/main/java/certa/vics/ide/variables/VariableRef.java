package certa.vics.ide.variables;

import certa.vics.compiler.Variable;

/** SKELETON: a reference to a variable, or to one element of an array (index >= 0). */
public class VariableRef {
	public final VariableDef varDef;
	public final int index;

	public VariableRef(VariableDef varDef, int index) {
		this.varDef = varDef;
		this.index = index;
	}

	public int type() {
		return varDef.var.type;
	}

	public boolean isWritable() {
		return varDef.var.writable;
	}

	public boolean isWritableInFbd() {
		return varDef.var.writableInFbd;
	}

	public int arraySize() {
		return index >= 0 ? 0 : varDef.var.arraySize;
	}

	public String shortName() {
		return fullName();
	}

	public String fullName() {
		return index >= 0 ? varDef.getName() + "[" + index + "]" : varDef.getName();
	}

	public Variable getCompiledVar() {
		return index >= 0 ? varDef.var.element(index) : varDef.var;
	}

	@Override
	public String toString() {
		return fullName();
	}
}

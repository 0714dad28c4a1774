package certa.vics.ide.variables;

import certa.vics.compiler.Variable;

/**
 * A reference to a program variable, or to one element of an array (index >= 0). Two references
 * are equal when they name the same definition and element, so combo boxes find them again.
 */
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

	/**
	 * The size of the array the variable belongs to (an element too: an element on an FBD page
	 * stands for its array at an array input); 0 for a scalar.
	 */
	public int arraySize() {
		return varDef.var.arraySize;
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
	public boolean equals(Object obj) {
		if (!(obj instanceof VariableRef))
			return false;
		VariableRef r = (VariableRef) obj;
		return r.varDef == varDef && r.index == index;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(varDef) * 31 + index;
	}

	@Override
	public String toString() {
		return fullName();
	}
}

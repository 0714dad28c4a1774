package certa.vics.compiler;

/**
 * A program variable: type 1 BOOL, 2 INT, 3 FLOAT; arraySize 0 for a scalar. An element of an
 * array has its parent and index set.
 */
public class Variable {
	public String name;
	public int type;
	public int arraySize;
	public boolean nvram;
	public double init;
	public String comment = "";
	public boolean system;
	public boolean writable = true;
	public boolean writableInFbd = true;

	public Variable parent;
	public int index = -1;
	private Variable[] elements;

	public Variable(String name, int type, int arraySize) {
		this.name = name;
		this.type = type;
		this.arraySize = arraySize;
	}

	public String fullName() {
		return parent != null ? parent.name + "[" + index + "]" : name;
	}

	public String fullArrayName() {
		return parent != null ? parent.name : name;
	}

	public int arraySize() {
		return parent != null ? parent.arraySize : arraySize;
	}

	/** The element i of this array; the same object on every call while the size stays. */
	public Variable element(int i) {
		if (elements == null || elements.length != arraySize) {
			elements = new Variable[arraySize];
			for (int j = 0; j < arraySize; j++) {
				Variable e = new Variable(name, type, 0);
				e.parent = this;
				e.index = j;
				elements[j] = e;
			}
		}
		Variable e = elements[i];
		e.name = name;
		e.type = type;
		e.system = system;
		e.writable = writable;
		e.writableInFbd = writableInFbd;
		return e;
	}

	@Override
	public String toString() {
		return fullName();
	}
}

package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;

/** An input pin of a block; row is its place on the block. At most one source. */
public class InputPin {
	public final AbstractOperation owner;
	public final int type;
	public final String name;
	public final int row;
	public final boolean isArray;
	OutputPin source;

	public InputPin(AbstractOperation owner, int type, String name, int row) {
		this(owner, type, name, row, false);
	}

	public InputPin(AbstractOperation owner, int type, String name, int row, boolean isArray) {
		this.owner = owner;
		this.type = type;
		this.name = name;
		this.row = row;
		this.isArray = isArray;
	}

	public OutputPin getSource() {
		return source;
	}

	/** The variable the source writes, or the read-only null variable of the type when unconnected. */
	public Variable getCompiledVar() {
		return source != null ? source.getCompiledVar() : owner.page.getNullVar(type, false);
	}
}

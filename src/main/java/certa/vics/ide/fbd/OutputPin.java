package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;

import java.util.ArrayList;

/** SKELETON: an output pin of a block. */
public class OutputPin {
	public final AbstractOperation owner;
	public final int type;
	public final String name;
	public final int row;
	public final ArrayList<InputPin> targets = new ArrayList<>();

	public OutputPin(AbstractOperation owner, int type, String name, int row) {
		this.owner = owner;
		this.type = type;
		this.name = name;
		this.row = row;
	}

	public Variable getCompiledVar() {
		return null;
	}
}

package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;

import java.util.ArrayList;

/** An output pin of a block; row is its place on the block. */
public class OutputPin {
	public final AbstractOperation owner;
	public final int type;
	public final String name;
	public final int row;
	public final ArrayList<InputPin> targets = new ArrayList<>();
	private Variable temp;
	private int tempCompile;

	public OutputPin(AbstractOperation owner, int type, String name, int row) {
		this.owner = owner;
		this.type = type;
		this.name = name;
		this.row = row;
	}

	/**
	 * The variable this output writes: an FbdVariable's own variable; else the variable of the
	 * first FbdVariable among the targets; else a temporary of the current compile.
	 */
	public Variable getCompiledVar() {
		if (owner instanceof FbdVariable)
			return ((FbdVariable) owner).getVariable().getCompiledVar();
		for (InputPin t : targets)
			if (t.owner instanceof FbdVariable)
				return ((FbdVariable) t.owner).getVariable().getCompiledVar();
		FbdEditor ed = owner.page.editor;
		if (temp == null || tempCompile != ed.compileCount) {
			temp = ed.allocTempVar(type);
			tempCompile = ed.compileCount;
		}
		return temp;
	}
}

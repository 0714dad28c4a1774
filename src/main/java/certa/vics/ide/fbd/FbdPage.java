package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;

import javax.swing.JPanel;

/** SKELETON: one page of the diagram. */
public class FbdPage extends JPanel {
	private static final long serialVersionUID = 1L;
	public final FbdEditor editor;

	public FbdPage(FbdEditor editor) {
		this.editor = editor;
	}

	public Variable getNullVar(int type, boolean writable) {
		return null;
	}
}

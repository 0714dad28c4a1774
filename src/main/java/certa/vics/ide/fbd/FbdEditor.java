package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;

import javax.swing.JMenu;

/** SKELETON: the FBD editor (index 2). */
public class FbdEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;
	public final MainFrame mainFrame;

	public FbdEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Редактор FBD", false);
		this.mainFrame = mainFrame;
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() && mainFrame.isFbdMode();
	}

	public Variable allocGlobalVar(int type, double init) {
		return allocGlobalVar(type, init, false);
	}

	public Variable allocGlobalVar(int type, double init, boolean nvram) {
		return null;
	}
}

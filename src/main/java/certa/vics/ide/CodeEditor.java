package certa.vics.ide;

import javax.swing.JMenu;

/** SKELETON: the code editor (index 3). */
public class CodeEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;
	final MainFrame mainFrame;

	public CodeEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Код программы", false);
		this.mainFrame = mainFrame;
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() && !mainFrame.isFbdMode();
	}
}

package certa.vics.ide.ports;

import certa.vics.compiler.Port;

import javax.swing.JPanel;

/** The tab of one port (or group of ports) in the ports editor. */
public abstract class APortView extends JPanel {
	private static final long serialVersionUID = 1L;

	final PortsEditor editor;
	final String title;
	boolean isModified;
	boolean inUpdate;
	/** Set once the view has shown its port: from then on the view, not the port, holds the edits. */
	boolean loaded;

	public APortView(PortsEditor editor, String title) {
		this.editor = editor;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	protected void markModified() {
		isModified = true;
		editor.markModified();
	}

	public abstract void loadData(Port portToSkip);

	abstract void updateData();

	public void updateMasterVarRefs() {
	}

	public void updateVarList() {
	}

	public void updateProgram() {
	}
}

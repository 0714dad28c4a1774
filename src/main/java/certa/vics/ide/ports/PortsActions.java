package certa.vics.ide.ports;

import certa.vics.ide.ActionsBundle;

/** Actions of the ports editor. */
public class PortsActions extends ActionsBundle {
	final PortsEditor editor;

	public PortsActions(PortsEditor editor) {
		super(editor);
		this.editor = editor;
	}
}

/*
 * Holds the actions bundle for a MODBUS slave editor with a typed editor reference.
 */
package certa.vics.ide.modbus;

import certa.vics.ide.ActionsBundle;

public class ModbusActions extends ActionsBundle {
	protected final ModbusSlaveEditor editor;

	public ModbusActions(ModbusSlaveEditor editor) {
		super(editor);
		this.editor = editor;
	}
}

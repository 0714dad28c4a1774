package certa.vics.ide.modbus;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;

import java.io.File;

import javax.swing.JMenu;

/** SKELETON: the MODBUS slave editor (index 5). */
public class ModbusSlaveEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	public static final String[] PROFILES = {"MODBUS1", "MODBUS2", "MODBUS3", "MODBUS4"};

	final MainFrame mainFrame;
	/** The tables of the current profile: discrete inputs, coils, input registers, holding registers. */
	public final ModbusTableView[] tables = new ModbusTableView[4];

	public ModbusSlaveEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Регистры MODBUS", false);
		this.mainFrame = mainFrame;
	}

	@Override
	protected ActionsBundle createActions() {
		return new ModbusActions(this);
	}

	public int getCurrentProfileIndex() {
		return 0;
	}

	public void exportText(File f, int profileIndex) throws Exception {
	}

	public void updateSlaveVarRefs() {
	}
}

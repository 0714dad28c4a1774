package certa.vics.ide.modbus;

import certa.vics.ide.CommSettingsPanel;

import javax.swing.JFrame;

/** SKELETON: the poll window. */
public class PollDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	static PollDialog dialog;

	CommSettingsPanel comm;
	ConnectionThread connection;
	ModbusTableView inputs, coils, iregs, hregs;

	public static void showDialog(ModbusSlaveEditor editor, CommSettingsPanel comm, JFrame owner) {
	}

	void connected() {
	}

	void disconnected(String error) {
	}

	void updateData() {
	}

	/** The value column of a poll table: the text of the register at row. */
	String getValueText(ModbusTableView table, int row) {
		return "";
	}

	/** The user edited the value of a coil or holding register: it is written on the next cycle. */
	void setValueText(ModbusTableView table, int row, String text) {
	}
}

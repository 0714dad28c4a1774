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
}

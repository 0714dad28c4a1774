/*
 * Binds one port's slave register profile to a combo box whose index i stands for
 * program.slaveProfiles[i]. loadData copies the port's profile into the box, and a user's pick
 * flows back through updateData; the inherited inUpdate flag stops the load from echoing back as
 * an edit.
 */
package certa.vics.ide.ports;

import certa.vics.compiler.ModbusSlaveProfile;
import certa.vics.compiler.Port;
import certa.vics.compiler.Program;
import certa.vics.ide.modbus.ModbusSlaveEditor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The USB port: the slave profile it answers with. */
public class UsbPortView extends APortView {
	private static final long serialVersionUID = 1L;

	final Port port;
	final JComboBox<String> cbxSlaveProfile;

	public UsbPortView(PortsEditor editor, String title, Port port) {
		super(editor, title);
		this.port = port;
		cbxSlaveProfile = new JComboBox<>(new DefaultComboBoxModel<>(ModbusSlaveEditor.PROFILES));
		cbxSlaveProfile.setFocusable(false);
		cbxSlaveProfile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateData();
			}
		});
		setLayout(new MigLayout());
		add(new JLabel("Регистры MODBUS:"));
		add(cbxSlaveProfile);
		addMouseListener(editor.focuser);
	}

	@Override
	public void loadData(Port portToSkip) {
		if (port == portToSkip)
			return;
		// setSelectedIndex fires the action listener, which would otherwise call updateData in the
		// middle of the load.
		inUpdate = true;
		try {
			Program prg = editor.mainFrame.program;
			int index = -1;
			for (int i = 0; i < prg.slaveProfiles.length; i++)
				if (prg.slaveProfiles[i] == port.slaveProfile)
					index = i;
			// Profiles are matched by identity; no match leaves -1, which clears the selection.
			cbxSlaveProfile.setSelectedIndex(index);
		} finally {
			inUpdate = false;
		}
	}

	@Override
	void updateData() {
		if (inUpdate)
			return;
		int index = cbxSlaveProfile.getSelectedIndex();
		ModbusSlaveProfile p = index >= 0 ? editor.mainFrame.program.slaveProfiles[index] : null;
		// Identity check, so picking the profile the port already has does not mark the program
		// modified.
		if (p != port.slaveProfile) {
			port.slaveProfile = p;
			markModified();
		}
	}
}

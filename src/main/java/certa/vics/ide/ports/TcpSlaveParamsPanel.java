/*
 * Shows the settings for one Modbus TCP slave port: its register profile and, when the RS485 port
 * with the same index is a master, whether it acts as a gateway into that port. The listeners
 * write into the shared Port and mark the editor modified, and loadData fills the controls with
 * inUpdate set so the listeners ignore it. The gateway flag is stored on the RS485 port, not on
 * this TCP port.
 */
package certa.vics.ide.ports;

import certa.vics.compiler.ModbusSlaveProfile;
import certa.vics.compiler.Port;
import certa.vics.compiler.Program;
import certa.vics.compiler.Schedule;
import certa.vics.compiler.SyntaxError;
import certa.vics.ide.MainFrame;
import certa.vics.ide.modbus.ModbusSlaveEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TcpSlaveParamsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final PortsEditor editor;
    final Port port;
    final int portIndex;

    final JComboBox<String> cbxSlaveProfile;
    final JCheckBox cbGateway;

    boolean isModified;
    boolean inUpdate = false;

    public TcpSlaveParamsPanel(PortsEditor editor, Port port, int portIndex) {
        this.editor = editor;
        this.port = port;
        this.portIndex = portIndex;

        cbxSlaveProfile = new JComboBox<String>(new DefaultComboBoxModel<String>(ModbusSlaveEditor.PROFILES));
        cbxSlaveProfile.setFocusable(false);
        cbxSlaveProfile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateSlaveProfile();
            }
        });

        // The TCP port at index i pairs with RS485 port i, so index 0 is labelled RS485_1.
        cbGateway = new JCheckBox("Шлюз в RS485_" + (portIndex+1));
        cbGateway.setFocusable(false);
        cbGateway.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateGateway();
            }
        });

        setLayout(new MigLayout(""));
        setBorder(BorderFactory.createTitledBorder("Порт Modbus_TCP_" + (portIndex+1)));
        add(new JLabel("Регистры MODBUS:"), "");
        add(cbxSlaveProfile, "");
        // hidemode 3 makes the hidden checkbox take up no space in the layout.
        add(cbGateway, "gap 20px, hidemode 3");
    }

    private void updateSlaveProfile() {
        if ( inUpdate ) return;

        // This relies on the combo items being in the same order as program.slaveProfiles; -1
        // stores null.
        int index = cbxSlaveProfile.getSelectedIndex();
        ModbusSlaveProfile p = null;
        if ( index >= 0 )
            p = editor.mainFrame.program.slaveProfiles[index];

        if ( p != port.slaveProfile ) {
            port.slaveProfile = p;
            markModified();
        }

        editor.updateControls();
        MainFrame.instance.actions.update();
    }

    private void updateGateway() {
        if ( inUpdate ) return;

        Port[] rs485Ports = editor.mainFrame.program.rs485Ports;
        // A change applies only when the paired RS485 port exists and is a master. With 2 RS485
        // ports, the TCP port at index 2 has no partner, so ticking its box changes nothing in the
        // model.
        if ( rs485Ports.length > portIndex && rs485Ports[portIndex].isRs485Master ) {
            boolean oldGw = rs485Ports[portIndex].isRs485TcpGateway;
            boolean newGw = cbGateway.isSelected();
            if ( newGw != oldGw ) {
                rs485Ports[portIndex].isRs485TcpGateway = newGw;
                markModified();
                // Reloads every tab except the one holding this TCP port, so the RS485 tab picks
                // up the new gateway flag.
                editor.reloadPorts(port);
            }
        }

        editor.updateControls();
        MainFrame.instance.actions.update();
    }

    void updateData() {

        if ( inUpdate ) return;

    }

    protected void markModified() {
        isModified = true;
        editor.markModified();
    }

    public void loadData(Program prg) {
        inUpdate = true;
        try {
            int index = -1;
            for ( int i=0; i < prg.slaveProfiles.length; ++i )
                if ( prg.slaveProfiles[i] == port.slaveProfile ) {
                    index = i;
                    break;
                }
            cbxSlaveProfile.setSelectedIndex(index);

            // The checkbox shows only for an existing master partner, so when that RS485 port
            // switches to slave, the checkbox is hidden on the next reload.
            if ( prg.rs485Ports.length > portIndex && prg.rs485Ports[portIndex].isRs485Master ) {
                cbGateway.setVisible(true);
                cbGateway.setSelected(prg.rs485Ports[portIndex].isRs485TcpGateway);
            }
            else
                cbGateway.setVisible(false);
        }
        finally {
            // Resetting inUpdate in finally keeps the listeners working even if filling the
            // controls throws.
            inUpdate = false;
        }
    }

    public void compileData(Schedule sch, Program prg) throws SyntaxError {

    }
}

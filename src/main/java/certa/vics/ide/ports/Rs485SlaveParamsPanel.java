/*
 * Shows the slave-side settings for one RS485 port: which Modbus register profile it serves, and
 * whether requests go out through another RS485 port that is a master. Each listener writes
 * straight into the shared Port, marks the editor modified and refreshes the actions. loadData
 * fills the controls from the Program with inUpdate set, so the listeners ignore those
 * programmatic changes. Each load rebuilds the redirect target list from the other RS485 ports
 * that are currently masters.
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
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class Rs485SlaveParamsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final PortsEditor editor;
    final Port port;

    JCheckBox cbRedirect;
    JPanel pnlRedirect;
    JComboBox<Port> cbxRedirectTarget;

    JComboBox<String> cbxSlaveProfile;

    /**
     * Set by markModified and not cleared in this class.
     */
    boolean isModified;
    /**
     * While this is true during loadData, the listeners return at once, so filling the controls
     * neither writes to the port nor marks the editor modified.
     */
    boolean inUpdate = false;

    public Rs485SlaveParamsPanel(PortsEditor editor, Port port, int portIndex) {
        this.editor = editor;
        this.port = port;

        cbxSlaveProfile = new JComboBox<String>(new DefaultComboBoxModel<String>(ModbusSlaveEditor.PROFILES));
        cbxSlaveProfile.setFocusable(false);
        cbxSlaveProfile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateSlaveProfile();
            }
        });

        // portIndex + 1 gives the one-based name, so index 0 shows RS485_1_Slave_ID.
        cbRedirect = new JCheckBox("<html>Пересылать запросы через другой порт (master)," +
                "<br>если Slave_ID в запросе больше, чем RS485_" + (portIndex+1) + "_Slave_ID</html>");
        cbRedirect.setFocusable(false);
        cbRedirect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateRedirectCheck();
            }
        });

        cbxRedirectTarget = new JComboBox<Port>();
        cbxRedirectTarget.setFocusable(false);
        cbxRedirectTarget.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateRedirectList();
            }
        });

        setLayout(new MigLayout(""));
        add(new JLabel("Регистры MODBUS:"), "");
        add(cbxSlaveProfile, "wrap");
        add(cbRedirect, "spanx, wrap");

        pnlRedirect = new JPanel(new MigLayout(""));
        pnlRedirect.add(new JLabel("Пересылать через"), "");
        pnlRedirect.add(cbxRedirectTarget, "");
        add(pnlRedirect, "spanx, hidemode 3, gap 0px 0px");
    }

    private void updateSlaveProfile() {
        if ( inUpdate ) return;

        // This relies on the combo items being in the same order as program.slaveProfiles. An
        // index of -1 (no selection) stores null.
        int index = cbxSlaveProfile.getSelectedIndex();
        ModbusSlaveProfile p = null;
        if ( index >= 0 )
            p = editor.mainFrame.program.slaveProfiles[index];

        // The comparison is by identity, so picking the current profile again marks nothing
        // modified.
        if ( p != port.slaveProfile ) {
            port.slaveProfile = p;
            markModified();
        }

        editor.updateControls();
        MainFrame.instance.actions.update();
    }

    private void updateRedirectCheck() {
        if ( inUpdate ) return;

        boolean redirect = cbRedirect.isSelected();
        // Ticking the box only shows the target chooser; the stored target changes only when a
        // target is picked.
        pnlRedirect.setVisible(redirect);

        // Unticking clears the stored target (-1 means no forwarding) and reloads the other tabs,
        // which may show this choice.
        if ( port.gatewayTargetRS485index >= 0 && !redirect ) {
            markModified();
            port.gatewayTargetRS485index = -1;
            editor.reloadPorts(port);
        }

        editor.updateControls();
        MainFrame.instance.actions.update();
    }

    private void updateRedirectList() {
        if ( inUpdate ) return;

        Port target = (Port)cbxRedirectTarget.getSelectedItem();
        // Choosing the empty first entry gives null, which stores -1, the same as turning
        // forwarding off.
        int ri = target != null ? target.index : -1;
        if ( ri != port.gatewayTargetRS485index ) {
            markModified();
            port.gatewayTargetRS485index = ri;
            editor.reloadPorts(port);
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

            Port target = null;
            int ri = port.gatewayTargetRS485index;
            // A stored target counts only while that port is still a master; otherwise the box
            // shows unticked and the stored index is left unchanged.
            if ( ri >= 0 && prg.rs485Ports[ri].isRs485Master )
                target = prg.rs485Ports[ri];

            cbRedirect.setSelected( target != null );
            pnlRedirect.setVisible( target != null );

            Vector<Port> vector = new Vector<Port>();
            // The null first entry gives the user a "no target" choice.
            vector.add(null);
            for ( int j=0; j < prg.rs485Ports.length; ++j ) {
                Port p = prg.rs485Ports[j];
                if ( p != port && p.isRs485Master )
                    vector.add(p);
            }
            cbxRedirectTarget.setModel(new DefaultComboBoxModel<Port>(vector));
            cbxRedirectTarget.setSelectedItem(target);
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

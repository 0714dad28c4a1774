/*
 * Provides the tab for one RS485 port. A Slave/Master combo switches a card panel between the
 * slave and master parameter panels and writes the chosen mode into the shared Port. A mode change
 * reloads the other port tabs, because their redirect and gateway controls depend on which RS485
 * ports are masters. Loading fills both panels, but updating the program saves only the master
 * panel.
 */
package certa.vics.ide.ports;

import certa.vics.compiler.Port;
import certa.vics.ide.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class Rs485PortView extends APortView {

    private static final long serialVersionUID = 1L;

    JPanel pnlModeSelect;
    JComboBox<String> cbxMode;

    /**
     * These strings are also the card names in cardPanel. updateMode compares the selected item
     * with MODE[1] by identity, which works because the combo model holds these same String
     * objects.
     */
    static final String[] MODE = {"Slave", "Master"};

    JPanel cardPanel;

    Rs485SlaveParamsPanel slaveParams;
    Rs485MasterParamsPanel masterParams;

    final int portIndex;
    final Port port;

    private void updateMode() {

        // Ignores combo events that fire while the controls are being filled from the model.
        if ( inUpdate ) return;

        String mode = (String)cbxMode.getSelectedItem();
        boolean wasMaster = port.isRs485Master;
        boolean masterMode = mode == MODE[1];

        CardLayout cardLayout = (CardLayout)cardPanel.getLayout();
        // The card is switched on every call, but the port is marked modified only when the mode
        // actually changes.
        cardLayout.show(cardPanel, mode);

        if ( wasMaster != masterMode ) {
            port.isRs485Master = masterMode;
            markModified();
        }

        // Other tabs are reloaded, skipping this port, because redirect targets and TCP gateway
        // checkboxes only offer ports that are masters.
        editor.reloadPorts(port);
        editor.updateControls();
        MainFrame.instance.actions.update();
    }

    public Rs485PortView(PortsEditor editor, String name, Port port, int portIndex) {
        super(editor, name);

        this.portIndex = portIndex;
        this.port = port;

        pnlModeSelect = new JPanel(new MigLayout());

        cbxMode = new JComboBox<String>(new DefaultComboBoxModel<String>(MODE));
        cbxMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateMode();
            }
        });

        pnlModeSelect.add(new JLabel("Режим:"), "");
        pnlModeSelect.add(cbxMode, "");
        pnlModeSelect.setFocusable(false);

        cardPanel = new JPanel();
        cardPanel.setLayout(new CardLayout());

        slaveParams = new Rs485SlaveParamsPanel(editor, port, portIndex);
        masterParams = new Rs485MasterParamsPanel(editor, port, portIndex);

        setLayout(new BorderLayout());
        add(pnlModeSelect, BorderLayout.NORTH);
        cardPanel.add(slaveParams, MODE[0]);
        cardPanel.add(masterParams, MODE[1]);
        add(cardPanel, BorderLayout.CENTER);
    }

    @Override
    void updateData() {
        if ( inUpdate ) return;

        masterParams.updateData();
        slaveParams.updateData();
    }

    @Override
    public void loadData(Port portToSkip) {
        if ( port != portToSkip ) {
            cbxMode.setSelectedIndex(port.isRs485Master ? 1 : 0);
            // Requests edited since the last save live only in the panel: keep them through the reload.
            if ( loaded ) masterParams.saveData();
            masterParams.loadData(editor.mainFrame.getVarsEditor());
            // The loaded flag lets the first load read requests without first saving the
            // still-empty panel over them.
            loaded = true;
            slaveParams.loadData(editor.mainFrame.program);
        }
    }

    @Override
    public void updateMasterVarRefs() {
        masterParams.updateVarRefs();
    }

    @Override
    public void updateVarList() {
        masterParams.updateVarList();
    }

    @Override
    public void updateProgram() {
        // Only master requests are written back here; the slave settings were already stored in
        // Port by the slave panel's listeners.
        masterParams.saveData();
    }

}

/*
 * Builds the tabbed editor for the controller's ports from the shared Program held by the main
 * frame. It makes one tab per RS485 port, one Ethernet tab if there are any TCP slave ports, and
 * one USB tab if there is a USB port. The tabs array follows the same order as the tabbed pane, so
 * a selected tab index finds its view. Loading builds the tabs, fills each one from the model and
 * then rebuilds the Modbus variable references. Updating the program asks each tab to write its
 * edits back.
 */
package certa.vics.ide.ports;

import certa.vics.compiler.Port;
import certa.vics.compiler.Program;
import certa.vics.compiler.SyntaxError;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONObject;

public class PortsEditor extends IdeEditor {

    private static final long serialVersionUID = 1L;

    /**
     * A shared empty array keeps tabs non-null, so the loops over it do nothing before a program
     * is loaded or after clear.
     */
    static final APortView[] EMPTY_TABS = {};

    PortsActions actions;
    final MainFrame mainFrame;

    JTabbedPane tabbedPane;
    private APortView[] tabs = EMPTY_TABS;

    public PortsEditor(MainFrame mainFrame, JMenu menuEdit) {
        super(menuEdit, "Конфигурация портов контроллера", false);
        this.mainFrame = mainFrame;

        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        // Switching tabs refreshes the variable list of the tab that is now selected.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                initFocus();
            }
        });
        tabbedPane.addMouseListener(focuser);

        loadProps();
    }

    @Override
    protected ActionsBundle createActions() {
        actions = new PortsActions(this);
        return actions;
    }

    @Override
    public void initFocus() {
        int i = tabbedPane.getSelectedIndex();
        // getSelectedIndex returns -1 when there are no tabs, and this guard stops it from
        // indexing the empty array.
        if ( i >= 0 ) {
            APortView t = tabs[i];
            if ( t != null )
                t.updateVarList();
        }
    }

    @Override
    public void clear() {
        tabbedPane.removeAll();
        tabs = EMPTY_TABS;
    }

    @Override
    public void markSavedToDisk() {
        super.markSavedToDisk();
        // Clears the per-tab modification flags along with the editor's own.
        for ( APortView t : tabs )
            t.isModified = false;
    }

    private void loadData() {
        Program prg = mainFrame.program;

        // Take 2 RS485 ports, 3 TCP slave ports and a USB port: the size is 2 + 1 + 1 = 4.
        // Ethernet then goes at index 2 (rs485Ports.length) and USB at index 3 (the last slot),
        // which matches the order the tabs are added.
        tabs = new APortView[prg.rs485Ports.length +
            (prg.tcpSlavePorts.length > 0 ? 1 : 0) +
            (prg.usbPort != null ? 1 : 0)];

        for ( int i=0; i < prg.rs485Ports.length; ++i ) {
            // RS485 tabs are titled RS485_1, RS485_2 and so on, and each one gets its zero-based
            // port index.
            Rs485PortView t = new Rs485PortView(this, "RS485_" + (i+1), prg.rs485Ports[i], i);
            tabbedPane.addTab(t.getTitle(), null, t, null);
            tabs[i] = t;
        }

        if ( prg.tcpSlavePorts.length > 0 ) {
            EthernetPortView t = new EthernetPortView(this, "Ethernet", prg.tcpSlavePorts);
            tabbedPane.addTab(t.getTitle(), null, t, null);
            tabs[prg.rs485Ports.length] = t;
        }

        if ( prg.usbPort != null ) {
            UsbPortView t = new UsbPortView(this, "USB", prg.usbPort);
            tabbedPane.addTab(t.getTitle(), null, t, null);
            tabs[tabs.length-1] = t;
        }

        // Passing null skips no port, so every tab loads from the model.
        reloadPorts(null);
    }

    /**
     * Views call this after changing the model, so sibling tabs that depend on the change are
     * refreshed. The port that made the change is passed in and skipped, so its own view keeps its
     * current controls.
     */
    void reloadPorts(Port portToSkip) {
        for ( APortView p : tabs )
            p.loadData(portToSkip);
    }

    @Override
    public void initNewProgram() {
        loadData();
        updateVarRefs();
    }

    @Override
    public void loadProgram(JSONObject json, int version) {
        loadData();
        updateVarRefs();
        // The tabs now match what was read, so all modification flags are cleared.
        markSavedToDisk();
    }

    @Override
    public void updateProgram(JSONObject json) throws SyntaxError {
        for ( APortView p : tabs )
            p.updateProgram();
    }

    private void loadProps() {
    }

    @Override
    public void saveProps() {
    }

    @Override
    public void updateVarRefs() {
        VariablesEditor ved = mainFrame.getVarsEditor();
        // The order matters: clear all Modbus references, let the Modbus slave editor add its
        // references, let each port tab add its master request references, and only then redraw
        // the variables table.
        ved.clearModbusRefs();
        mainFrame.getModbusEditor().updateSlaveVarRefs();
        for ( APortView p : tabs )
            p.updateMasterVarRefs();
        ved.updateTable();
    }

    @Override
    public void updateVarList() {
        for ( APortView p : tabs )
            p.updateVarList();
    }

}

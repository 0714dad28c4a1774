package certa.vics.ide.ports;

import certa.vics.compiler.Port;

import net.miginfocom.swing.MigLayout;

/** The TCP slave ports: a TcpSlaveParamsPanel for each. */
public class EthernetPortView extends APortView {
	private static final long serialVersionUID = 1L;

	final TcpSlaveParamsPanel[] panels;

	public EthernetPortView(PortsEditor editor, String title, Port[] ports) {
		super(editor, title);
		setLayout(new MigLayout("wrap 1", "[grow,fill]"));
		panels = new TcpSlaveParamsPanel[ports.length];
		for (int i = 0; i < ports.length; i++) {
			panels[i] = new TcpSlaveParamsPanel(editor, ports[i], i);
			add(panels[i]);
		}
		addMouseListener(editor.focuser);
	}

	@Override
	public void loadData(Port portToSkip) {
		// The panel whose edit caused the reload keeps its controls.
		for (TcpSlaveParamsPanel p : panels)
			if (p.port != portToSkip)
				p.loadData(editor.mainFrame.program);
	}

	@Override
	void updateData() {
		for (TcpSlaveParamsPanel p : panels)
			p.updateData();
	}
}

package certa.vics.ide.ports;

import certa.vics.compiler.Port;

/** SKELETON: the TCP slave ports. */
public class EthernetPortView extends APortView {
	private static final long serialVersionUID = 1L;

	public EthernetPortView(PortsEditor editor, String title, Port[] ports) {
		super(editor, title);
	}

	@Override
	public void loadData(Port portToSkip) {
	}

	@Override
	void updateData() {
	}
}

package certa.vics.ide.ports;

import certa.vics.compiler.Port;

/** SKELETON: the USB port. */
public class UsbPortView extends APortView {
	private static final long serialVersionUID = 1L;

	public UsbPortView(PortsEditor editor, String title, Port port) {
		super(editor, title);
	}

	@Override
	public void loadData(Port portToSkip) {
	}

	@Override
	void updateData() {
	}
}

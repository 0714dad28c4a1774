package certa.vics.ide;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** SKELETON: connection settings. */
public class CommSettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public void setListener(ActionListener l) {
	}

	public void initControls() {
	}

	public void saveParams() {
	}

	public void updatePortsList() {
	}

	public boolean isDataValid() {
		return false;
	}

	public boolean isRtu() {
		return false;
	}

	public boolean isTcp() {
		return true;
	}

	public boolean isRtuOverTcp() {
		return false;
	}

	public String getPortName() {
		return "";
	}

	public int getBaudRate() {
		return 9600;
	}

	public int getParity() {
		return 0;
	}

	public int getStopBits() {
		return 1;
	}

	public String getTcpHost() {
		return "127.0.0.1";
	}

	public int getTcpPort() {
		return 502;
	}

	public int getDeviceId() {
		return 1;
	}
}

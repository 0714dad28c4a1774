/*
 * Edits and stores the controller link settings as a Swing panel. Every combo box and text field,
 * including the editor of the editable port box, feeds changed(), which swaps the serial and TCP
 * sub-panels, checks the data and notifies the owner's listener. initControls() fills the controls
 * from Main.props under keys that start with "comm.", and saveParams() writes them back. Both use
 * the same index encodings, so a saved kind, parity or stop-bits choice reloads to the same item.
 * The inUpdate flag mutes changed() while the code itself fills the controls.
 */
package certa.vics.ide;

import certa.vics.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.fazecast.jSerialComm.SerialPort;

import net.miginfocom.swing.MigLayout;

/**
 * Connection settings of the controller link: RTU on a serial port, Modbus TCP or RTU over TCP;
 * kept in Main.props. The listener hears every change, so the owner can check isDataValid().
 */
public class CommSettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final int KIND_RTU = 0, KIND_TCP = 1, KIND_RTU_OVER_TCP = 2;
	/**
	 * Indexed by the KIND_ constants: the selected index of cbxKind is the link kind, and that
	 * index is what Main.props stores.
	 */
	static final String[] KINDS = {"RTU (COM-порт)", "TCP", "RTU поверх TCP"};
	static final Integer[] BAUDS = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};
	/** By the index: jSerialComm's parity constant (none, odd, even). */
	static final String[] PARITIES = {"нет", "нечёт", "чёт"};
	static final String[] STOP_BITS = {"1", "2"};

	static final String PROP = "comm.";

	final JComboBox<String> cbxKind = new JComboBox<>(KINDS);
	final JComboBox<String> cbxPort = new JComboBox<>();
	final JComboBox<Integer> cbxBaud = new JComboBox<>(BAUDS);
	final JComboBox<String> cbxParity = new JComboBox<>(PARITIES);
	final JComboBox<String> cbxStopBits = new JComboBox<>(STOP_BITS);
	final JTextField edHost = new JTextField(14);
	final JTextField edTcpPort = new JTextField(6);
	final JTextField edId = new JTextField(4);
	final JPanel pnlSerial = new JPanel(new MigLayout("insets 0", "[110!][]", ""));
	final JPanel pnlTcp = new JPanel(new MigLayout("insets 0", "[110!][]", ""));
	final DialogErrorLabel lblError = new DialogErrorLabel("");

	/**
	 * changed() calls this without a null check, so setListener must run before the user can
	 * change any control.
	 */
	ActionListener listener;
	/**
	 * True while the code fills the controls; changed() ignores the events that those programmatic
	 * changes raise.
	 */
	boolean inUpdate;

	public CommSettingsPanel() {
		setLayout(new MigLayout("insets 0", "[110!][]", ""));
		cbxPort.setEditable(true);

		ActionListener changed = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changed();
			}
		};
		cbxKind.addActionListener(changed);
		cbxPort.addActionListener(changed);
		cbxBaud.addActionListener(changed);
		cbxParity.addActionListener(changed);
		cbxStopBits.addActionListener(changed);
		DocumentListener doc = new DocumentListener() {
			@Override public void insertUpdate(DocumentEvent e) { changed(); }
			@Override public void removeUpdate(DocumentEvent e) { changed(); }
			@Override public void changedUpdate(DocumentEvent e) { changed(); }
		};
		edHost.getDocument().addDocumentListener(doc);
		edTcpPort.getDocument().addDocumentListener(doc);
		edId.getDocument().addDocumentListener(doc);
		((JTextComponent) cbxPort.getEditor().getEditorComponent()).getDocument().addDocumentListener(doc);

		pnlSerial.add(new JLabel("Порт:"));
		pnlSerial.add(cbxPort, "w 140!, wrap");
		pnlSerial.add(new JLabel("Скорость:"));
		pnlSerial.add(cbxBaud, "wrap");
		pnlSerial.add(new JLabel("Чётность:"));
		pnlSerial.add(cbxParity, "wrap");
		pnlSerial.add(new JLabel("Стоп-биты:"));
		pnlSerial.add(cbxStopBits, "wrap");

		pnlTcp.add(new JLabel("Адрес:"));
		pnlTcp.add(edHost, "wrap");
		pnlTcp.add(new JLabel("Порт TCP:"));
		pnlTcp.add(edTcpPort, "wrap");

		add(new JLabel("Подключение:"));
		add(cbxKind, "wrap");
		add(pnlSerial, "span, hidemode 3, wrap");
		add(pnlTcp, "span, hidemode 3, wrap");
		add(new JLabel("Адрес (ID):"));
		add(edId, "wrap");
		add(lblError, "span, hidemode 3");
		// A new combo box selects its first item, index 0 (RTU), so the serial sub-panel shows
		// until initControls runs.
		showKind();
	}

	/** Called on every change of the settings. */
	public void setListener(ActionListener l) {
		listener = l;
	}

	private void changed() {
		if (inUpdate)
			return;
		// The kind may have changed, so the visible sub-panel must be swapped before the owner
		// packs the dialog.
		showKind();
		isDataValid();
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "changed"));
	}

	private void showKind() {
		pnlSerial.setVisible(isRtu());
		pnlTcp.setVisible(!isRtu());
	}

	/** Fills the controls from Main.props. */
	public void initControls() {
		inUpdate = true;
		try {
			// A missing or non-numeric kind falls back to TCP, index 1.
			cbxKind.setSelectedIndex(Utils.StringToIntDef(Main.props.getString(PROP + "kind", "1"), KIND_TCP));
			cbxPort.setSelectedItem(Main.props.getString(PROP + "port", ""));
			cbxBaud.setSelectedItem(Utils.StringToIntDef(Main.props.getString(PROP + "baud", "9600"), 9600));
			cbxParity.setSelectedIndex(Utils.StringToIntDef(Main.props.getString(PROP + "parity", "0"), 0));
			// Stop bits are stored as the count, 1 or 2, so "2" maps to index 1 and any other
			// value to index 0.
			cbxStopBits.setSelectedIndex(Main.props.getString(PROP + "stopBits", "1").equals("2") ? 1 : 0);
			edHost.setText(Main.props.getString(PROP + "host", ""));
			edTcpPort.setText(Main.props.getString(PROP + "tcpPort", "502"));
			edId.setText(Main.props.getString(PROP + "id", "1"));
		} finally {
			inUpdate = false;
		}
		// The listener was muted above, so the kind panel and the error label are refreshed once
		// here.
		showKind();
		isDataValid();
	}

	/** Stores the controls in Main.props. */
	public void saveParams() {
		Main.props.saveString(PROP + "kind", Integer.toString(cbxKind.getSelectedIndex()));
		Main.props.saveString(PROP + "port", getPortName());
		Main.props.saveString(PROP + "baud", Integer.toString(getBaudRate()));
		Main.props.saveString(PROP + "parity", Integer.toString(getParity()));
		Main.props.saveString(PROP + "stopBits", Integer.toString(getStopBits()));
		Main.props.saveString(PROP + "host", getTcpHost());
		Main.props.saveString(PROP + "tcpPort", edTcpPort.getText().trim());
		Main.props.saveString(PROP + "id", edId.getText().trim());
	}

	/** Refills the serial port list from the system, keeping the chosen name. */
	public void updatePortsList() {
		// The current name is read before the list is emptied and is set back afterwards. Because
		// the box is editable, the name is kept even when no such port is found.
		String name = getPortName();
		inUpdate = true;
		try {
			cbxPort.removeAllItems();
			try {
				for (SerialPort p : SerialPort.getCommPorts())
					cbxPort.addItem(p.getSystemPortName());
			} catch (Throwable e) {
				// No serial support on this system: the name can still be typed.
				Utils.ProcessException(e, false);
			}
			cbxPort.setSelectedItem(name);
		} finally {
			inUpdate = false;
		}
		isDataValid();
	}

	/** False (and the reason shown) while a field is empty or out of range. */
	public boolean isDataValid() {
		// Only the first error found is shown, and the device id is checked only when the port or
		// host checks pass. Example: TCP with host "plc" and port "abc" gives getTcpPort() -1 and
		// the port message; with a valid link and id 0, the id message is shown. 1..247 is the
		// Modbus unit address range.
		String error = null;
		if (isRtu()) {
			if (getPortName().isEmpty())
				error = "Укажите COM-порт";
		} else {
			if (getTcpHost().isEmpty())
				error = "Укажите адрес";
			else if (getTcpPort() < 1 || getTcpPort() > 65535)
				error = "Порт TCP: от 1 до 65535";
		}
		if (error == null && (getDeviceId() < 1 || getDeviceId() > 247))
			error = "Адрес (ID): от 1 до 247";
		return lblError.showError(error);
	}

	public boolean isRtu() {
		return cbxKind.getSelectedIndex() == KIND_RTU;
	}

	public boolean isTcp() {
		return cbxKind.getSelectedIndex() == KIND_TCP;
	}

	public boolean isRtuOverTcp() {
		return cbxKind.getSelectedIndex() == KIND_RTU_OVER_TCP;
	}

	public String getPortName() {
		// Reads the editor's text rather than the selected item, so a name that is typed but not
		// yet committed counts.
		return cbxPort.getEditor().getItem().toString().trim();
	}

	public int getBaudRate() {
		return (Integer) cbxBaud.getSelectedItem();
	}

	/** jSerialComm's parity: 0 none, 1 odd, 2 even. */
	public int getParity() {
		return cbxParity.getSelectedIndex();
	}

	/** The number of stop bits, 1 or 2. */
	public int getStopBits() {
		return cbxStopBits.getSelectedIndex() == 1 ? 2 : 1;
	}

	public String getTcpHost() {
		return edHost.getText().trim();
	}

	/** The TCP port, or -1 when it is not a number. */
	public int getTcpPort() {
		return Utils.StringToIntDef(edTcpPort.getText(), -1);
	}

	/** The device id, or -1 when it is not a number. */
	public int getDeviceId() {
		return Utils.StringToIntDef(edId.getText(), -1);
	}

	/** The link as shown to the user. */
	public String describe() {
		// RTU shows the port and baud rate, e.g. "COM3, 9600". Both TCP kinds show host:port, with
		// -1 as the port when it is not a number.
		return isRtu() ? getPortName() + ", " + getBaudRate() : getTcpHost() + ":" + getTcpPort();
	}
}

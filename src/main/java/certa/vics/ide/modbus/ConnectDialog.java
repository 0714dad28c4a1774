/*
 * Shows one reused window where the user picks MODBUS connection settings before polling a slave,
 * and hands those settings on to the poll window. showDialog creates the shared instance on first
 * use, rebinds it to the given editor, reloads the settings panel and its port list, and then
 * shows it. Each change in the settings panel re-runs validation, and the connect button is
 * enabled only while the data is valid. Leaving by Escape, the frame button or connecting saves
 * the settings and hides the window, and connecting then opens PollDialog.
 */
package certa.vics.ide.modbus;

import certa.vics.Utils;
import certa.vics.ide.CommSettingsPanel;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.MainFrame;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class ConnectDialog extends IdeUtils.IdeDialog implements WindowListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The single instance is created lazily and only hidden on close, never disposed, so later
	 * calls reuse it with its controls already built.
	 */
	private static ConnectDialog dialog;

	public static void showDialog(ModbusSlaveEditor modbus) {
		// An open poll window takes precedence: bring it to front instead
		if (PollDialog.dialog != null) {
			// A minimized poll window is restored first, because focusing an iconified frame would
			// not bring it onto the screen.
			if ((PollDialog.dialog.getExtendedState() & Frame.ICONIFIED) != 0)
				PollDialog.dialog.setExtendedState(Frame.NORMAL);
			PollDialog.dialog.requestFocus();
			return;
		}

		if (ConnectDialog.dialog == null)
			ConnectDialog.dialog = new ConnectDialog(MainFrame.instance);
		try {
			// The editor is rebound on every call because the shared instance may have been opened
			// earlier for a different editor.
			dialog.modbus = modbus;
			dialog.initControls();
			dialog.setLocationRelativeTo(dialog.getParent());
			// The port list is refreshed on each show so serial ports attached since the last time
			// appear.
			dialog.pnlComm.updatePortsList();
			dialog.setVisible(true);
		} catch (Throwable ex) {
			// Any failure while preparing the window is logged and shown in an error box, and the
			// dialog is not made visible.
			Utils.ProcessException(ex, false);
			JOptionPane.showMessageDialog(MainFrame.instance,
					ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This reports whether the poll window exists, not whether this settings window is showing.
	 */
	public static boolean isDialogOpen() {
		return PollDialog.dialog != null;
	}

	ModbusSlaveEditor modbus;

	CommSettingsPanel pnlComm;

	JButton btnStart;
	JTextPane lblFlashError;

	/**
	 * Settings are saved before hiding, so they are kept however the window is left.
	 */
	ActionListener close = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			saveParams();
			setVisible(false);
		}

	};

	ActionListener update = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			validData();
			pack();
		}
	};

	/**
	 * Closing runs first so the settings are saved before PollDialog reads them from pnlComm.
	 */
	ActionListener start = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			close.actionPerformed(null);
			PollDialog.showDialog(modbus, pnlComm, MainFrame.instance);
		}
	};

	public ConnectDialog(JFrame parent) {
		super(parent, "Подключение MODBUS");

		// The frame button does nothing by itself; windowClosing sends it through close so the
		// settings are saved there too.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);

		Container pane = getContentPane();
		pane.setLayout(new MigLayout("", "", ""));

		pnlComm = new CommSettingsPanel();
		pnlComm.setListener(update);

		btnStart = new JButton("Подключиться");
		btnStart.addActionListener(start);

		pane.add(pnlComm, "grow, span, wrap");
		pane.add(btnStart, "newline, span, alignx center");

		getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		pack();
		setResizable(false);
	}

	void initControls() {
		pnlComm.initControls();
		validData();
	}

	void saveParams() {
		pnlComm.saveParams();
	}

	/**
	 * The window is packed before the check so its size follows panel changes, and the start
	 * button's enabled state mirrors the result.
	 */
	boolean validData() {
		pack();
		boolean ok = pnlComm.isDataValid();
		btnStart.setEnabled(ok);
		return ok;
	}

	@Override public void windowOpened(WindowEvent e) { }
	@Override public void windowClosing(WindowEvent e) { close.actionPerformed(null); }
	@Override public void windowClosed(WindowEvent e) { }
	@Override public void windowIconified(WindowEvent e) { }
	@Override public void windowDeiconified(WindowEvent e) { }
	@Override public void windowActivated(WindowEvent e) { }
	@Override public void windowDeactivated(WindowEvent e) { }

}

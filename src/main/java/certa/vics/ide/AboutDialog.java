/*
 * Builds the About box with a heading, a description line, the program version from Main.VERSION
 * and the running Java version, plus an OK button that closes it.
 */
package certa.vics.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/** The About box. */
public class AboutDialog extends IdeUtils.IdeDialog {
	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		super(MainFrame.instance, "О программе");
		// One centered column, where each wrap moves the next component to a new row.
		setLayout(new MigLayout("", "[center]", ""));
		add(new JLabel("<html><h2>ViCS IDE</h2></html>"), "wrap");
		add(new JLabel("Среда разработки программ для контроллеров"), "wrap");
		add(new JLabel("Версия " + Main.VERSION + ", Java " + System.getProperty("java.version")), "wrap");
		JButton ok = new JButton("ОК");
		// A single listener serves both the OK button and the Escape key, so both close the dialog
		// the same way.
		ActionListener close = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		ok.addActionListener(close);
		add(ok, "gaptop 10");
		// Enter presses OK while the dialog has focus.
		getRootPane().setDefaultButton(ok);
		getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// pack sizes the window to its content before resizing is turned off.
		pack();
		setResizable(false);
	}
}

/*
 * Shows the current program's name, author and comment in a small form and lets the user edit
 * them. showDialog builds the form from the program and shows it. After it closes, the fields are
 * copied back through apply only if OK was pressed. In read-only mode the fields cannot be edited
 * and only a close button is offered.
 */
package certa.vics.ide;

import certa.vics.compiler.Program;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/** Name, author and comment of the program. */
public class ProgramInfoDialog extends IdeUtils.IdeDialog {
	private static final long serialVersionUID = 1L;

	final JTextField name = new JTextField(30);
	final JTextField author = new JTextField(30);
	final JTextArea comment = new JTextArea(6, 30);
	final JButton ok = new JButton("ОК");
	/**
	 * Set only by OK; Escape, Cancel and closing the window leave it false.
	 */
	boolean accepted;

	ProgramInfoDialog(Program prg, boolean readOnly) {
		super(MainFrame.instance, "Описание программы");
		// Two columns, labels and growing fields; the third row, which holds the comment, takes
		// any extra height.
		setLayout(new MigLayout("", "[][grow,fill]", "[][][grow,fill][]"));
		name.setText(prg.name);
		author.setText(prg.author);
		comment.setText(prg.comment);
		comment.setLineWrap(true);
		comment.setWrapStyleWord(true);
		add(new JLabel("Название:"));
		add(name, "wrap");
		add(new JLabel("Автор:"));
		add(author, "wrap");
		add(new JLabel("Комментарий:"), "top");
		add(new JScrollPane(comment), "wrap");
		add(new JLabel("Устройство: " + prg.device.Name + ", версия файла " + prg.fileVersion), "span 2, wrap");
		JButton cancel = new JButton(readOnly ? "Закрыть" : "Отмена");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				dispose();
			}
		});
		ActionListener close = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		cancel.addActionListener(close);
		if (readOnly) {
			name.setEditable(false);
			author.setEditable(false);
			comment.setEditable(false);
		} else
			add(ok, "span 2, split 2, tag ok");
		// When editable, OK and Cancel share one cell across both columns (split 2); read-only
		// shows Close alone. The tags let MigLayout order the buttons the way the platform does.
		add(cancel, readOnly ? "span 2, tag cancel" : "tag cancel");
		// Enter presses OK, or Close when read-only.
		getRootPane().setDefaultButton(readOnly ? cancel : ok);
		getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		pack();
		setLocationRelativeTo(MainFrame.instance);
	}

	/** Writes the fields into the program: true when something changed. */
	boolean apply(Program prg) {
		// When no field changed, nothing is written and false is returned, so the caller sees no
		// change.
		if (prg.name.equals(name.getText()) && prg.author.equals(author.getText()) && prg.comment.equals(comment.getText()))
			return false;
		prg.name = name.getText();
		prg.author = author.getText();
		prg.comment = comment.getText();
		return true;
	}

	/** Shows the description of the current program: true when OK changed something. */
	public static boolean showDialog(boolean readOnly) {
		Program prg = MainFrame.instance.program;
		if (prg == null)
			return false;
		ProgramInfoDialog dlg = new ProgramInfoDialog(prg, readOnly);
		dlg.setVisible(true);
		// Read-only always gives false, and apply runs only after OK.
		return dlg.accepted && !readOnly && dlg.apply(prg);
	}
}

package certa.vics.ide;

import java.awt.Color;

import javax.swing.JLabel;

/** Red error text of a dialog field, hidden until the field is wrong. */
public class DialogErrorLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public DialogErrorLabel(String text) {
		super(text);
		setForeground(Color.RED);
		setVisible(false);
	}
}

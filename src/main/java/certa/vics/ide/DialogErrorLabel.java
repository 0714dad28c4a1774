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

	/** Shows the error, or hides the label when it is null; true when there is none. */
	public boolean showError(String error) {
		setText(error);
		setVisible(error != null);
		return error == null;
	}
}

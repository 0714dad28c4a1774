/*
 * Shows a dialog that lets the user pick one variable from a drop-down and returns it, or null on
 * cancel. A single lazily created instance is reused. Each showing rebuilds the list, restores the
 * last confirmed choice and reads okPressed right after setVisible(true). That works only if that
 * call blocks until OK or Cancel hides the dialog.
 */
package certa.vics.ide.ui;

import certa.vics.ide.IdeUtils;
import certa.vics.ide.Main;
import certa.vics.ide.MainFrame;
import certa.vics.ide.variables.VariableRef;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class VariableCreateDialog extends IdeUtils.IdeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Single shared instance. The button listeners refer to this field rather than to this, so
	 * they act on whichever instance it holds.
	 */
	private static VariableCreateDialog dialog;

	public static VariableRef showDialog(Component owner, int screenX, int screenY) {
		// The dialog is always owned by MainFrame.instance; the owner argument only positions it.
		if(dialog == null)
			dialog = new VariableCreateDialog(MainFrame.instance);

		dialog.cmbxVar.requestFocusInWindow();

		// Cleared on each showing so an OK from an earlier showing cannot make a later cancel
		// return a variable.
		dialog.okPressed = false;
		dialog.setControls();
		dialog.pack();

		Main.setDlgLocation(dialog, owner, screenX, screenY);
		dialog.setVisible(true);

		// On OK with an empty list, getSelectedItem() is null, so null is returned and lastVar is
		// cleared, the same result as cancel.
		if(dialog.okPressed) {
			dialog.lastVar = (VariableRef) dialog.cmbxVar.getSelectedItem();
			return dialog.lastVar;
		} else
			return null;
	}

	boolean okPressed;

	JComboBox<VariableRef> cmbxVar;
	JButton btnOk;

	public VariableCreateDialog(JFrame parent) {

		super(parent, "Переменная");

		final ActionListener cancel = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		};

		final ActionListener ok = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.okPressed = true;
				dialog.setVisible(false);
			}
		};

		Container pane = getContentPane();
		pane.setLayout(new MigLayout("", "[grow]", "[grow][nogrid]"));

		JPanel pnlContents = new JPanel();
		pnlContents.setLayout(new MigLayout("insets 0 0 n 0", "", ""));
		pane.add(pnlContents, "alignx center,wrap");

		cmbxVar = new JComboBox<VariableRef>();
		cmbxVar.setMaximumRowCount(20);
		pnlContents.add(cmbxVar, "alignx center, wrap");

		JButton btn = new JButton("Отмена");
		btn.addActionListener(cancel);
		// The MigLayout ok/cancel tags let the layout order the two buttons by platform
		// convention.
		pane.add(btn, "tag cancel");

		btn = btnOk = new JButton("ОК");
		btn.addActionListener(ok);
		pane.add(btn, "tag ok");

		// Enter triggers OK through the default button, and Escape runs the cancel listener while
		// the window has focus.
		getRootPane().setDefaultButton(btnOk);
		getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		pack();
		setResizable(false);
	}

	/**
	 * Remembers the last confirmed variable across showings, because the dialog instance is
	 * reused.
	 */
	VariableRef lastVar = null;

	void setControls() {
		// The list is fetched again on every showing, so variables added or removed since the last
		// showing appear.
		ArrayList<VariableRef> vars = MainFrame.instance.getVarsEditor().getAllVariables(true, 0);
		Vector<VariableRef> vector = new Vector<VariableRef>(vars);

		cmbxVar.setModel(new DefaultComboBoxModel<VariableRef>(vector));
		// If lastVar is no longer in the new list, the selection stays where the new model put it,
		// normally the first entry.
		if(lastVar != null)
			cmbxVar.setSelectedItem(lastVar);
		// select the first variable when nothing is selected and the list is not empty
		if(cmbxVar.getSelectedIndex() < 0 && cmbxVar.getItemCount() > 0)
			cmbxVar.setSelectedIndex(0);
	}

}

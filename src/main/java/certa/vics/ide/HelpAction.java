/*
 * Opens help from a menu or toolbar action. The folder, window title and optional anchor given at
 * construction are passed unchanged to HelpWindow.showHelp() each time the action fires.
 */
package certa.vics.ide;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/** Opens a help page. */
public class HelpAction extends IdeAction {
	private static final long serialVersionUID = 1L;

	final String folder, title, anchor;

	public HelpAction(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator,
			String folder, String title, String anchor) {
		super(bundle, name, imageName, description, mnemonic, accelerator);
		this.folder = folder;
		this.title = title;
		this.anchor = anchor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		HelpWindow.showHelp(folder, title, anchor);
	}
}

package certa.vics.ide;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action of a bundle. The icon /images/&lt;imageName&gt; is set only where such a resource
 * exists; otherwise buttons show the name.
 */
public abstract class IdeAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public final ActionsBundle bundle;

	public IdeAction(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator) {
		super(name);
		this.bundle = bundle;
		putValue(SHORT_DESCRIPTION, description);
		if (mnemonic != 0)
			putValue(MNEMONIC_KEY, mnemonic);
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
		if (imageName != null) {
			URL url = IdeAction.class.getResource("/images/" + imageName);
			if (url != null)
				putValue(SMALL_ICON, new ImageIcon(url));
		}
		if (bundle != null)
			bundle.actions.add(this);
	}

	protected boolean canExec() {
		return true;
	}

	public void update() {
		setEnabled((bundle == null || bundle.available) && canExec());
	}
}

package certa.vics.ide;

import java.awt.Toolkit;
import java.util.ArrayList;

/**
 * The actions of one editor (or of the main frame, with a null editor). An action is enabled
 * while its bundle is available and its canExec allows it.
 */
public class ActionsBundle {
	/** Ctrl, or the menu shortcut key of the platform. */
	public static final int UNI_CTRL_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

	public final ArrayList<IdeAction> actions = new ArrayList<>();
	public boolean available = true;

	public ActionsBundle(IdeEditor editor) {
	}

	public void update() {
		for (IdeAction a : actions)
			a.update();
	}
}

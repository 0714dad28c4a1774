/*
 * Makes the request commands of the RS485 master port in the selected tab available as editor-wide
 * actions. Each RequestAction checks its enablement and runs by looking up that tab's master
 * parameters panel and handing off to the panel's own matching action. When the selected tab is
 * not an RS485 view, or its port is not a master, there is no target and the actions are disabled.
 */
package certa.vics.ide.ports;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Actions of the ports editor (its Edit menu): the request list commands of the master port shown
 * in the selected tab.
 */
public class PortsActions extends ActionsBundle {
	final PortsEditor editor;

	public final Action addRequest, deleteRequest, moveRequestUp, moveRequestDown;

	public PortsActions(PortsEditor editor) {
		super(editor);
		this.editor = editor;
		addRequest = new RequestAction(this, "Добавить запрос", "add_item.png", "Создать новый запрос", 0, null, RequestAction.ADD);
		moveRequestUp = new RequestAction(this, "Запрос выше", "up.png", "Переместить запрос выше", 0, null, RequestAction.MOVE_UP);
		moveRequestDown = new RequestAction(this, "Запрос ниже", "down.png", "Переместить запрос ниже", 0, null, RequestAction.MOVE_DOWN);
		deleteRequest = new RequestAction(this, "Удалить запрос", "delete.png", "Удалить выделенный запрос", 0, null, RequestAction.DELETE);
	}

	/** The master parameters of the selected RS485 tab, when that port is a master. */
	Rs485MasterParamsPanel currentMaster() {
		// instanceof is false for null too, so having no selected tab also yields null.
		if (!(editor.tabbedPane.getSelectedComponent() instanceof Rs485PortView))
			return null;
		Rs485PortView v = (Rs485PortView) editor.tabbedPane.getSelectedComponent();
		return v.port.isRs485Master ? v.masterParams : null;
	}

	/** Runs one of the panel's own request actions. */
	public class RequestAction extends IdeAction {
		private static final long serialVersionUID = 1L;

		public static final int ADD = 0;
		public static final int MOVE_UP = 1;
		public static final int MOVE_DOWN = 2;
		public static final int DELETE = 3;

		final int kind;

		public RequestAction(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator, int kind) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.kind = kind;
		}

		/**
		 * The panel action is looked up anew on every call, so the command follows tab switches.
		 * Any kind other than ADD, MOVE_UP or MOVE_DOWN maps to deleteRequest.
		 */
		IdeAction target() {
			Rs485MasterParamsPanel m = currentMaster();
			if (m == null)
				return null;
			switch (kind) {
			case ADD:
				return m.addRequest;
			case MOVE_UP:
				return m.moveRequestUp;
			case MOVE_DOWN:
				return m.moveRequestDown;
			default:
				return m.deleteRequest;
			}
		}

		@Override
		protected boolean canExec() {
			IdeAction a = target();
			return a != null && a.isEnabled();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			target().actionPerformed(e);
		}
	}
}

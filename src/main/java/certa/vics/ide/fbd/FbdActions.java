package certa.vics.ide.fbd;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/** Actions of the FBD editor. The bundle is made inside the editor's constructor: use the editor only when run. */
public class FbdActions extends ActionsBundle {
	final FbdEditor editor;

	public final Action delete, addBlock, addVar, addPage, renamePage, deletePage;

	public FbdActions(FbdEditor editor) {
		super(editor);
		this.editor = editor;

		addBlock = new Act(this, "Добавить блок", "add_block.png", "Добавить на лист блок, выбранный в библиотеке", KeyStroke.getKeyStroke("control B"), 0);
		addVar = new Act(this, "Добавить переменную", "add_var.png", "Добавить на лист переменную", KeyStroke.getKeyStroke("control R"), 1);
		delete = new Act(this, "Удалить", "delete.png", "Удалить выделенные блоки и связи", KeyStroke.getKeyStroke("DELETE"), 2);
		addPage = new Act(this, "Новый лист", "add_page.png", "Добавить лист", null, 3);
		renamePage = new Act(this, "Переименовать лист", "rename_page.png", "Переименовать текущий лист", null, 4);
		deletePage = new Act(this, "Удалить лист", "delete_page.png", "Удалить текущий лист", null, 5);
	}

	class Act extends IdeAction {
		private static final long serialVersionUID = 1L;
		final int kind;

		Act(ActionsBundle bundle, String name, String image, String desc, KeyStroke accel, int kind) {
			super(bundle, name, image, desc, 0, accel);
			this.kind = kind;
		}

		@Override
		protected boolean canExec() {
			if (!editor.isAvailable())
				return false;
			FbdPage p = editor.getCurrentPage();
			switch (kind) {
			case 0:
				return p != null && editor.library.getSelectedValue() != null;
			case 1:
			case 4:
				return p != null;
			case 2:
				// the permanent owner: an open menu holds the focus only for a while
				return p != null && p.hasSelection() && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == p;
			case 5:
				return editor.pages.size() > 1;
			}
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			FbdPage p = editor.getCurrentPage();
			switch (kind) {
			case 0:
				editor.addLibBlock(null);
				break;
			case 1:
				p.addVariable(null);
				break;
			case 2:
				p.deleteSelected();
				break;
			case 3:
				editor.newPage();
				break;
			case 4:
				editor.renamePage();
				break;
			case 5:
				editor.deletePage();
				break;
			}
		}
	}
}

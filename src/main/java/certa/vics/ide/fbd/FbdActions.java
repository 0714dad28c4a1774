/*
 * Defines the FBD editor's six commands: add block, add variable, delete selection, and add,
 * rename or delete a page. All six are one Act class told apart by kind. canExec decides from the
 * editor's state whether a command may run, and actionPerformed hands it to the matching editor or
 * page method.
 */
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

		addBlock = new Act(this, "Добавить блок", "add_block.png", "Добавить на лист блок, выбранный в библиотеке", KeyStroke.getKeyStroke("control B"), Act.ADD_BLOCK);
		addVar = new Act(this, "Добавить переменную", "add_var.png", "Добавить на лист переменную", KeyStroke.getKeyStroke("control R"), Act.ADD_VAR);
		delete = new Act(this, "Удалить", "delete.png", "Удалить выделенные блоки и связи", KeyStroke.getKeyStroke("DELETE"), Act.DELETE);
		addPage = new Act(this, "Новый лист", "add_page.png", "Добавить лист", null, Act.ADD_PAGE);
		renamePage = new Act(this, "Переименовать лист", "rename_page.png", "Переименовать текущий лист", null, Act.RENAME_PAGE);
		deletePage = new Act(this, "Удалить лист", "delete_page.png", "Удалить текущий лист", null, Act.DELETE_PAGE);
	}

	class Act extends IdeAction {
		private static final long serialVersionUID = 1L;

		public static final int ADD_BLOCK = 0;
		public static final int ADD_VAR = 1;
		public static final int DELETE = 2;
		public static final int ADD_PAGE = 3;
		public static final int RENAME_PAGE = 4;
		public static final int DELETE_PAGE = 5;

		/**
		 * One of the constants above; it selects the branch in both canExec and actionPerformed.
		 */
		final int kind;

		Act(ActionsBundle bundle, String name, String image, String desc, KeyStroke accel, int kind) {
			super(bundle, name, image, desc, 0, accel);
			this.kind = kind;
		}

		@Override
		protected boolean canExec() {
			// Every command needs the editor to be available, which also requires FBD mode.
			if (!editor.isAvailable())
				return false;
			FbdPage p = editor.getCurrentPage();
			switch (kind) {
			case ADD_BLOCK:
				return p != null && editor.library.getSelectedValue() != null;
			case ADD_VAR:
			case RENAME_PAGE:
				return p != null;
			case DELETE:
				// the permanent owner: an open menu holds the focus only for a while
				return p != null && p.hasSelection() && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == p;
			case DELETE_PAGE:
				// At least one page is always kept; deletePage checks the same.
				return editor.pages.size() > 1;
			}
			// Adding a page needs only an available editor.
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			FbdPage p = editor.getCurrentPage();
			switch (kind) {
			case ADD_BLOCK:
				// A null cell lets the block go to a free place on the page.
				editor.addLibBlock(null);
				break;
			case ADD_VAR:
				// ADD_VAR and DELETE use p without a null check; their canExec cases require a
				// current page.
				p.addVariable(null);
				break;
			case DELETE:
				p.deleteSelected();
				break;
			case ADD_PAGE:
				editor.newPage();
				break;
			case RENAME_PAGE:
				editor.renamePage();
				break;
			case DELETE_PAGE:
				editor.deletePage();
				break;
			}
		}
	}
}

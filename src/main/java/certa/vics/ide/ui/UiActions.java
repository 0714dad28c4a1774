/*
 * Builds the Swing actions for a tree-structured item editor and binds their keyboard shortcuts.
 * Each action is a non-static inner class, so it reads the enclosing editor at call time instead
 * of holding its own copy. canExec decides whether an action is enabled from editor state: a
 * focused item for moves, a selection for delete, copy, cut and duplicate, and nothing at all for
 * paste and the two add actions. actionPerformed then hands the work to the editor, or, for moves,
 * to the focused item's parent.
 */
package certa.vics.ide.ui;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class UiActions extends ActionsBundle {

	/**
	 * Shared by every inner action; it is read only when an action runs or is checked, never
	 * copied into the actions.
	 */
	final UiEditor editor;

	/**
	 * Each is created once in the constructor; copy and cut are both Copy instances and differ
	 * only in their cut flag.
	 */
	public final Action moveRight, moveLeft, moveUp, moveDown, delete, addVar, addMenu, duplicate, copy, cut, paste;

	public UiActions(UiEditor editor) {
		super(editor);
		this.editor = editor;

		// Each action gets this bundle as its owner, and the four moves share one class that is
		// told apart by its direction constant.
		moveRight = new Move(this, "Внутрь", "right.png", "Переместить внутрь", 0, KeyStroke.getKeyStroke("control RIGHT"), Move.MOVE_RIGHT);
		moveLeft = new Move(this, "Наружу", "left.png", "Переместить наружу", 0, KeyStroke.getKeyStroke("control LEFT"), Move.MOVE_LEFT);
		moveUp = new Move(this, "Вверх", "up.png", "Переместить вверх", 0, KeyStroke.getKeyStroke("control UP"), Move.MOVE_UP);
		moveDown = new Move(this, "Вниз", "down.png", "Переместить вниз", 0, KeyStroke.getKeyStroke("control DOWN"), Move.MOVE_DOWN);

		delete = new Delete(this, "Удалить", "delete.png", "Удалить выделенные элементы", 0, KeyStroke.getKeyStroke("DELETE"));
		// A null accelerator leaves these two actions with no keyboard shortcut.
		addVar = new AddVar(this, "Добавить переменную", "add_ui_var.png", "Добавить редактор/просмотр переменной в меню", 0, null);
		addMenu = new AddMenu(this, "Добавить подменю", "add_ui_menu.png", "Добавить вложенное меню", 0, null);
		duplicate = new Duplicate(this, "Дублировать", "duplicate.png", "Дублировать", 0, KeyStroke.getKeyStroke("control D"));

		// Built from key code plus CTRL_MASK, which gives the same Ctrl keystroke as the "control
		// ..." string form used above.
		copy = new Copy(this, "Копировать", "copy.png", "Копировать в буфер обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), false);
		cut = new Copy(this, "Вырезать", "cut.png", "Вырезать в буфер обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), true);
		paste = new Paste(this, "Вставить", "paste.png", "Вставить из буфера обмена", 0, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));

	}

	public class Move extends IdeAction {

		private static final long serialVersionUID = 1L;

		public static final int MOVE_UP = 0;
		public static final int MOVE_DOWN = 1;
		public static final int MOVE_LEFT = 2;
		public static final int MOVE_RIGHT = 3;

		/**
		 * Holds one of the four MOVE_ constants; any other value makes canExec return false and
		 * makes actionPerformed move nothing.
		 */
		private final int dir;

		public Move(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator, int direction) {
			super(bundle, text, image, desc, mnemonic, accelerator);
			dir = direction;
		}

		@Override
		public boolean canExec() {
			// With no focused item the action is disabled; otherwise the parent decides. The
			// focused item is expected to always have a parent, since getParent() is not checked.
			if(editor.focusedItem != null)
				switch(dir) {
				case MOVE_UP:
					return editor.focusedItem.getParent().canMoveChildUp(editor.focusedItem);
				case MOVE_DOWN:
					return editor.focusedItem.getParent().canMoveChildDown(editor.focusedItem);
				case MOVE_LEFT:
					return editor.focusedItem.getParent().canMoveChildOut(editor.focusedItem);
				case MOVE_RIGHT:
					return editor.focusedItem.getParent().canMoveChildDeeper(editor.focusedItem);
				}
			return false;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if(editor.focusedItem != null) {
				switch(dir) {
				case MOVE_UP:
					editor.focusedItem.getParent().moveChildUp(editor.focusedItem);
					break;
				case MOVE_DOWN:
					editor.focusedItem.getParent().moveChildDown(editor.focusedItem);
					break;
				case MOVE_LEFT:
					editor.focusedItem.getParent().moveChildOut(editor.focusedItem);
					break;
				case MOVE_RIGHT:
					editor.focusedItem.getParent().moveChildDeeper(editor.focusedItem);
					break;
				}
				// Runs after every move once an item is focused, even when dir matched no case, so
				// the editor's variable references are refreshed.
				editor.updateVarRefs();
			}
		}
	}

	public class Delete extends IdeAction {

		private static final long serialVersionUID = 1L;

		public Delete(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {
			super(bundle, text, image, desc, mnemonic, accelerator);
		}

		@Override
		public boolean canExec() {
			// Delete, Copy (both copy and cut) and Duplicate share this same selection test, so
			// they are enabled and disabled together.
			return editor.hasSelection();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.deleteSelected();
		}
	}

	public class Copy extends IdeAction {

		private static final long serialVersionUID = 1L;
		final boolean cut;

		public Copy(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator, boolean cut) {
			super(bundle, text, image, desc, mnemonic, accelerator);
			this.cut = cut;
		}

		@Override
		public boolean canExec() {
			return editor.hasSelection();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The flag from the constructor is passed through, so one class serves both copy
			// (false) and cut (true).
			editor.copyToClipboard(cut);
		}
	}

	public class Paste extends IdeAction {

		private static final long serialVersionUID = 1L;

		public Paste(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {
			super(bundle, text, image, desc, mnemonic, accelerator);
		}

		@Override
		public boolean canExec() {
			// Always enabled; the clipboard contents are not checked here.
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.pasteFromClipboard();
		}
	}

	public class AddMenu extends IdeAction {

		private static final long serialVersionUID = 1L;

		public AddMenu(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {
			super(bundle, text, image, desc, mnemonic, accelerator);
		}

		@Override
		public boolean canExec() {
			// Always enabled, with no check on the focused item or the selection.
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.createItemMenu();
		}
	}

	public class AddVar extends IdeAction {

		private static final long serialVersionUID = 1L;

		public AddVar(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {
			super(bundle, text, image, desc, mnemonic, accelerator);
		}

		@Override
		public boolean canExec() {
			// Always enabled, like AddMenu.
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.createItemVar();
		}
	}

	public class Duplicate extends IdeAction {

		private static final long serialVersionUID = 1L;

		public Duplicate(ActionsBundle bundle, String text, String image, String desc, int mnemonic, KeyStroke accelerator) {
			super(bundle, text, image, desc, mnemonic, accelerator);
		}

		@Override
		public boolean canExec() {
			return editor.hasSelection();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.duplicateItem();
		}
	}

}

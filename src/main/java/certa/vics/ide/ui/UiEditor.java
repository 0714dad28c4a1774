package certa.vics.ide.ui;

import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;

import java.io.File;

import javax.swing.JMenu;

/** SKELETON: the menu (UI) editor (index 4). */
public class UiEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	/** SKELETON item of the menu tree. */
	public static class Item {
		Menu parent;

		public Menu getParent() {
			return parent;
		}
	}

	/** SKELETON menu of the tree. */
	public static class Menu extends Item {
		public boolean canMoveChildUp(Item item) { return false; }
		public boolean canMoveChildDown(Item item) { return false; }
		public boolean canMoveChildOut(Item item) { return false; }
		public boolean canMoveChildDeeper(Item item) { return false; }
		public void moveChildUp(Item item) { }
		public void moveChildDown(Item item) { }
		public void moveChildOut(Item item) { }
		public void moveChildDeeper(Item item) { }
	}

	final MainFrame mainFrame;
	Item focusedItem;

	public UiEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Структура меню", true);
		this.mainFrame = mainFrame;
	}

	@Override
	protected ActionsBundle createActions() {
		return new UiActions(this);
	}

	public boolean hasSelection() { return false; }
	public void deleteSelected() { }
	public void copyToClipboard(boolean cut) { }
	public void pasteFromClipboard() { }
	public void createItemMenu() { }
	public void createItemVar() { }
	public void duplicateItem() { }
	public void exportHTML(File f) throws Exception { }
}

package certa.vics.ide.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A menu of the controller: a title the user edits and the items in it. */
public class UiMenu extends UiItem {

	public String title;
	public final ArrayList<UiItem> items = new ArrayList<>();
	/** Set on the root of the editor's tree only: told of every move. */
	UiEditor editor;

	public UiMenu(String title) {
		this.title = title;
	}

	public void add(int index, UiItem item) {
		item.parent = this;
		items.add(index, item);
	}

	public void remove(UiItem item) {
		items.remove(item);
		item.parent = null;
	}

	/** The first item can't move up. */
	public boolean canMoveChildUp(UiItem item) {
		return items.indexOf(item) > 0;
	}

	public boolean canMoveChildDown(UiItem item) {
		int i = items.indexOf(item);
		return i >= 0 && i < items.size() - 1;
	}

	/** Out = after this menu in its parent: the items of the root can't move out. */
	public boolean canMoveChildOut(UiItem item) {
		return parent != null && items.contains(item);
	}

	/** Deeper = to the end of the menu just above the item: only when there is one. */
	public boolean canMoveChildDeeper(UiItem item) {
		int i = items.indexOf(item);
		return i > 0 && items.get(i - 1) instanceof UiMenu;
	}

	public void moveChildUp(UiItem item) {
		int i = items.indexOf(item);
		items.remove(i);
		items.add(i - 1, item);
		moved(item);
	}

	public void moveChildDown(UiItem item) {
		int i = items.indexOf(item);
		items.remove(i);
		items.add(i + 1, item);
		moved(item);
	}

	public void moveChildOut(UiItem item) {
		UiMenu to = parent;
		remove(item);
		to.add(to.items.indexOf(this) + 1, item);
		moved(item);
	}

	public void moveChildDeeper(UiItem item) {
		UiMenu to = (UiMenu) items.get(items.indexOf(item) - 1);
		remove(item);
		to.add(to.items.size(), item);
		moved(item);
	}

	private void moved(UiItem item) {
		UiMenu root = getRoot();
		if (root.editor != null)
			root.editor.itemsChanged(Arrays.asList(item));
	}

	@Override
	public JSONObject toJson() {
		JSONArray a = new JSONArray();
		for (UiItem i : items)
			a.put(i.toJson());
		return new JSONObject().put("type", "menu").put("title", title).put("items", a);
	}

	@Override
	public UiItem copy() {
		UiMenu m = new UiMenu(title);
		for (UiItem i : items)
			m.add(m.items.size(), i.copy());
		return m;
	}

	@Override
	void collectVars(List<UiVarItem> list) {
		for (UiItem i : items)
			i.collectVars(list);
	}

	@Override
	public String toString() {
		return title;
	}
}

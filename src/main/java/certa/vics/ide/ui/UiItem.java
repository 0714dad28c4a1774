package certa.vics.ide.ui;

import certa.vics.ide.variables.VariableRef;

import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of the controller's menu tree: a menu ({@link UiMenu}) or a variable ({@link UiVarItem}).
 * In program.ui an item is {"type":"menu","title":...,"items":[...]} or {"type":"var","var":"name"}.
 */
public abstract class UiItem {

	UiMenu parent;

	public UiMenu getParent() {
		return parent;
	}

	/** The item as kept in program.ui. */
	public abstract JSONObject toJson();

	/** A copy of the item (a menu with copies of its items), without a parent. */
	public abstract UiItem copy();

	/** Adds the variable items of this item and of the items below it to list. */
	abstract void collectVars(List<UiVarItem> list);

	/** The top menu of the tree this item is in. */
	UiMenu getRoot() {
		UiItem i = this;
		while (i.parent != null)
			i = i.parent;
		return (UiMenu) i;
	}

	/**
	 * An item from its JSON; refs gives the variable of a full name, or null when there is none (then
	 * a variable item is left out and null returned).
	 */
	static UiItem fromJson(JSONObject o, Function<String, VariableRef> refs) {
		if ("var".equals(o.optString("type"))) {
			VariableRef ref = refs.apply(o.optString("var"));
			return ref != null ? new UiVarItem(ref) : null;
		}
		UiMenu m = new UiMenu(o.optString("title"));
		JSONArray items = o.optJSONArray("items");
		if (items != null)
			for (int i = 0; i < items.length(); i++) {
				UiItem item = fromJson(items.getJSONObject(i), refs);
				if (item != null)
					m.add(m.items.size(), item);
			}
		return m;
	}
}

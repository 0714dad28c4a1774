/*
 * Edits the controller's menu as a tree whose top is a UiMenu made by newRoot, shown in a JTree
 * through the Model adapter, which hands out the live items. loadTree builds items from program.ui
 * and updateProgram writes the root back as JSON. insert, deleteSelected and duplicateItem change
 * the tree, then call itemsChanged, which rebuilds the view with open menus reopened and the
 * changed items selected, and updateVarRefs, which tells the variables editor which variables the
 * menu uses. focusedItem, taken from the tree's lead selection, decides where new items go. The
 * clipboard carries the items together with the user variables they refer to.
 */
package certa.vics.ide.ui;

import certa.vics.compiler.Variable;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;
import certa.vics.ide.modbus.ModbusSlaveEditor;
import certa.vics.ide.variables.VariableDef;
import certa.vics.ide.variables.VariableRef;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The menu (UI) editor (index 4): the controller's menu as a tree of menus and variable items under
 * a root menu, kept in program.ui.
 */
public class UiEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(UiEditor.class);

	public static final String ROOT_TITLE = "Меню";

	final MainFrame mainFrame;
	/** The item the actions work on: the lead of the selection; null for none or the root. */
	UiItem focusedItem;
	/**
	 * The JTree reads it through Model.getRoot; after construction only setRoot replaces it.
	 */
	UiMenu root;
	final Model model = new Model();
	final JTree tree;

	public UiEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Структура меню", true);
		this.mainFrame = mainFrame;
		// The eleven buttons show their names (no icons are shipped): two rows fit the editor.
		toolBar.setLayout(new MigLayout("insets 0,gap 0,wrap 6"));
		root = newRoot();

		tree = new JTree(model) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isPathEditable(TreePath path) {
				// Only menus below the root get the in-place title editor; the root (a path of
				// length 1) and variable items cannot be edited there.
				return path.getLastPathComponent() instanceof UiMenu && path.getPathCount() > 1;
			}
		};
		tree.setEditable(true);
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				updateFocus();
			}
		});
		// The tree's own keys (Ctrl+arrows, Ctrl+C/X/V) would take the actions' accelerators.
		for (IdeAction a : actions.actions) {
			KeyStroke k = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
			if (k != null) {
				// Each action is its own key in the action map, so the accelerator reaches the
				// action while the tree has focus.
				tree.getInputMap().put(k, a);
				tree.getActionMap().put(a, a);
			}
		}
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	@Override
	protected ActionsBundle createActions() {
		return new UiActions(this);
	}

	private UiMenu newRoot() {
		UiMenu r = new UiMenu(ROOT_TITLE);
		r.editor = this;
		return r;
	}

	@Override
	public void initFocus() {
		tree.requestFocusInWindow();
	}

	// ------------------------------------------------------------------ program

	@Override
	public void clear() {
		setRoot(newRoot());
	}

	@Override
	public void initNewProgram() {
		loadTree(mainFrame.program.ui);
	}

	@Override
	public void loadProgram(JSONObject json, int version) throws Exception {
		loadTree(mainFrame.program.ui);
	}

	@Override
	public void updateProgram(JSONObject json) {
		mainFrame.program.ui = root.toJson();
	}

	private void loadTree(JSONObject ui) {
		UiMenu r = newRoot();
		// Anything but a menu object leaves an empty root titled ROOT_TITLE.
		if ("menu".equals(ui.optString("type"))) {
			UiMenu m = (UiMenu) UiItem.fromJson(ui, new Function<String, VariableRef>() {
				@Override
				public VariableRef apply(String name) {
					// A missing variable gives null: it is logged, and fromJson leaves that item
					// out.
					VariableRef ref = mainFrame.getVarsEditor().findRef(name);
					if (ref == null)
						log.warn("В меню нет переменной {}", name);
					return ref;
				}
			});
			r.title = m.title;
			// The parsed items move under the root from newRoot; the loop runs over a copy because
			// remove changes m.items.
			for (UiItem i : new ArrayList<>(m.items)) {
				m.remove(i);
				r.add(r.items.size(), i);
			}
		}
		setRoot(r);
		updateVarRefs();
	}

	private void setRoot(UiMenu r) {
		// An open title editor is cancelled so it cannot write into a menu of the old tree.
		if (tree.isEditing())
			tree.cancelEditing();
		root = r;
		// The old items are gone, so nothing is focused until the tree reports a selection again.
		focusedItem = null;
		model.fireStructureChanged();
	}

	@Override
	public void updateVarRefs() {
		VariablesEditor ved = mainFrame.getVarsEditor();
		// All menu uses are dropped, then each variable item of the tree registers itself with its
		// VariableDef, so removed items leave no stale uses.
		ved.clearUiRefs();
		for (UiVarItem i : varItems(Arrays.asList(root)))
			i.ref.varDef.addUiRef(i);
		ved.updateTable();
	}

	@Override
	public void updateVarList() {
		// names and comments may have changed
		refresh(getSelectedItems());
	}

	private static List<UiVarItem> varItems(List<UiItem> items) {
		List<UiVarItem> l = new ArrayList<>();
		for (UiItem i : items)
			i.collectVars(l);
		return l;
	}

	// ------------------------------------------------------------------ tree

	/** The menu tree for the JTree. */
	class Model implements TreeModel {
		private final List<TreeModelListener> listeners = new ArrayList<>();

		@Override
		public Object getRoot() {
			return root;
		}

		@Override
		public Object getChild(Object parent, int index) {
			// The cast holds because only menus report children; getChildCount is 0 for anything
			// else.
			return ((UiMenu) parent).items.get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return parent instanceof UiMenu ? ((UiMenu) parent).items.size() : 0;
		}

		@Override
		public boolean isLeaf(Object node) {
			return node instanceof UiVarItem;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return parent instanceof UiMenu ? ((UiMenu) parent).items.indexOf(child) : -1;
		}

		/** A menu's title edited in the tree. */
		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			UiMenu m = (UiMenu) path.getLastPathComponent();
			String t = newValue.toString().trim();
			// A blank or unchanged title is ignored, so neither marks the program modified;
			// surrounding spaces are trimmed off.
			if (t.isEmpty() || t.equals(m.title))
				return;
			m.title = t;
			// The root has no parent to index into, so its event names only its path; any other
			// menu is reported as child index n of its parent.
			TreeModelEvent e = m.parent == null ? new TreeModelEvent(this, path)
					: new TreeModelEvent(this, path.getParentPath(), new int[] {m.parent.items.indexOf(m)}, new Object[] {m});
			// Listeners are called from a copy, so one may remove itself during the call.
			for (TreeModelListener l : new ArrayList<>(listeners))
				l.treeNodesChanged(e);
			markModified();
		}

		void fireStructureChanged() {
			// Tells the tree everything below the root changed; it re-reads it all and collapses
			// the menus, which refresh reopens.
			TreeModelEvent e = new TreeModelEvent(this, new TreePath(root));
			for (TreeModelListener l : new ArrayList<>(listeners))
				l.treeStructureChanged(e);
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			listeners.add(l);
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			listeners.remove(l);
		}
	}

	static TreePath pathOf(UiItem item) {
		ArrayList<Object> l = new ArrayList<>();
		// Built root-first by walking up the parents; for an item no longer under root the path
		// starts at some other top item.
		for (UiItem i = item; i != null; i = i.parent)
			l.add(0, i);
		return new TreePath(l.toArray());
	}

	private void updateFocus() {
		TreePath lead = tree.getSelectionModel().getLeadSelectionPath();
		// The lead path may stay set after it is deselected, so it counts only while it is also
		// selected.
		UiItem i = lead != null && tree.isPathSelected(lead) ? (UiItem) lead.getLastPathComponent() : null;
		// The root never becomes focusedItem; selecting it gives null, as no selection does.
		focusedItem = i != null && i.parent != null ? i : null;
		actions.update();
	}

	/** Shows the changed tree with the given items selected, and marks the program modified. */
	void itemsChanged(List<UiItem> select) {
		refresh(select);
		markModified();
	}

	private void refresh(List<UiItem> select) {
		if (tree.isEditing())
			tree.cancelEditing();
		// The rebuild closes every menu: those that were open and are still in the tree open again.
		Enumeration<TreePath> open = tree.getExpandedDescendants(new TreePath(root));
		model.fireStructureChanged();
		while (open != null && open.hasMoreElements()) {
			// Each open path is rebuilt from its item's current parents, since the item may have
			// moved; one whose chain no longer starts at root has left the tree and stays closed.
			TreePath p = pathOf((UiItem) open.nextElement().getLastPathComponent());
			if (p.getPathComponent(0) == root)
				tree.expandPath(p);
		}
		TreePath[] paths = new TreePath[select.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = pathOf(select.get(i));
		tree.setSelectionPaths(paths);
		if (paths.length > 0)
			tree.scrollPathToVisible(paths[0]);
		updateFocus();
	}

	/** The selected items in tree order, without the root and without those inside a selected menu. */
	List<UiItem> getSelectedItems() {
		List<UiItem> all = new ArrayList<>();
		// A pre-order walk, so the result follows tree order whatever order the items were
		// selected in.
		collectAll(root, all);
		List<UiItem> sel = new ArrayList<>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
			for (TreePath p : paths)
				sel.add((UiItem) p.getLastPathComponent());
		List<UiItem> res = new ArrayList<>();
		// With menu A and its item x both selected, only A is returned, so moving or deleting
		// handles x once, together with its menu.
		for (UiItem i : all)
			if (i.parent != null && sel.contains(i) && !hasSelectedParent(i, sel))
				res.add(i);
		return res;
	}

	private static boolean hasSelectedParent(UiItem i, List<UiItem> sel) {
		for (UiMenu p = i.parent; p != null; p = p.parent)
			if (sel.contains(p))
				return true;
		return false;
	}

	private static void collectAll(UiItem i, List<UiItem> l) {
		l.add(i);
		if (i instanceof UiMenu)
			for (UiItem c : ((UiMenu) i).items)
				collectAll(c, l);
	}

	/** New items go into the focused menu, after the focused variable, or to the end of the root. */
	private void insert(List<UiItem> items) {
		UiMenu to;
		int index;
		// With a variable at index 2 of its menu focused, two new items go to indexes 3 and 4, in
		// their given order.
		if (focusedItem instanceof UiMenu) {
			to = (UiMenu) focusedItem;
			index = to.items.size();
		} else if (focusedItem != null) {
			to = focusedItem.parent;
			index = to.items.indexOf(focusedItem) + 1;
		} else {
			to = root;
			index = root.items.size();
		}
		for (UiItem i : items)
			to.add(index++, i);
		itemsChanged(items);
		updateVarRefs();
	}

	// ------------------------------------------------------------------ actions

	public boolean hasSelection() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
			for (TreePath p : paths)
				if (p.getPathCount() > 1)
					return true;
		return false;
	}

	public void deleteSelected() {
		List<UiItem> sel = getSelectedItems();
		// Expects at least one selected item besides the root, which is what hasSelection reports.
		UiMenu p = sel.get(0).parent;
		int index = p.items.indexOf(sel.get(0));
		for (UiItem i : sel)
			i.parent.remove(i);
		// The next selection is whatever took the first removed item's place, else the item before
		// it, else the parent: deleting b from a, b, c selects c, deleting c selects b, and
		// deleting a lone item selects its menu.
		UiItem next = index < p.items.size() ? p.items.get(index) : index > 0 ? p.items.get(index - 1) : p;
		itemsChanged(Arrays.asList(next));
		updateVarRefs();
	}

	/**
	 * Puts {"variables":[...],"ui":[items]} on the clipboard: the user variables the items refer to
	 * (system variables are found by name on paste) and the selected items.
	 */
	public void copyToClipboard(boolean cut) {
		List<UiItem> sel = getSelectedItems();
		// Each user variable goes in once, in order of first use; system variables are left out.
		LinkedHashSet<VariableDef> defs = new LinkedHashSet<>();
		for (UiVarItem i : varItems(sel))
			if (!i.ref.varDef.isSystem())
				defs.add(i.ref.varDef);
		JSONArray ui = new JSONArray();
		for (UiItem i : sel)
			ui.put(i.toJson());
		JSONObject o = new JSONObject();
		o.put("variables", mainFrame.getVarsEditor().copyVariables(new ArrayList<>(defs)));
		o.put("ui", ui);
		VariablesEditor.setClipboardText(o.toString());
		// A cut removes the same selection only after it is on the clipboard.
		if (cut)
			deleteSelected();
	}

	/**
	 * Inserts the items of the clipboard; their user variables go through the variables editor's
	 * paste (create, replace or skip), a skipped variable's items are left out.
	 */
	public void pasteFromClipboard() {
		JSONObject o = new JSONObject(VariablesEditor.getClipboardText());
		JSONArray ui = o.optJSONArray("ui");
		// Text without a ui array inserts nothing.
		if (ui == null)
			return;
		JSONArray vars = o.optJSONArray("variables");
		Map<String, String> map = new HashMap<>();
		// Variables are pasted first; the map takes each pasted name to the name it now has.
		if (vars != null && vars.length() > 0) {
			map = mainFrame.getVarsEditor().pasteVariables(vars, "Вставка меню");
			// A null map ends the paste with nothing inserted.
			if (map == null)
				return;
		}
		final Map<String, String> names = map;
		final JSONArray pasted = vars != null ? vars : new JSONArray();
		List<UiItem> items = new ArrayList<>();
		for (int k = 0; k < ui.length(); k++) {
			UiItem i = UiItem.fromJson(ui.getJSONObject(k), new Function<String, VariableRef>() {
				@Override
				public VariableRef apply(String name) {
					return pastedRef(name, names, pasted);
				}
			});
			// A top-level variable item whose variable cannot be found is dropped.
			if (i != null)
				items.add(i);
		}
		if (!items.isEmpty())
			insert(items);
	}

	private VariableRef pastedRef(String name, Map<String, String> names, JSONArray pasted) {
		int b = name.indexOf('[');
		// Array elements keep their index: arr[3] splits into base arr and suffix [3], and if arr
		// was pasted as arr2 the ref is arr2[3].
		String base = b > 0 ? name.substring(0, b) : name;
		String suffix = b > 0 ? name.substring(b) : "";
		String to = names.get(base);
		if (to != null)
			return mainFrame.getVarsEditor().findRef(to + suffix);
		// A pasted variable that is absent from the map was skipped, so its items are left out.
		for (int k = 0; k < pasted.length(); k++)
			if (base.equals(pasted.getJSONObject(k).optString("name")))
				return null; // skipped
		Variable v = mainFrame.program.findVariable(name);
		// Any other name must be a system variable of the program; an unknown or user variable
		// gives null.
		return v != null && v.system ? mainFrame.getVarsEditor().makeRef(v) : null;
	}

	public void createItemMenu() {
		UiMenu m = new UiMenu("Новое меню");
		insert(Arrays.asList(m));
		if (tree.isShowing())
			tree.startEditingAtPath(pathOf(m));
	}

	/** Asks for the variable at the mouse (when the action came from it) or at the selection. */
	public void createItemVar() {
		Point p = null;
		AWTEvent e = EventQueue.getCurrentEvent();
		// An action triggered by a mouse event places the dialog at the mouse.
		if (e instanceof MouseEvent)
			p = ((MouseEvent) e).getLocationOnScreen();
		else if (tree.isShowing()) {
			Rectangle r = tree.getPathBounds(tree.getSelectionModel().getLeadSelectionPath());
			p = tree.getLocationOnScreen();
			// getPathBounds is in tree coordinates, so adding it to the tree's screen position
			// puts the dialog at the bottom-right corner of the lead row.
			if (r != null)
				p.translate(r.x + r.width, r.y + r.height);
		}
		// With the tree off screen the dialog gets no parent component.
		VariableRef ref = p != null ? VariableCreateDialog.showDialog(this, p.x, p.y) : VariableCreateDialog.showDialog(null, 0, 0);
		// A null ref, with no variable chosen, adds nothing.
		addVarItem(ref);
		tree.requestFocusInWindow();
	}

	/** Adds an item of the variable where new items go. */
	void addVarItem(VariableRef ref) {
		if (ref != null)
			insert(Arrays.asList(new UiVarItem(ref)));
	}

	public void duplicateItem() {
		UiItem f = focusedItem;
		if (f == null)
			return;
		UiItem c = f.copy();
		// The copy goes right after the original; for a menu it carries copies of all its items.
		f.parent.add(f.parent.items.indexOf(f) + 1, c);
		itemsChanged(Arrays.asList(c));
		updateVarRefs();
	}

	/** The menu as nested lists of menu titles and variables with their comments. */
	public void exportHTML(File f) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>").append(ModbusSlaveEditor.html(root.title)).append("</title>\n</head>\n<body>\n");
		String name = mainFrame.program.name;
		sb.append("<h1>").append(ModbusSlaveEditor.html(root.title)).append("</h1>\n");
		if (!name.isEmpty())
			sb.append("<p>Программа: ").append(ModbusSlaveEditor.html(name)).append("</p>\n");
		exportItems(root, sb);
		sb.append("</body>\n</html>\n");
		// Written as UTF-8, matching the meta charset above.
		Files.writeString(f.toPath(), sb, StandardCharsets.UTF_8);
	}

	private static void exportItems(UiMenu m, StringBuilder sb) {
		// An empty menu gets no list, only its title.
		if (m.items.isEmpty())
			return;
		sb.append("<ul>\n");
		for (UiItem i : m.items) {
			if (i instanceof UiMenu) {
				sb.append("<li><b>").append(ModbusSlaveEditor.html(((UiMenu) i).title)).append("</b>\n");
				// A submenu's list sits inside its item, before the closing li, which gives the
				// nesting.
				exportItems((UiMenu) i, sb);
			} else {
				UiVarItem v = (UiVarItem) i;
				sb.append("<li>").append(ModbusSlaveEditor.html(v.ref.fullName()));
				if (!v.comment().isEmpty())
					sb.append(" — ").append(ModbusSlaveEditor.html(v.comment()));
			}
			sb.append("</li>\n");
		}
		sb.append("</ul>\n");
	}
}

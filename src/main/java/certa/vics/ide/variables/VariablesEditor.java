package certa.vics.ide.variables;

import certa.vics.Utils;
import certa.vics.compiler.Program;
import certa.vics.compiler.Variable;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeAction;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.IdeTableCellRenderer;
import certa.vics.ide.MainFrame;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The variables editor (index 0, always shown on the left): a table of the program's variables,
 * the device's system variables first. The table rows are the program's own Variable objects, so
 * every edit reaches program.variables at once.
 */
public class VariablesEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	/** A variable from the clipboard, before it is created or mapped. */
	public static class NewVarInfo {
		public Variable parsedName;
		public boolean written, writtenInFbd;
		public int arraySize;
		/** The name the variable gets when created (free in this program). */
		public String fullName;
		public String comment;
		/** The name on the clipboard; the key of pasteVariables' map. */
		public String pastedName;

		@Override
		public String toString() {
			return pastedName != null && !pastedName.equals(fullName) ? pastedName + " (→ " + fullName + ")" : fullName;
		}
	}

	static final String[] COLUMNS = {"Имя", "Тип", "Массив", "NVRAM", "Нач. знач.", "Комментарий", "Используется"};

	final MainFrame mainFrame;
	/** One definition per variable of program.variables, in the same order. */
	final ArrayList<VariableDef> defs = new ArrayList<>();
	final VarsTableModel model = new VarsTableModel();
	final JTable table;
	private VariableDef lastAdded;

	public VariablesEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Переменные", true);
		this.mainFrame = mainFrame;
		// The buttons show their names (no icons are shipped): two rows fit the narrow panel.
		toolBar.setLayout(new MigLayout("insets 0,gap 0,wrap 4"));

		table = new JTable(model) {
			private static final long serialVersionUID = 1L;

			// Fills the panel when it is wide enough, scrolls sideways when it is not.
			@Override
			public boolean getScrollableTracksViewportWidth() {
				return getPreferredSize().width < getParent().getWidth();
			}
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		TableColumnModel cm = table.getColumnModel();
		int[] widths = {120, 50, 50, 50, 70, 160, 100};
		for (int i = 0; i < widths.length; i++) {
			cm.getColumn(i).setPreferredWidth(widths[i]);
			cm.getColumn(i).setCellRenderer(i >= 1 && i < 5 ? new IdeTableCellRenderer(SwingConstants.CENTER, 2)
					: new IdeTableCellRenderer(SwingConstants.LEFT, 4));
		}
		add(new JScrollPane(table), BorderLayout.CENTER);

		// The shortcuts work while the table has the focus: the editor's actions are never in the
		// Edit menu (that holds the active editor's). They also win over the table's own keys.
		for (IdeAction a : actions.actions) {
			KeyStroke ks = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
			if (ks == null)
				continue;
			String key = "vars." + a.getValue(Action.NAME);
			table.getInputMap(JComponent.WHEN_FOCUSED).put(ks, key);
			table.getActionMap().put(key, new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					runAction(a, e);
				}
			});
		}
	}

	@Override
	protected ActionsBundle createActions() {
		return new VariablesActions(this);
	}

	public VariablesActions getActions() {
		return (VariablesActions) actions;
	}

	private static void runAction(IdeAction a, ActionEvent e) {
		a.update();
		if (a.isEnabled())
			a.actionPerformed(e);
	}

	private Program program() {
		return mainFrame.program;
	}

	@Override
	public void initFocus() {
		table.requestFocusInWindow();
	}

	// ---------------------------------------------------------------------------------------------
	// program

	@Override
	public void clear() {
		defs.clear();
		lastAdded = null;
		model.fireTableDataChanged();
	}

	@Override
	public void initNewProgram() {
		updateTable();
	}

	@Override
	public void loadProgram(JSONObject json, int version) throws Exception {
		updateTable();
	}

	@Override
	public void updateVarList() {
		updateTable();
	}

	/** Brings the rows in line with program.variables (keeping the definitions and their users) and repaints. */
	public void updateTable() {
		VariableDef sel = getSelectedVariable();
		IdentityHashMap<Variable, VariableDef> old = new IdentityHashMap<>();
		for (VariableDef d : defs)
			old.put(d.var, d);
		defs.clear();
		Program p = program();
		if (p != null)
			for (Variable v : p.variables) {
				VariableDef d = old.get(v);
				defs.add(d != null ? d : new VariableDef(v));
			}
		model.fireTableDataChanged();
		selectVariable(sel);
	}

	// ---------------------------------------------------------------------------------------------
	// selection and editing

	public VariableDef getSelectedVariable() {
		int row = table.getSelectedRow();
		return row >= 0 && row < defs.size() ? defs.get(row) : null;
	}

	public void selectVariable(VariableDef vd) {
		int row = vd == null ? -1 : defs.indexOf(vd);
		if (row < 0) {
			table.clearSelection();
			return;
		}
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	/** A new variable (not yet in the program) with a free name and the type of sel. */
	public VariableDef createVariable(VariableDef sel) {
		return new VariableDef(new Variable(freeName("var", 1), sel != null ? sel.var.type : 3, 0));
	}

	/** Appends the variable to the program. */
	public void addVariable(VariableDef vd) {
		program().variables.add(vd.var);
		defs.add(vd);
		lastAdded = vd;
	}

	/** Ends an add (the added variable gets selected) or a delete (the other editors learn of it). */
	public void commitAction(boolean added) {
		updateTable();
		if (added && lastAdded != null)
			selectVariable(lastAdded);
		markModified();
		if (!added)
			notifyChanged();
	}

	/** The variables changed: every editor refreshes its lists of them; the program is modified. */
	public void notifyChanged() {
		for (IdeEditor e : mainFrame.editors)
			e.updateVarList();
		markModified();
	}

	/** Adds a copy of vd after it, named like "temp_1". */
	public void duplicateVariable(VariableDef vd) {
		String base = vd.getName().replaceFirst("_\\d+$", "");
		Variable c = copyOf(vd.var, freeName(base + "_", 1));
		VariableDef d = new VariableDef(c);
		List<Variable> vars = program().variables;
		vars.add(vars.indexOf(vd.var) + 1, c);
		defs.add(d);
		lastAdded = d;
		commitAction(true);
		notifyChanged();
	}

	/** Deletes the selected variable. */
	public void deleteSelected() {
		VariableDef vd = getSelectedVariable();
		int row = defs.indexOf(vd);
		program().variables.remove(vd.var);
		updateTable();
		if (!defs.isEmpty()) {
			row = Math.min(row, defs.size() - 1);
			table.setRowSelectionInterval(row, row);
		}
	}

	public void editProperties(VariableDef vd) {
		if (VariablePropsDialog.showDialog(vd, 2, false)) {
			updateTable();
			selectVariable(vd);
			notifyChanged();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// names

	/** Null when the name is a valid identifier, else the message. */
	public static String checkIdentifier(String name) {
		if (Utils.strEmpty(name))
			return "Введите имя переменной";
		// A leading "_" is left to the FBD compiler's hidden variables (_G1, _T1, _NULL_B...).
		if (!name.matches("[A-Za-z][A-Za-z0-9_]*"))
			return "Имя: латинские буквы, цифры и «_», начиная с буквы";
		if (name.equals("NULL"))
			return "Имя NULL зарезервировано";
		return null;
	}

	/** Null when name may be given to self (a valid identifier no other variable has), else the message. */
	public String checkName(String name, VariableDef self) {
		String err = checkIdentifier(name);
		if (err == null && isNameTaken(name, self != null ? self.var : null))
			err = "Имя " + name + " уже занято";
		return err;
	}

	/** Whether a program variable other than self, or a hidden variable, has the name. */
	boolean isNameTaken(String name, Variable self) {
		ArrayList<Variable> all = new ArrayList<>(program().variables);
		all.addAll(program().hiddenVars);
		for (Variable v : all)
			if (v != self && v.name.equals(name))
				return true;
		return false;
	}

	/** prefix + the first number from start that makes a free name, e.g. "var1". */
	String freeName(String prefix, int start) {
		return freeName(prefix, start, new HashSet<String>());
	}

	private String freeName(String prefix, int start, Set<String> reserved) {
		for (int i = start;; i++) {
			String n = prefix + i;
			if (!isNameTaken(n, null) && !reserved.contains(n))
				return n;
		}
	}

	private static Variable copyOf(Variable v, String name) {
		Variable c = new Variable(name, v.type, v.arraySize);
		c.nvram = v.nvram;
		c.init = v.init;
		c.comment = v.comment;
		return c;
	}

	// ---------------------------------------------------------------------------------------------
	// references

	/** The program's variables (type 0 = all); with arrayItems an array gives one reference per element. */
	public ArrayList<VariableRef> getAllVariables(boolean arrayItems, int type) {
		ArrayList<VariableRef> res = new ArrayList<>();
		for (VariableDef d : defs) {
			if (type != 0 && d.var.type != type)
				continue;
			if (arrayItems && d.var.arraySize > 0)
				for (int i = 0; i < d.var.arraySize; i++)
					res.add(new VariableRef(d, i));
			else
				res.add(new VariableRef(d, -1));
		}
		return res;
	}

	/** The reference to a program variable or to an element of an array; null for null or a variable not in the table. */
	public VariableRef makeRef(Variable v) {
		if (v == null)
			return null;
		Variable base = v.parent != null ? v.parent : v;
		VariableDef d = null;
		for (VariableDef x : defs)
			if (x.var == base)
				d = x;
		if (d == null)
			for (VariableDef x : defs)
				if (x.var.name.equals(base.name))
					d = x;
		if (d == null)
			return null;
		if (v.parent != null)
			return v.index >= 0 && v.index < d.var.arraySize ? new VariableRef(d, v.index) : null;
		return new VariableRef(d, -1);
	}

	/** The reference to a program variable by its full name; null for a name not in the table. */
	public VariableRef findRef(String fullName) {
		return fullName == null ? null : makeRef(program().findVariable(fullName));
	}

	public void clearModbusRefs() {
		for (VariableDef d : defs)
			d.modbusRefs.clear();
	}

	public void clearFbdRefs() {
		for (VariableDef d : defs)
			d.fbdRefs.clear();
	}

	public void clearUiRefs() {
		for (VariableDef d : defs)
			d.uiRefs.clear();
	}

	// ---------------------------------------------------------------------------------------------
	// clipboard

	public void copyToClipboard(boolean cut) {
		VariableDef vd = getSelectedVariable();
		setClipboardText(new JSONObject().put("variables", copyVariables(Arrays.asList(vd))).toString());
		if (!cut)
			return;
		if (vd.isUsed()) {
			JOptionPane.showMessageDialog(mainFrame, "Переменная " + vd.getName() + " используется и не удалена; она скопирована.", "Вырезать", JOptionPane.WARNING_MESSAGE);
			return;
		}
		deleteSelected();
		commitAction(false);
	}

	public void pasteFromClipboard() {
		pasteVariables(new JSONObject(getClipboardText()).getJSONArray("variables"), "Вставка переменных");
	}

	/** The variables as on the clipboard: their JSON plus "written" and "writtenInFbd". */
	public JSONArray copyVariables(List<VariableDef> defs) {
		JSONArray a = new JSONArray();
		for (VariableDef d : defs) {
			JSONObject o = Program.varToJson(d.var);
			o.put("written", d.isWritten());
			o.put("writtenInFbd", d.isWrittenInFbd());
			a.put(o);
		}
		return a;
	}

	/**
	 * Pastes variables of the clipboard through VarsMapDialog. Returns the map from each pasted name
	 * (an array by its name) to the full name to use: a created variable (its name made free if
	 * taken), or the variable chosen to replace it; a skipped one has no entry. Null when cancelled.
	 */
	public Map<String, String> pasteVariables(JSONArray vars, String title) {
		Map<String, String> result = new LinkedHashMap<>();
		ArrayList<NewVarInfo> infos = parsePasted(vars);
		Map<String, String> map = new HashMap<>();
		if (!VarsMapDialog.showDialog(title, infos, map))
			return null;
		applyPasteMap(infos, map, result);
		return result;
	}

	/** The pasted variables to ask about. */
	ArrayList<NewVarInfo> parsePasted(JSONArray vars) {
		ArrayList<NewVarInfo> infos = new ArrayList<>();
		Set<String> reserved = new HashSet<>();
		for (int i = 0; i < vars.length(); i++) {
			JSONObject o = vars.getJSONObject(i);
			String name = o.getString("name");
			int size = o.getInt("arraySize");
			Variable v = new Variable(name, o.getInt("type"), size);
			v.nvram = o.optBoolean("nvram") && program().device.NvramSize > 0;
			v.init = o.getDouble("init");
			v.comment = o.optString("comment", "");
			NewVarInfo ni = new NewVarInfo();
			ni.parsedName = v;
			ni.written = o.optBoolean("written");
			ni.writtenInFbd = o.optBoolean("writtenInFbd");
			ni.arraySize = size;
			ni.comment = v.comment;
			ni.pastedName = name;
			ni.fullName = isNameTaken(name, null) || reserved.contains(name) ? freeName(name.replaceFirst("_\\d+$", "") + "_", 1, reserved) : name;
			reserved.add(ni.fullName);
			infos.add(ni);
		}
		return infos;
	}

	/**
	 * Carries out VarsMapDialog's map: an entry to the info's own name creates the variable, an
	 * entry to another name replaces it with that variable. Fills result by pasted name.
	 */
	void applyPasteMap(List<NewVarInfo> infos, Map<String, String> map, Map<String, String> result) {
		VariableDef last = null;
		for (NewVarInfo ni : infos) {
			String to = map.get(ni.fullName);
			if (to == null)
				continue;
			if (to.equals(ni.fullName)) {
				Variable v = copyOf(ni.parsedName, ni.fullName);
				last = new VariableDef(v);
				addVariable(last);
				result.put(ni.pastedName, v.name);
			} else
				result.put(ni.pastedName, to);
		}
		if (last != null) {
			commitAction(true);
			notifyChanged();
		}
	}

	public static void setClipboardText(String text) {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection s = new StringSelection(text);
			cb.setContents(s, s);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
	}

	public static String getClipboardText() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor))
				return (String) cb.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			Utils.ProcessException(e, false);
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// table

	class VarsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return defs.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int col) {
			VariableDef d = defs.get(row);
			Variable v = d.var;
			switch (col) {
			case 0: return d;
			case 1: return d.typeName();
			case 2: return v.arraySize > 0 ? Integer.toString(v.arraySize) : "";
			case 3: return v.nvram ? "да" : "";
			case 4: return d.initText();
			case 5: return v.comment;
			default: return d.usageText();
			}
		}
	}
}

/*
 * Edits the FBD diagram: pages of blocks shown as tabs, a sorted block library with a description
 * pane, and the compile that turns the blocks into the program's code lines and hidden variables.
 * Blocks are created by reflection from the "type" in their JSON, and the library reads each block
 * class's static texts the same way. A compile walks every page and block in order, giving each
 * stateful block fresh numbered globals, and writes to the program only when no block reports an
 * error. The editor works only in FBD mode and reports the variables placed on its pages to the
 * variables editor.
 */
package certa.vics.ide.fbd;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.MainFrame;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The FBD editor (index 2, FBD mode): pages of blocks in tabs, the block library with its
 * description, and the compile of the diagram into the program's code and hidden variables.
 */
public class FbdEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	/** Every block class of certa.vics.ide.fbd.blocks. */
	static final String[] BLOCKS = {"Actuator3P", "AirHumCalc", "And", "ArrayGetB", "ArrayGetF", "ArrayGetI",
			"ArrayPutB", "ArrayPutF", "ArrayPutI", "AverF", "BtoI", "DA4", "DFilter", "DeadBand", "Decode16bits",
			"ExDI", "ExDO", "ExStatus", "FtoI", "FtoI2", "GisterF", "GisterI", "GrEqF", "GrEqI", "GreaterF",
			"GreaterI", "LessI", "LimMaxF", "LimMaxI", "LimMinF", "LimMinI", "LimitF", "LimitI", "LineF", "MaxF",
			"MaxI", "MinF", "MinI", "Mod", "MovIfB", "PI", "PID", "RangeAlarm", "Rotate2", "SRt", "ScheduleDataB",
			"ScheduleDataF", "ScheduleDataI", "ScheduleSize", "SelB", "SelCopyB", "SelCopyF", "StageOnOff",
			"UInt32", "WorkTime", "XYTable", "Xor"};

	/** A block class in the library list. */
	public static class LibItem {
		/**
		 * name and doc are read once from the class's libName and libDoc fields; a missing field
		 * gives "".
		 */
		public final String type, name, doc;

		LibItem(String type) {
			this.type = type;
			name = staticText(type, "libName");
			doc = staticText(type, "libDoc");
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public final MainFrame mainFrame;
	final ArrayList<FbdPage> pages = new ArrayList<>();
	final JTabbedPane tabs = new JTabbedPane();
	final JList<LibItem> library = new JList<>();
	final JEditorPane libDoc = new JEditorPane("text/html", "");
	final JLabel status = new JLabel(" ");
	private int zoom = 100;

	/** State of the current compile: its number and the hidden variables made so far. */
	int compileCount;
	private ArrayList<Variable> hidden = new ArrayList<>();
	private final Map<String, Variable> nullVars = new HashMap<>();
	private int globalCount, tempCount;

	public FbdEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Редактор FBD", true);
		this.mainFrame = mainFrame;

		ArrayList<LibItem> items = new ArrayList<>();
		for (String s : BLOCKS)
			items.add(new LibItem(s));
		// The library is ordered by display name, ignoring case, not by class name.
		items.sort(new Comparator<LibItem>() {
			@Override
			public int compare(LibItem a, LibItem b) {
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		library.setListData(items.toArray(new LibItem[0]));
		library.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		library.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				LibItem it = library.getSelectedValue();
				libDoc.setText(it == null ? "" : "<html><body><b>" + it.name + "</b><p>" + it.doc + "</body></html>");
				// Scrolls the description back to its start for each newly selected block.
				libDoc.setCaretPosition(0);
			}
		});
		library.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					addLibBlock(null);
			}
		});
		libDoc.setEditable(false);
		// Done after the listener is added, so the first block's description appears at once.
		library.setSelectedIndex(0);
		tabs.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// indexAtLocation is negative for clicks beside the tabs, so those clicks rename
				// nothing.
				if (e.getClickCount() == 2 && tabs.indexAtLocation(e.getX(), e.getY()) >= 0)
					renamePage();
			}
		});
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Actions that depend on the page, such as rename page, follow the selected tab.
				actions.update();
			}
		});

		JSplitPane libSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(library), new JScrollPane(libDoc));
		IdeUtils.setupDivider(libSplit);
		libSplit.setResizeWeight(0.6);
		JPanel lib = new JPanel(new BorderLayout());
		JLabel t = new JLabel("Библиотека блоков");
		t.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lib.add(t, BorderLayout.NORTH);
		lib.add(libSplit, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, lib);
		IdeUtils.setupDivider(split);
		// A weight of 1 gives all extra width to the pages, so the library keeps its width.
		split.setResizeWeight(1);
		split.setDividerLocation(560);
		add(split, BorderLayout.CENTER);
		status.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(status, BorderLayout.SOUTH);
	}

	@Override
	protected ActionsBundle createActions() {
		return new FbdActions(this);
	}

	@Override
	public boolean isAvailable() {
		// In code mode the editor is never available, so all of its actions stay disabled.
		return super.isAvailable() && mainFrame.isFbdMode();
	}

	/** A public static String of a block class, "" when it has none. */
	static String staticText(String type, String field) {
		try {
			// The field is static, so get takes null; a missing class or field falls to the catch.
			return (String) Class.forName(FbdEditor.class.getPackageName() + ".blocks." + type).getField(field).get(null);
		} catch (ReflectiveOperationException e) {
			return "";
		}
	}

	/** The library name of a block, or the variable's name for a variable. */
	static String blockName(AbstractOperation b) {
		return b instanceof FbdVariable ? "Переменная " + b.getTitle() : staticText(b.getClass().getSimpleName(), "libName");
	}

	/** Makes a block from its JSON: certa.vics.ide.fbd.blocks.&lt;type&gt;(FbdPage, JSONObject), or an FbdVariable. */
	public AbstractOperation createBlock(FbdPage page, JSONObject src) throws FbdLoadError {
		String type = src.optString("type");
		try {
			// FbdVariable lives in this package, not in blocks, so it is resolved separately. A
			// JSON object without "type" gives "", which matches no class.
			Class<?> c = type.equals("FbdVariable") ? FbdVariable.class : Class.forName(getClass().getPackageName() + ".blocks." + type);
			return (AbstractOperation) c.getConstructor(FbdPage.class, JSONObject.class).newInstance(page, src);
		} catch (InvocationTargetException e) {
			// The constructor's own FbdLoadError passes through unchanged; any other failure is
			// wrapped with the block type.
			if (e.getCause() instanceof FbdLoadError)
				throw (FbdLoadError) e.getCause();
			throw new FbdLoadError("Блок " + type + ": " + e.getCause());
		} catch (ReflectiveOperationException | ClassCastException e) {
			// Also covers a class that is not an AbstractOperation or that lacks the (FbdPage,
			// JSONObject) constructor.
			throw new FbdLoadError("Неизвестный блок " + type);
		}
	}

	@Override
	public void initFocus() {
		FbdPage p = getCurrentPage();
		if (p != null)
			p.requestFocusInWindow();
		else
			super.initFocus();
	}

	public FbdPage getCurrentPage() {
		int i = tabs.getSelectedIndex();
		// Tab i shows page i, because addPage, deletePage and clear change both lists together.
		return i >= 0 ? pages.get(i) : null;
	}

	FbdPage addPage(String name) {
		return addPage(new FbdPage(this, name));
	}

	private FbdPage addPage(FbdPage p) {
		pages.add(p);
		JScrollPane sp = new JScrollPane(p);
		sp.getVerticalScrollBar().setUnitIncrement(16);
		sp.getHorizontalScrollBar().setUnitIncrement(16);
		tabs.addTab(p.name, sp);
		return p;
	}

	void newPage() {
		// Starts after the page count and skips taken names. With pages "Лист 1" and "Лист 3", n
		// starts at 3, which is taken, so the new page is "Лист 4".
		int n = pages.size() + 1;
		while (hasPage("Лист " + n))
			n++;
		addPage("Лист " + n);
		tabs.setSelectedIndex(pages.size() - 1);
		markModified();
	}

	private boolean hasPage(String name) {
		for (FbdPage p : pages)
			if (p.name.equals(name))
				return true;
		return false;
	}

	void renamePage() {
		FbdPage p = getCurrentPage();
		if (p == null)
			return;
		String s = (String) JOptionPane.showInputDialog(this, "Название листа:", "Переименовать лист", JOptionPane.PLAIN_MESSAGE, null, null, p.name);
		// Cancel gives null; blank or unchanged names are ignored, and the name that is kept is
		// trimmed.
		if (s == null || s.trim().isEmpty() || s.trim().equals(p.name))
			return;
		p.name = s.trim();
		tabs.setTitleAt(tabs.getSelectedIndex(), p.name);
		markModified();
	}

	void deletePage() {
		FbdPage p = getCurrentPage();
		if (p == null || pages.size() < 2)
			return;
		// A page without blocks is deleted without asking.
		if (!p.blocks.isEmpty() && !IdeUtils.confirmDialog("Удалить лист \"" + p.name + "\" со всеми блоками?"))
			return;
		int i = tabs.getSelectedIndex();
		tabs.removeTabAt(i);
		pages.remove(i);
		markModified();
		// Variable blocks on the removed page must stop counting as references.
		updateVarRefs();
	}

	/** Adds the block selected in the library to the current page, at the point or in a free place. */
	void addLibBlock(Point cell) {
		LibItem it = library.getSelectedValue();
		FbdPage p = getCurrentPage();
		if (it != null && p != null)
			p.addBlock(new JSONObject().put("type", it.type), cell);
	}

	void showStatus(String s) {
		status.setText(s == null || s.isEmpty() ? " " : s);
	}

	@Override
	public void clear() {
		tabs.removeAll();
		pages.clear();
		showStatus(null);
	}

	@Override
	public void initNewProgram() {
		addPage("Лист 1");
	}

	@Override
	public void loadProgram(JSONObject json, int version) throws Exception {
		JSONObject fbd = json.optJSONObject("fbd");
		// A file saved in code mode has no "fbd" object and adds no pages.
		if (fbd == null)
			return;
		JSONArray a = fbd.optJSONArray("pages");
		// Pages are built in a separate list and added only after all have loaded, so an error in
		// any page throws before a tab is added.
		ArrayList<FbdPage> loaded = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			FbdPage p = new FbdPage(this, o.optString("name", "Лист " + (i + 1)));
			p.load(o);
			loaded.add(p);
		}
		for (FbdPage p : loaded)
			addPage(p);
		// A missing or empty page array still leaves one page.
		if (pages.isEmpty())
			addPage("Лист 1");
		updateVarRefs();
	}

	/** In FBD mode: compiles the pages into the program and puts "fbd" into json. */
	@Override
	public void updateProgram(JSONObject json) throws SyntaxError {
		// In code mode nothing is compiled and json gets no "fbd", so the program's code is left
		// as it is.
		if (!mainFrame.isFbdMode())
			return;
		compile();
		JSONArray a = new JSONArray();
		for (FbdPage p : pages)
			a.put(p.save());
		json.put("fbd", new JSONObject().put("pages", a));
	}

	/**
	 * For every page and block in order: its globals, then its error (which stops the compile),
	 * then its code. The lines become program.code, the made variables program.hiddenVars.
	 */
	public void compile() throws SyntaxError {
		ArrayList<String> code = new ArrayList<>();
		// Counters restart, so names run from _G1 and _T1 again in each compile; a block's names
		// can change when blocks are added before it.
		compileCount++;
		hidden = new ArrayList<>();
		nullVars.clear();
		globalCount = tempCount = 0;
		for (FbdPage p : pages)
			for (AbstractOperation b : p.blocks) {
				// Globals come first because defaultCode of such a block appends their names.
				if (b instanceof AGlobalVarsOperation)
					((AGlobalVarsOperation) b).allocGlobals();
				String err = b.getError();
				if (err != null) {
					// Shows the faulty block. program.code and hiddenVars are set only after the
					// loop, so an error leaves them as they were.
					tabs.setSelectedIndex(pages.indexOf(p));
					p.select(b);
					throw new SyntaxError("Лист \"" + p.name + "\", блок \"" + blockName(b) + "\" (" + b.x + ", " + b.y + "): " + err);
				}
				b.makeSpecificCode(code);
			}
		StringBuilder sb = new StringBuilder();
		// Lines are joined by newlines, with none after the last line.
		for (String line : code)
			sb.append(sb.length() > 0 ? "\n" : "").append(line);
		mainFrame.program.code = sb.toString();
		mainFrame.program.hiddenVars.clear();
		mainFrame.program.hiddenVars.addAll(hidden);
	}

	/**
	 * Each variable made here joins hidden, which compile then copies into program.hiddenVars.
	 */
	private Variable hiddenVar(String name, int type, double init) {
		Variable v = new Variable(name, type, 0);
		v.init = init;
		hidden.add(v);
		return v;
	}

	public Variable allocGlobalVar(int type, double init) {
		return allocGlobalVar(type, init, false);
	}

	/** A hidden variable of the current compile that keeps a block's state. */
	public Variable allocGlobalVar(int type, double init, boolean nvram) {
		// Numbered in allocation order within one compile: _G1, _G2 and so on.
		Variable v = hiddenVar("_G" + ++globalCount, type, init);
		v.nvram = nvram;
		return v;
	}

	/** A hidden variable of the current compile between two blocks. */
	Variable allocTempVar(int type) {
		return hiddenVar("_T" + ++tempCount, type, 0);
	}

	/** The zero of a type for unconnected inputs (read-only), or a sink (writable). */
	Variable getNullVar(int type, boolean writable) {
		String name = (writable ? "_NULLW_" : "_NULL_") + "BIF".charAt(type - 1);
		Variable v = nullVars.get(name);
		if (v == null) {
			v = hiddenVar(name, type, 0);
			v.writable = v.writableInFbd = writable;
			nullVars.put(name, v);
		}
		return v;
	}

	/** Counts the variables placed on the pages as used (written when their input is linked). */
	@Override
	public void updateVarRefs() {
		VariablesEditor ved = mainFrame.getVarsEditor();
		ved.clearFbdRefs();
		// The flag says whether the variable block's input 0 is linked, that is, whether the
		// diagram writes it; every FbdVariable needs that input.
		for (FbdPage p : pages)
			for (AbstractOperation b : p.blocks)
				if (b instanceof FbdVariable)
					((FbdVariable) b).var.varDef.addFbdRef(b, b.inputs.get(0).getSource() != null);
		ved.updateTable();
	}

	@Override
	public void updateVarList() {
		for (FbdPage p : pages)
			p.updateVarList();
	}

	@Override
	public void setZoom(int zoom) {
		// Clamped to 30..300 percent, so 500 becomes 300.
		this.zoom = Math.max(30, Math.min(300, zoom));
		for (FbdPage p : pages) {
			// Each page is revalidated as well as repainted, so its scroll pane picks up the new
			// zoom.
			p.revalidate();
			p.repaint();
		}
	}

	@Override
	public int getZoom() {
		return zoom;
	}
}

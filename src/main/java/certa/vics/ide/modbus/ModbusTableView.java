package certa.vics.ide.modbus;

import certa.vics.compiler.ModbusReg;
import certa.vics.ide.IdeAction;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.IdeTableCellRenderer;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.variables.VariableRef;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table of MODBUS registers: address (start address + row), variable, digits (registers only)
 * and, in the poll window, the value read from the controller. The table edits the list it is
 * given, so the caller's list (a request's or a profile's) always holds what the table shows.
 */
public class ModbusTableView extends JPanel {
	private static final long serialVersionUID = 1L;

	static final int COL_ADDR = 0, COL_VAR = 1, COL_DIGITS = 2, COL_VALUE = 3;
	static final String[] COL_NAMES = {"Адрес", "Переменная", "Разряды", "Значение"};
	/** A 16-bit register holds at most 5 decimal digits. */
	static final int MAX_DIGITS = 4;

	final IdeEditor editor;
	final PollDialog poll;
	final boolean editable;
	/**
	 * The variables of a writable table are written by the controller program (a master request),
	 * not from outside (a slave register written by the master of the line).
	 */
	final boolean fbdWritable;
	boolean discrete, writable;
	int startAddress;
	/** The model columns shown, by the COL_ constants. */
	int[] cols = {};

	public ArrayList<RegView> list = new ArrayList<>();
	public final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return list.size();
		}

		@Override
		public int getColumnCount() {
			return cols.length;
		}

		@Override
		public String getColumnName(int c) {
			return COL_NAMES[cols[c]];
		}

		@Override
		public Class<?> getColumnClass(int c) {
			return cols[c] == COL_VAR ? VariableRef.class : String.class;
		}

		@Override
		public boolean isCellEditable(int r, int c) {
			switch (cols[c]) {
			case COL_VAR:
			case COL_DIGITS:
				return editable;
			case COL_VALUE:
				return writable;
			}
			return false;
		}

		@Override
		public Object getValueAt(int r, int c) {
			RegView rv = list.get(r);
			switch (cols[c]) {
			case COL_ADDR:
				return Integer.toString(startAddress + r);
			case COL_VAR:
				return rv.var;
			case COL_DIGITS:
				return Integer.toString(rv.digits);
			case COL_VALUE:
				return poll.getValueText(ModbusTableView.this, r);
			}
			return null;
		}

		@Override
		public void setValueAt(Object value, int r, int c) {
			RegView rv = list.get(r);
			switch (cols[c]) {
			case COL_VAR:
				VariableRef v = (VariableRef) value;
				if (v == null ? rv.var != null : !v.equals(rv.var)) {
					rv.var = v;
					changed();
				}
				break;
			case COL_DIGITS:
				int d = certa.vics.Utils.StringToIntDef((String) value, -1);
				if (d >= 0 && d <= MAX_DIGITS && d != rv.digits) {
					rv.digits = d;
					changed();
				}
				break;
			case COL_VALUE:
				poll.setValueText(ModbusTableView.this, r, (String) value);
				break;
			}
		}
	};

	final JTable table;
	final JComboBox<VariableRef> cbxVar = new JComboBox<>();

	public final IdeAction addReg = new IdeAction(null, "Добавить", "add_item.png", "Добавить регистр после выделенного", 0, null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			stopEditing();
			int i = table.getSelectionModel().getMaxSelectionIndex() + 1;
			if (i <= 0)
				i = list.size();
			list.add(i, new RegView(null, 0));
			model.fireTableRowsInserted(i, i);
			table.getSelectionModel().setSelectionInterval(i, i);
			table.scrollRectToVisible(table.getCellRect(i, 0, true));
			changed();
		}
	};

	public final IdeAction deleteReg = new IdeAction(null, "Удалить", "delete.png", "Удалить выделенные регистры", 0, null) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean canExec() {
			return table.getSelectedRowCount() > 0;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stopEditing();
			int[] rows = table.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--)
				list.remove(rows[i]);
			model.fireTableDataChanged();
			int i = Math.min(rows[0], list.size() - 1);
			table.getSelectionModel().setSelectionInterval(i, i);
			changed();
		}
	};

	public ModbusTableView(IdeEditor editor, String title, boolean discrete, boolean writable, PollDialog poll, boolean editable) {
		super(new BorderLayout());
		this.editor = editor;
		this.poll = poll;
		this.editable = editable;
		this.discrete = discrete;
		this.writable = writable;
		fbdWritable = !(editor instanceof ModbusSlaveEditor);

		table = new JTable(model);
		table.setSelectionMode(editable ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setFillsViewportHeight(true);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setDefaultRenderer(String.class, new IdeTableCellRenderer(SwingConstants.RIGHT, 6));
		table.setDefaultRenderer(VariableRef.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus, int r, int c) {
				super.getTableCellRendererComponent(t, value, sel, focus, r, c);
				// A variable that no longer fits the table (the request's function changed) shows in
				// red.
				VariableRef v = (VariableRef) value;
				if (!fits(v))
					setForeground(Color.RED);
				else if (!sel)
					setForeground(t.getForeground());
				return this;
			}
		});
		cbxVar.setMaximumRowCount(20);
		cbxVar.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
				// "No variable" gets a full-height row.
				return super.getListCellRendererComponent(l, value == null ? " " : value, index, sel, focus);
			}
		});
		table.setDefaultEditor(VariableRef.class, new DefaultCellEditor(cbxVar));
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				deleteReg.update();
			}
		});
		updateColumns();

		JScrollPane scroll = new JScrollPane(table);
		setBorder(BorderFactory.createTitledBorder(title));
		if (editable) {
			JToolBar tb = IdeUtils.newToolBar();
			tb.add(addReg).setFocusable(false);
			tb.add(deleteReg).setFocusable(false);
			add(tb, BorderLayout.NORTH);
			table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("INSERT"), "addReg");
			table.getActionMap().put("addReg", addReg);
			table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "deleteReg");
			table.getActionMap().put("deleteReg", deleteReg);
		}
		add(scroll, BorderLayout.CENTER);
		addReg.update();
		deleteReg.update();
	}

	/** Whether a variable may be kept in a register of this table (null, "no variable", may). */
	boolean fits(VariableRef v) {
		return fits(v, discrete, writable, fbdWritable);
	}

	/** BOOL for bits, INT or FLOAT for registers; writable where the register writes it. */
	static boolean fits(VariableRef v, boolean discrete, boolean writable, boolean fbdWritable) {
		if (v == null)
			return true;
		if (discrete ? v.type() != 1 : v.type() != 2 && v.type() != 3)
			return false;
		return !writable || (fbdWritable ? v.isWritableInFbd() : v.isWritable());
	}

	/** An edit by the user: the editor is modified and the variables' use changes. */
	void changed() {
		addReg.update();
		deleteReg.update();
		if (editable) {
			editor.markModified();
			editor.updateVarRefs();
		}
	}

	void stopEditing() {
		if (table.isEditing() && !table.getCellEditor().stopCellEditing())
			table.getCellEditor().cancelCellEditing();
	}

	private void updateColumns() {
		int n = 2 + (discrete ? 0 : 1) + (poll != null ? 1 : 0);
		int[] c = new int[n];
		c[0] = COL_ADDR;
		c[1] = COL_VAR;
		if (!discrete)
			c[2] = COL_DIGITS;
		if (poll != null)
			c[n - 1] = COL_VALUE;
		if (java.util.Arrays.equals(c, cols))
			return;
		cols = c;
		model.fireTableStructureChanged();
		for (int i = 0; i < n; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(cols[i] == COL_VAR ? 180 : 60);
	}

	/** Shows (and from now on edits) regs, whose first register is at startAddress. */
	public void setRegList(int startAddress, ArrayList<RegView> regs, boolean discrete, boolean writable, VariablesEditor ved) {
		stopEditing();
		list = regs;
		this.startAddress = startAddress;
		this.discrete = discrete;
		this.writable = writable;
		updateColumns();
		updateVarList(ved);
		model.fireTableDataChanged();
		addReg.update();
		deleteReg.update();
	}

	/** Fills a new list from the program's registers (refs made by ved); three nulls clear it. */
	public void loadRegs(ArrayList<ModbusReg> regs, VariablesEditor ved, Integer startAddress) {
		ArrayList<RegView> l = new ArrayList<>();
		if (regs != null)
			for (ModbusReg r : regs)
				l.add(new RegView(ved.makeRef(r.var), r.digits));
		setRegList(startAddress != null ? startAddress : 0, l, discrete, writable, ved);
	}

	/** The start address or the kind of the registers changed (a request's address or function). */
	public void setStartAddress(int startAddress, boolean discrete, boolean writable, VariablesEditor ved) {
		boolean kind = discrete != this.discrete || writable != this.writable;
		if (!kind && startAddress == this.startAddress)
			return;
		this.startAddress = startAddress;
		if (kind) {
			stopEditing();
			this.discrete = discrete;
			this.writable = writable;
			updateColumns();
			updateVarList(ved);
		}
		if (list.size() > 0)
			model.fireTableRowsUpdated(0, list.size() - 1);
	}

	/** Refills the variables offered in the variable column. */
	public void updateVarList(VariablesEditor ved) {
		stopEditing();
		Vector<VariableRef> v = new Vector<>();
		v.add(null);
		if (ved != null)
			for (VariableRef r : ved.getAllVariables(true, discrete ? 1 : 0))
				if (fits(r))
					v.add(r);
		cbxVar.setModel(new DefaultComboBoxModel<>(v));
		table.repaint();
	}
}

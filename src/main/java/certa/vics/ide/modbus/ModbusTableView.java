package certa.vics.ide.modbus;

import certa.vics.compiler.ModbusReg;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.variables.VariablesEditor;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/** SKELETON: a table of registers. */
public class ModbusTableView extends JPanel {
	private static final long serialVersionUID = 1L;

	public ArrayList<RegView> list = new ArrayList<>();
	public final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;
		@Override public int getRowCount() { return list.size(); }
		@Override public int getColumnCount() { return 3; }
		@Override public Object getValueAt(int r, int c) { return null; }
	};

	public ModbusTableView(IdeEditor editor, String title, boolean discrete, boolean writable, PollDialog poll, boolean editable) {
	}

	public void setRegList(int startAddress, ArrayList<RegView> regs, boolean discrete, boolean writable, VariablesEditor ved) {
		list = regs;
	}

	public void loadRegs(ArrayList<ModbusReg> regs, VariablesEditor ved, Integer startAddress) {
		list = new ArrayList<>();
	}

	public void setStartAddress(int startAddress, boolean discrete, boolean writable, VariablesEditor ved) {
	}

	public void updateVarList(VariablesEditor ved) {
	}
}

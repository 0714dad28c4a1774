package certa.vics.ide.variables;

import certa.vics.compiler.Variable;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;

import org.json.JSONArray;

/** SKELETON: the variables editor (index 0). */
public class VariablesEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	/** A variable from the clipboard, before it is created or mapped. */
	public static class NewVarInfo {
		public Variable parsedName;
		public boolean written, writtenInFbd;
		public int arraySize;
		public String fullName;
		public String comment;

		@Override
		public String toString() {
			return fullName;
		}
	}

	final MainFrame mainFrame;

	public VariablesEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Переменные", true);
		this.mainFrame = mainFrame;
	}

	@Override
	protected ActionsBundle createActions() {
		return new VariablesActions(this);
	}

	public VariableDef getSelectedVariable() {
		return null;
	}

	public VariableDef createVariable(VariableDef sel) {
		return null;
	}

	public void selectVariable(VariableDef vd) {
	}

	public void addVariable(VariableDef vd) {
	}

	public void commitAction(boolean added) {
	}

	public void notifyChanged() {
	}

	public void duplicateVariable(VariableDef vd) {
	}

	public void deleteSelected() {
	}

	public void editProperties(VariableDef vd) {
	}

	public void copyToClipboard(boolean cut) {
	}

	public void pasteFromClipboard() {
	}

	public ArrayList<VariableRef> getAllVariables(boolean arrayItems, int type) {
		return new ArrayList<>();
	}

	public VariableRef makeRef(Variable v) {
		return null;
	}

	public void clearModbusRefs() {
	}

	public void clearFbdRefs() {
	}

	public void clearUiRefs() {
	}

	public JSONArray copyVariables(List<VariableDef> defs) {
		return new JSONArray();
	}

	public Map<String, String> pasteVariables(JSONArray vars, String title) {
		return null;
	}

	public void updateTable() {
	}
}

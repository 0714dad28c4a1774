package certa.vics.ide.variables;

/** SKELETON: the properties dialog of a variable. */
public class VariablePropsDialog {
	public static boolean showDialog(VariableDef vd, int minArraySize, boolean isNew) {
		return false;
	}
}

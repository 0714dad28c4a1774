package certa.vics.ide;

/** SKELETON: name, author and comment of the program. */
public class ProgramInfoDialog {
	public static boolean showDialog(boolean readOnly) {
		return false;
	}
}

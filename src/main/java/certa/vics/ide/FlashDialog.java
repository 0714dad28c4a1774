package certa.vics.ide;

/** SKELETON: writes the program into the controller. */
public class FlashDialog {
	public static void showDialog() {
	}
}

package certa.vics;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers shared by the whole program.
 */
public class Utils {
	private static final Logger log = LoggerFactory.getLogger(Utils.class);

	/** Folder the program was started from. */
	public static String RootDir = System.getProperty("user.dir");

	/** Drops a trailing "." + ext from path, ignoring case. */
	public static String clearFileExt(String path, String ext) {
		String e = "." + ext;
		if (path.length() >= e.length() && path.regionMatches(true, path.length() - e.length(), e, 0, e.length()))
			return path.substring(0, path.length() - e.length());
		return path;
	}

	public static void ProcessException(Throwable e, boolean showMessage) {
		ProcessException(e, null, showMessage);
	}

	/** Logs the exception; with showMessage it is also shown in a message box. */
	public static void ProcessException(Throwable e, String where, boolean showMessage) {
		log.error(where != null ? where : "Error", e);
		if (showMessage)
			JOptionPane.showMessageDialog(null, e.getClass().getSimpleName() + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static boolean strEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static int StringToIntDef(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}

package certa.vics.ide;

import certa.vics.PropertiesFile;
import certa.vics.Utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main {
	public static final String VERSION = "1.0";

	/** The user's settings, kept in ~/.vics-ide.properties. */
	public static PropertiesFile props = new PropertiesFile(new File(System.getProperty("user.home"), ".vics-ide.properties"));

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					Utils.ProcessException(e, false);
				}
				MainFrame frame = new MainFrame();
				frame.setVisible(true);
				if (args.length > 0)
					frame.loadVics(new File(args[0]));
			}
		});
	}

	/**
	 * Places a dialog at the screen point (screenX, screenY) where an owner is given, kept inside
	 * the screen; without an owner it is centred.
	 */
	public static void setDlgLocation(Window dlg, Component owner, int screenX, int screenY) {
		if (owner == null) {
			dlg.setLocationRelativeTo(null);
			return;
		}
		Rectangle scr = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = Math.max(scr.x, Math.min(screenX, scr.x + scr.width - dlg.getWidth()));
		int y = Math.max(scr.y, Math.min(screenY, scr.y + scr.height - dlg.getHeight()));
		dlg.setLocation(x, y);
	}
}

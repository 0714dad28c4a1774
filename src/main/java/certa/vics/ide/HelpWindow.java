/*
 * Shows bundled HTML help in a new, non-modal window for each request. The page is looked up on
 * the class path under /help/<folder>/index.html.
 */
package certa.vics.ide;

import certa.vics.Utils;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/** A window showing the HTML page help/&lt;folder&gt;/index.html of the class path. */
public class HelpWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	final JEditorPane pane = new JEditorPane();

	HelpWindow(String title) {
		super(title);
		pane.setEditable(false);
		add(new JScrollPane(pane));
		setSize(new Dimension(700, 550));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	void showPage(URL url, String anchor) {
		try {
			pane.setPage(url);
			// A null anchor leaves the page at its top.
			if (anchor != null)
				pane.scrollToReference(anchor);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
	}

	public static void showHelp(String folder, String title, String anchor) {
		URL url = HelpWindow.class.getResource("/help/" + folder + "/index.html");
		// A folder without an index page brings up a message naming the title instead of an empty
		// window.
		if (url == null) {
			JOptionPane.showMessageDialog(MainFrame.instance, "Нет справки: " + title, "Справка", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		HelpWindow w = new HelpWindow(title);
		w.setLocationRelativeTo(MainFrame.instance);
		w.showPage(url, anchor);
		w.setVisible(true);
	}
}

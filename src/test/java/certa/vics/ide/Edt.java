package certa.vics.ide;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Runs a test's steps on the Swing thread and hands back their result or their exception. */
public class Edt {
	public interface Step {
		void run() throws Exception;
	}

	public static <T> T call(Callable<T> c) throws Exception {
		Object[] res = {null};
		Exception[] err = {null};
		SwingUtilities.invokeAndWait(() -> {
			try {
				res[0] = c.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked")
		T t = (T) res[0];
		return t;
	}

	public static void run(Step s) throws Exception {
		call(() -> {
			s.run();
			return null;
		});
	}

	/** Runs step on the modal dialog of the class once it shows (the action blocks until it closes). */
	public static <T extends Window> void whenShown(Class<T> cls, Consumer<T> step) {
		Timer t = new Timer(50, null);
		t.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing()) {
					t.stop();
					try {
						step.accept(cls.cast(w));
					} finally {
						if (w.isShowing())
							w.setVisible(false);
					}
					return;
				}
		});
		t.start();
	}

	/** Answers the next option pane (a question or a message) with option. */
	public static void answer(int option) {
		whenShown(JDialog.class, d -> ((JOptionPane) d.getContentPane().getComponent(0)).setValue(option));
	}
}

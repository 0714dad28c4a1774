package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;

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

	/** Waits (at most 15 s) until the condition, checked on the Swing thread, holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!call(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/**
	 * Runs step on the modal dialog of the class once it shows (the action blocks until it closes);
	 * the timer still runs while no such dialog has shown.
	 */
	public static <T extends Window> Timer whenShown(Class<T> cls, Consumer<T> step) {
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
		return t;
	}

	/** Answers the next option pane (a question or a message) with option. */
	public static Timer answer(int option) {
		return whenShown(JDialog.class, d -> ((JOptionPane) d.getContentPane().getComponent(0)).setValue(option));
	}
}

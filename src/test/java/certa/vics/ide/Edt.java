package certa.vics.ide;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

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
}

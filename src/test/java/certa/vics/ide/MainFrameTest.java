/*
 * Drives the main window on the Swing thread through Edt. It checks the menu bar and editor list
 * of a fresh frame, the zoom actions on an FBD page and in a code editor, and the help and About
 * actions. zoomSteps applies a fixed sequence of zoom actions and samples a measure after each
 * step, so one helper checks both editors against their own limits.
 */
package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.ide.fbd.FbdEditor;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {

	@Test
	void frameShowsWithItsMenusAndEditors() throws Exception {
		Edt.run(() -> {
			MainFrame f = new MainFrame();
			f.setVisible(true);
			assertTrue(f.isShowing());
			JMenuBar mb = f.getJMenuBar();
			List<String> menus = new ArrayList<>();
			for (int i = 0; i < mb.getMenuCount(); i++)
				menus.add(mb.getMenu(i).getText());
			assertEquals(List.of("Файл", "Правка", "Вид", "Контроллер", "Справка"), menus);
			assertEquals(7, f.editors.size());
			// The first File item is a submenu; its popup's sub elements are the seven items it
			// holds.
			assertEquals(7, mb.getMenu(0).getItem(0).getSubElements()[0].getSubElements().length);
			// The action is called directly, with no menu click, and makes the editor at index 5
			// the active one.
			f.actions.setModbus.actionPerformed(null);
			assertEquals(5, f.getActiveEditorIndex());
			f.setVisible(false);
		});
	}

	/** View ▸ Увеличить, Увеличить to the limit, Уменьшить to the limit, Увеличить, 100%: what measure gives after each. */
	static float[] zoomSteps(MainFrame f, Callable<Float> measure) throws Exception {
		// Each pair is {zoom-ins, zoom-outs}, and {0, 0} means a reset to 100% instead. Thirty ins
		// and forty outs are more than either range needs, so the second and third samples land on
		// the upper and lower limits.
		int[][] steps = {{1, 0}, {30, 0}, {0, 40}, {1, 0}, {0, 0}};
		float[] res = new float[steps.length];
		for (int i = 0; i < steps.length; i++) {
			int[] s = steps[i];
			// Each step and its measurement run in one Swing call, so the sample sees the result
			// of that step's actions.
			res[i] = Edt.call(() -> {
				for (int k = 0; k < s[0]; k++)
					f.actions.zoomIn.actionPerformed(null);
				for (int k = 0; k < s[1]; k++)
					f.actions.zoomOut.actionPerformed(null);
				if (s[0] + s[1] == 0)
					f.actions.zoomReset.actionPerformed(null);
				return measure.call();
			});
		}
		return res;
	}

	/** The FBD page (a grid cell of 20 px at 100%, 30..300%) and the code font (13 pt at 100%, 50..400%). */
	@Test
	void zoomScalesTheDiagramAndTheCodeWithinLimits(@TempDir Path dir) throws Exception {
		MainFrame f = Edt.call(() -> TestSteps.frameWithNewProgram("mentor30.devprops"));
		FbdEditor fbd = (FbdEditor) f.editors.get(2);
		// The page is 60 cells wide, so width / 60 is the cell size. One zoom-in gives 22 px
		// (110%), the upper limit 60 px (300%), the lower limit 6 px (30%), one zoom-in from there
		// 8 px (40%), and the reset 20 px.
		assertArrayEquals(new float[] {22 * 60, 60 * 60, 6 * 60, 8 * 60, 20 * 60},
				zoomSteps(f, () -> (float) fbd.getCurrentPage().getPreferredSize().width));

		File code = dir.resolve("c.vics").toFile();
		// A file with a code key and no fbd key opens in the code editor, which then becomes the
		// active one.
		Files.writeString(code.toPath(), "{\"version\":600,\"device\":\"simplex101.devprops\",\"code\":\"\"}");
		Edt.run(() -> f.loadVics(code));
		CodeEditor ce = (CodeEditor) f.getActiveEditor();
		// The font follows the same 10% steps over its own range: 14.3 pt at 110%, 52 at 400%, 6.5
		// at 50%, 7.8 at 60%, then 13 again.
		assertArrayEquals(new float[] {13 * 1.1f, 13 * 4f, 13 * 0.5f, 13 * 0.6f, 13}, zoomSteps(f, () -> ce.text.getFont().getSize2D()), 0.001f);
	}

	/** Справка ▸ MODBUS, Переменные, Запись программы, a terminal description, the device info button: each its page; О программе. */
	@Test
	void helpWindowsShowTheirPagesAndAboutOpens() throws Exception {
		MainFrame f = Edt.call(() -> TestSteps.frameWithNewProgram("simplex301.devprops"));
		MainActions a = f.actions;
		Object[][] pages = {{a.modbusHelp, "Карта регистров контроллера"}, {a.varsHelp, "Системные переменные"},
			{a.flashHelp, "Запись программы в контроллер"}, {a.deviceDescr.get(1), "Контроллер Mentor 30"}, {a.deviceInfo, "Контроллер Simplex 301"}};
		for (Object[] p : pages) {
			// Windows already open before the action are left out, so only a help window that this
			// action newly shows is checked.
			List<Window> before = List.of(Window.getWindows());
			// The action is queued rather than run and waited for. The poll below succeeds only
			// once a new help window shows and its text holds the expected heading.
			SwingUtilities.invokeLater(() -> ((Action) p[0]).actionPerformed(null));
			// The one-element array lets the lambda pass the found window out.
			HelpWindow[] w = {null};
			Edt.waitFor(p[1].toString(), () -> {
				for (Window x : Window.getWindows())
					if (x instanceof HelpWindow && x.isShowing() && !before.contains(x)) {
						w[0] = (HelpWindow) x;
						Document doc = w[0].pane.getDocument();
						return doc.getText(0, doc.getLength()).contains((String) p[1]);
					}
				return false;
			});
			Edt.run(w[0]::dispose);
		}

		String[] about = {null};
		// The timer is set up before the action because About is a modal dialog. The action
		// returns only after the timer's step has read the title and hidden the dialog.
		Edt.whenShown(AboutDialog.class, d -> about[0] = d.getTitle());
		Edt.run(() -> a.about.actionPerformed(null));
		assertEquals("О программе", about[0]);
	}
}

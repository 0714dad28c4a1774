package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ControllerStandIn;

class FlashTest {
	@TempDir
	Path dir;

	/** Controller ▸ Записать...: the dialog shows, Записать runs to its end; the dialog is left open. */
	static FlashDialog flash(MainFrame f) throws Exception {
		SwingUtilities.invokeLater(() -> f.actions.flash.actionPerformed(null));
		Edt.waitFor("the flash dialog", () -> FlashDialog.dialog != null && FlashDialog.dialog.isVisible());
		FlashDialog d = FlashDialog.dialog;
		Edt.run(() -> d.btnWrite.doClick());
		Edt.waitFor("the write to end", () -> d.worker == null);
		return d;
	}

	/** The stand-in stores the image the compiler makes. */
	@Test
	void flashesTheProgramIntoTheController() throws Exception {
		File image = dir.resolve("flashed.bin").toFile();
		// an And with a free input reads the hidden null variable, read-only in the image
		File src = dir.resolve("p.vics-fbd").toFile(), bin = dir.resolve("a.vics-bin").toFile();
		Files.writeString(src.toPath(), "{\"version\":600,\"device\":\"mentor30.devprops\",\"fbd\":{\"pages\":[{\"name\":\"Лист 1\","
				+ "\"blocks\":[{\"type\":\"FbdVariable\",\"var\":\"DI1\",\"x\":0,\"y\":2},{\"type\":\"And\",\"x\":3,\"y\":2}],"
				+ "\"links\":[{\"from\":[0,0],\"to\":[1,0]}]}]}}");
		try (ControllerStandIn standIn = TestSteps.startController(image)) {
			MainFrame f = Edt.call(() -> {
				MainFrame frame = new MainFrame();
				frame.loadVics(src);
				assertTrue(frame.saveVics(src, false) && frame.saveVicsBin(bin));
				frame.loadVics(src); // flashed as opened, without a compile of the diagram
				return frame;
			});
			FlashDialog d = flash(f);
			assertTrue(Edt.call(() -> d.lblResult.getText()).startsWith("Программа записана"), d.lblResult.getText());
			assertEquals(100, d.progress.getValue());
			assertArrayEquals(Files.readAllBytes(bin.toPath()), Files.readAllBytes(image.toPath()));
			assertEquals(0, standIn.get("hr", FlashDialog.COMMIT_REG));
			Edt.run(d::close);
		}
	}

	/** A controller that takes the connection but never answers: the dialog reports an error, not a hang, and can close. */
	@Test
	void silentControllerGivesAnError() throws Exception {
		List<Socket> accepted = new ArrayList<>(); // kept open, never answered
		try (ServerSocket silent = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try {
					while (true)
						accepted.add(silent.accept());
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			TestSteps.connectTo(silent.getLocalPort());
			MainFrame f = Edt.call(() -> TestSteps.frameWithNewProgram("mentor30.devprops"));
			FlashDialog d = flash(f);
			assertTrue(Edt.call(() -> d.lblResult.getText()).startsWith("Ошибка"), d.lblResult.getText());
			assertNotEquals(100, d.progress.getValue());
			assertTrue(d.btnClose.isEnabled() && d.btnWrite.isEnabled());
			Edt.run(d::close);
			assertFalse(d.isVisible());
		}
	}
}

package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.*;

import certa.modbus.client.TcpTransport;
import certa.vics.PropertiesFile;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.ControllerStandIn;

class FlashTest {

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Controller ▸ Записать...: the stand-in stores the image the compiler makes. */
	@Test
	void flashesTheProgramIntoTheController() throws Exception {
		int port = freePort();
		File dir = Files.createTempDirectory("vics-flash").toFile();
		File image = new File(dir, "flashed.bin");
		Main.props = new PropertiesFile(new File(dir, "props"));
		Main.props.saveString("comm.kind", "1");
		Main.props.saveString("comm.host", "127.0.0.1");
		Main.props.saveString("comm.tcpPort", Integer.toString(port));
		Main.props.saveString("comm.id", "1");

		// an And with a free input reads the hidden null variable, read-only in the image
		File src = new File(dir, "p.vics-fbd"), bin = new File(dir, "a.vics-bin");
		Files.writeString(src.toPath(), "{\"version\":600,\"device\":\"mentor30.devprops\",\"fbd\":{\"pages\":[{\"name\":\"Лист 1\","
				+ "\"blocks\":[{\"type\":\"FbdVariable\",\"var\":\"DI1\",\"x\":0,\"y\":2},{\"type\":\"And\",\"x\":3,\"y\":2}],"
				+ "\"links\":[{\"from\":[0,0],\"to\":[1,0]}]}]}}");
		try (ControllerStandIn standIn = ControllerStandIn.start(port, 0, image)) {
			MainFrame f = Edt.call(() -> {
				MainFrame frame = new MainFrame();
				frame.loadVics(src);
				assertTrue(frame.saveVics(src, false) && frame.saveVicsBin(bin));
				frame.loadVics(src); // flashed as opened, without a compile of the diagram
				return frame;
			});
			SwingUtilities.invokeLater(() -> f.actions.flash.actionPerformed(null));
			long end = System.currentTimeMillis() + 20000;
			while (!Edt.call(() -> FlashDialog.dialog != null && FlashDialog.dialog.isVisible())) {
				assertTrue(System.currentTimeMillis() < end, "no flash dialog");
				Thread.sleep(50);
			}
			FlashDialog d = FlashDialog.dialog;
			Edt.call(() -> {
				d.btnWrite.doClick();
				return null;
			});
			while (Edt.call(() -> d.worker != null)) {
				assertTrue(System.currentTimeMillis() < end, "writing did not end");
				Thread.sleep(50);
			}
			assertTrue(Edt.call(() -> d.lblResult.getText()).startsWith("Программа записана"), d.lblResult.getText());
			assertEquals(100, d.progress.getValue());
			assertArrayEquals(Files.readAllBytes(bin.toPath()), Files.readAllBytes(image.toPath()));
			assertEquals(0, standIn.get("hr", FlashDialog.COMMIT_REG));
			Edt.call(() -> {
				d.close();
				return null;
			});
		}
	}

	/** A controller that takes the connection but never answers: an error, not a hang. */
	@Test
	void silentControllerGivesAnError() throws Exception {
		List<Socket> accepted = new ArrayList<>();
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
			TcpTransport transport = new TcpTransport("127.0.0.1", silent.getLocalPort(), null, 0, 5000, 1000, 20, true);
			Exception e = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(Exception.class, () -> FlashDialog.writeImage(transport, 1, new byte[301], p -> { })));
			assertTrue(e.getMessage().contains("нет ответа"), e.getMessage());
		}
		int port = freePort();
		TcpTransport none = new TcpTransport("127.0.0.1", port, null, 0, 5000, 1000, 20, true);
		Exception e = assertThrows(Exception.class, () -> FlashDialog.writeImage(none, 1, new byte[2], p -> { }));
		assertTrue(e.getMessage().startsWith("Нет связи с 127.0.0.1:" + port), e.getMessage());
	}
}

package certa.vics.ide.modbus;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.PropertiesFile;
import certa.vics.ide.Edt;
import certa.vics.ide.Main;
import certa.vics.ide.MainFrame;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.ControllerStandIn;

class ModbusPollTest {

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!Edt.call(c)) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Connect MODBUS as the user does it: settings, Connect, values read, a holding register written. */
	@Test
	void pollsAndWritesThroughConnectDialog() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File props = Files.createTempFile("vics-poll", ".properties").toFile();
		props.deleteOnExit();
		Main.props = new PropertiesFile(props);
		Main.props.saveString("comm.kind", "1");
		Main.props.saveString("comm.host", "127.0.0.1");
		Main.props.saveString("comm.tcpPort", Integer.toString(port));
		Main.props.saveString("comm.id", "1");

		try (ControllerStandIn standIn = ControllerStandIn.start(port, 0, null)) {
			standIn.set("hr", 0, 215);
			standIn.set("hr", 1, 65535);
			ModbusSlaveEditor editor = Edt.call(() -> {
				MainFrame f = new MainFrame();
				f.createNewProgram("mentor30.devprops");
				ModbusSlaveEditor ed = f.getModbusEditor();
				ArrayList<RegView> hr = ed.tables[3].list;
				hr.add(new RegView(f.getVarsEditor().makeRef(f.program.findVariable("AO1")), 1));
				hr.add(new RegView(f.getVarsEditor().makeRef(f.program.findVariable("Hour")), 0));
				return ed;
			});

			SwingUtilities.invokeLater(() -> ConnectDialog.showDialog(editor));
			waitFor("the connect dialog", () -> {
				for (Window w : Window.getWindows())
					if (w instanceof ConnectDialog && w.isVisible())
						return true;
				return false;
			});
			Edt.call(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof ConnectDialog && w.isVisible()) {
						assertTrue(((ConnectDialog) w).btnStart.isEnabled());
						((ConnectDialog) w).btnStart.doClick();
					}
				PollDialog.dialog.tabs.setSelectedIndex(3);
				return null;
			});
			PollDialog d = PollDialog.dialog;
			waitFor("values", () -> d.getValueText(d.hregs, 0).equals("21.5"));
			assertEquals("-1", Edt.call(() -> d.getValueText(d.hregs, 1)));
			waitFor("the status", () -> d.lblStatus.getText().startsWith("Подключено"));

			Edt.call(() -> {
				d.setValueText(d.hregs, 1, "1234");
				return null;
			});
			waitFor("the written value", () -> d.getValueText(d.hregs, 1).equals("1234"));
			assertEquals(1234, standIn.get("hr", 1));

			// Requests the controller refuses (another device id): counted, values invalid, still polling.
			int errors = d.connection.errorsCount;
			d.connection.id = 2;
			waitFor("errors", () -> d.connection.errorsCount > errors + 1 && d.getValueText(d.hregs, 0).equals("?"));
			assertTrue(Edt.call(() -> d.lblStatus.getText()).startsWith("Подключено"));
			assertFalse(d.connection.isDone());

			Edt.call(() -> {
				d.close();
				return null;
			});
			assertNull(PollDialog.dialog);
			waitFor("the connection to stop", () -> d.connection.isDone());
		}
	}

	@Test
	void decodingRules() {
		// FLOAT scaled by 10^digits, INT signed, BOOL 0/1; typed text back to the register.
		assertEquals("21.5", PollDialog.valueText(3, 1, 215));
		assertEquals("-0.05", PollDialog.valueText(3, 2, -5));
		assertEquals("-1", PollDialog.valueText(2, 0, -1));
		assertEquals("1", PollDialog.valueText(1, 0, 7));
		assertEquals(215, PollDialog.parseValue(3, 1, "21,5"));
		assertEquals(-5, PollDialog.parseValue(3, 2, "-0.05"));
		assertNull(PollDialog.parseValue(2, 0, "1.5"));
		assertNull(PollDialog.parseValue(1, 0, "2"));
		assertNull(PollDialog.parseValue(3, 1, "9999"));

		// Archive entry: time high/low as unix seconds, alarm code; time 0 is empty.
		Register[] archive = new Register[768];
		for (int i = 0; i < archive.length; i++) {
			archive[i] = new Register();
			archive[i].valid = true;
		}
		long t = LocalDateTime.of(2024, 3, 5, 14, 7, 9).atZone(ZoneId.systemDefault()).toEpochSecond();
		archive[3].value = (short) (t >>> 16);
		archive[4].value = (short) t;
		archive[5].value = 17;
		assertArrayEquals(new String[] {"05.03.24 14:07:09", "17"}, PollDialog.archiveEntry(archive, 1));
		assertArrayEquals(new String[2], PollDialog.archiveEntry(archive, 0));
		archive[6].valid = false;
		assertArrayEquals(new String[] {"?", "?"}, PollDialog.archiveEntry(archive, 2));

		// Schedule event: hour, minute, value high/low (FLOAT as IEEE-754 bits); hour > 23 is empty.
		assertEquals(4 + (2 * 8 + 3) * 4, PollDialog.eventIndex(2, 3));
		int bits = Float.floatToIntBits(21.5f);
		assertEquals("07:30 21.5", PollDialog.eventText(3, 7, 30, (short) (bits >>> 16), (short) bits));
		assertEquals("23:05 -2", PollDialog.eventText(2, 23, 5, -1, -2));
		assertNull(PollDialog.eventText(3, 255, 0, 0, 0));
		assertNull(PollDialog.eventText(2, -1, 0, 0, 0));
		assertArrayEquals(new int[] {7, 30, bits >>> 16, bits & 0xFFFF}, PollDialog.parseEvent(3, "7:30 21,5"));
		assertArrayEquals(new int[] {23, 5, 0xFFFF, 0xFFFE}, PollDialog.parseEvent(2, "23:05 -2"));
		assertArrayEquals(new int[] {255, 0, 0, 0}, PollDialog.parseEvent(2, " "));
		assertNull(PollDialog.parseEvent(2, "24:00 1"));
		assertNull(PollDialog.parseEvent(1, "08:00 5"));
	}
}

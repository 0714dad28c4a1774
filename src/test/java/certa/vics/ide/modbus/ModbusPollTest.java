/*
 * Runs the Modbus poll dialog against a ControllerStandIn on a local port. connect answers the
 * modal connection dialog with a timer and returns the poll dialog the action leaves open; close
 * shuts it and waits for the connection to end. The tests set registers in the ControllerStandIn,
 * wait on the Swing thread for the tables to show them, write through a table and read the result
 * back from the ControllerStandIn.
 */
package certa.vics.ide.modbus;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import standin.ControllerStandIn;

class ModbusPollTest {

	/** Controller ▸ Опрос MODBUS, Подключиться with the saved settings: the poll window of the frame's program. */
	static PollDialog connect(MainFrame f) throws Exception {
		// Set before the action because the connection dialog is modal; the action returns only
		// after Start is clicked and the dialog hidden.
		Edt.whenShown(ConnectDialog.class, d -> {
			assertTrue(d.btnStart.isEnabled());
			d.btnStart.doClick();
		});
		Edt.run(() -> f.actions.connectModbus.actionPerformed(null));
		// The poll dialog is reached through its static field, which is set while the dialog is
		// open.
		assertNotNull(PollDialog.dialog);
		return PollDialog.dialog;
	}

	static void close(PollDialog d) throws Exception {
		Edt.run(d::close);
		// Closing clears the static field, but the connection ends later, so the test polls until
		// it is done.
		assertNull(PollDialog.dialog);
		Edt.waitFor("the connection to stop", () -> d.connection.isDone());
	}

	/** The profile's holding registers: values read, a value written, refused requests counted. */
	@Test
	void pollsAndWritesThroughConnectDialog() throws Exception {
		try (ControllerStandIn standIn = TestSteps.startController(null)) {
			// Registers 0 and 1 hold 215 and 65535, which the table shows below as 21.5 and -1.
			standIn.set("hr", 0, 215);
			standIn.set("hr", 1, 65535);
			MainFrame f = Edt.call(() -> {
				MainFrame frame = TestSteps.frameWithNewProgram("mentor30.devprops");
				// Two views are added to the holding register table; the write below shows that
				// row 1 maps to register 1.
				ArrayList<RegView> hr = frame.getModbusEditor().tables[3].list;
				hr.add(new RegView(frame.getVarsEditor().makeRef(frame.program.findVariable("AO1")), 1));
				hr.add(new RegView(frame.getVarsEditor().makeRef(frame.program.findVariable("Hour")), 0));
				return frame;
			});
			PollDialog d = connect(f);
			Edt.run(() -> d.tabs.setSelectedIndex(3));
			// Polling runs apart from the test, so each value is waited for rather than read once.
			Edt.waitFor("values", () -> d.getValueText(d.hregs, 0).equals("21.5"));
			assertEquals("-1", Edt.call(() -> d.getValueText(d.hregs, 1)));
			Edt.waitFor("the status", () -> d.lblStatus.getText().startsWith("Подключено"));

			// A value typed into row 1 is written out; the poll then shows it back, and register 1
			// holds 1234.
			Edt.run(() -> d.setValueText(d.hregs, 1, "1234"));
			Edt.waitFor("the written value", () -> d.getValueText(d.hregs, 1).equals("1234"));
			assertEquals(1234, standIn.get("hr", 1));

			// Requests the controller refuses (another device id): counted, values invalid, still polling.
			int errors = d.connection.errorsCount;
			// connectTo saved id 1, so from now on the requests carry a different id.
			d.connection.id = 2;
			// More than one new error and an invalid "?" value, with the status unchanged, show
			// that polling goes on.
			Edt.waitFor("errors", () -> d.connection.errorsCount > errors + 1 && d.getValueText(d.hregs, 0).equals("?"));
			assertTrue(Edt.call(() -> d.lblStatus.getText()).startsWith("Подключено"));
			assertFalse(d.connection.isDone());
			close(d);
		}
	}

	/** Schedule 2 (FLOAT) and the archive as the controller holds them; one event typed in is written. */
	@Test
	void readsAScheduleAndTheArchiveAndWritesAnEvent() throws Exception {
		// 1000 + 260 = 1260: by the layout given, each schedule is 4 header registers plus 8 × 8 ×
		// 4 = 256 event registers.
		int schedule = 1000 + 260; // schedule 2: type, 3 unused, 8 days × 8 events × (hour, minute, value high, low)
		// The float goes into two 16-bit registers, high word first.
		int bits = Float.floatToIntBits(21.5f);
		long time = LocalDateTime.of(2024, 3, 5, 14, 7, 9).atZone(ZoneId.systemDefault()).toEpochSecond();
		try (ControllerStandIn standIn = TestSteps.startController(null)) {
			standIn.set("hr", schedule, 3);
			// Monday's first event is 07:30 with 21.5, in the four registers after the header.
			int[] monday = {7, 30, bits >>> 16, bits & 0xFFFF};
			for (int k = 0; k < 4; k++)
				standIn.set("hr", schedule + 4 + k, monday[k]);
			// Each entry takes 3 registers, so entry 2 starts at 16000 + 3.
			int[] second = {(int) (time >>> 16), (int) (time & 0xFFFF), 17}; // archive entry 2 of 256 × (time high, low, alarm)
			for (int k = 0; k < 3; k++)
				standIn.set("ir", 16000 + 3 + k, second[k]);
			MainFrame f = Edt.call(() -> TestSteps.frameWithNewProgram("mentor30.devprops"));
			PollDialog d = connect(f);
			Edt.run(() -> {
				d.spnSchedule.setValue(2);
				d.tabs.setSelectedIndex(PollDialog.TAB_SCHEDULE);
			});
			Edt.waitFor("the schedule", () -> "07:30 21.5".equals(d.tblSchedule.getValueAt(0, 1)) && d.lblScheduleType.getText().equals("Тип: FLOAT"));
			// Monday's second event wasn't set here and shows no value.
			assertNull(Edt.call(() -> d.tblSchedule.getValueAt(0, 2)));

			// Row 2 is Wednesday and column 5 is its event 5. A decimal comma is accepted and
			// shown back with a point.
			Edt.run(() -> d.tblSchedule.setValueAt("08:15 -2,5", 2, 5)); // Wednesday, event 5
			Edt.waitFor("the written event", () -> "08:15 -2.5".equals(d.tblSchedule.getValueAt(2, 5)));
			// Event 5 of day row 2 is event index 4, so it sits at 1260 + 4 + (2 × 8 + 4) × 4 =
			// 1344.
			int event = schedule + 4 + (2 * 8 + 4) * 4, written = Float.floatToIntBits(-2.5f);
			assertArrayEquals(new int[] {8, 15, written >>> 16, written & 0xFFFF},
					new int[] {standIn.get("hr", event), standIn.get("hr", event + 1), standIn.get("hr", event + 2), standIn.get("hr", event + 3)});

			Edt.run(() -> d.tabs.setSelectedIndex(PollDialog.TAB_ARCHIVE));
			Edt.waitFor("the archive", () -> "17".equals(d.archive.table.getValueAt(1, 2)));
			// The time is shown in the system time zone, the same zone used to build it above.
			assertEquals("05.03.24 14:07:09", Edt.call(() -> d.archive.table.getValueAt(1, 1)));
			// Entry 1 wasn't set, so row 0 shows no time.
			assertNull(Edt.call(() -> d.archive.table.getValueAt(0, 1)));
			close(d);
		}
	}
}

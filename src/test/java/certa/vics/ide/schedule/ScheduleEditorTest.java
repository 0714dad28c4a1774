/*
 * Tests the schedule editor by entering a schedule and its events through its fields and buttons.
 * The tests check the error messages, a save and reload through a file, and the bytes written into
 * the compiled SCHD section. The frame and editor are kept in fields set by onEdt so the helpers
 * can reach them, and all steps run on the event thread.
 */
package certa.vics.ide.schedule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import certa.vics.compiler.Program;
import certa.vics.compiler.ProgramRulesTest;
import certa.vics.compiler.Schedule;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;


import org.junit.jupiter.api.Test;

class ScheduleEditorTest {

	MainFrame f;
	ScheduleEditor ed;

	void onEdt(Edt.Step body) throws Exception {
		Edt.run(() -> {
			f = TestSteps.frameWithNewProgram("mentor30.devprops");
			// Opening schedules through their action makes the schedule editor the active one,
			// which is then cast.
			f.actions.setSchedule.actionPerformed(null);
			ed = (ScheduleEditor) f.getActiveEditor();
			body.run();
		});
	}

	void addSchedule(int number, String type) {
		ed.cmbxNumber.setSelectedItem(number);
		ed.btnAdd.doClick();
		ed.cmbxType.setSelectedItem(type);
	}

	/**
	 * day is the tab index, 0 being Monday in makeSchedule; hour, minute and value are typed as
	 * text.
	 */
	void addEvent(int day, String h, String m, String v) {
		ed.tabs.setSelectedIndex(day);
		ed.txtHour.setText(h);
		ed.txtMinute.setText(m);
		ed.txtValue.setText(v);
		ed.btnAddEvent.doClick();
	}

	/** Schedule 3 FLOAT, Monday 07:30 = 21.5 and 22:00 = 18, a minute 75 refused. */
	void makeSchedule() {
		addSchedule(3, "FLOAT");
		// Events are entered out of order and with a decimal comma: assertSchedule expects 7:30
		// before 22:00 and 21,5 read as 21.5.
		addEvent(0, "22", "0", "18");
		addEvent(0, "7", "30", "21,5");
		assertFalse(ed.lblError.isVisible());
		// Minute 75 shows the range error and adds nothing, so Monday keeps its two events.
		addEvent(0, "7", "75", "20");
		assertTrue(ed.lblError.isVisible());
		assertEquals("Минута: от 0 до 59", ed.lblError.getText());
	}

	static void assertSchedule(Program p) {
		assertEquals(1, p.schedules.size());
		Schedule s = p.schedules.get(0);
		assertEquals(3, s.number);
		assertEquals(3, s.type);
		// The check joins hour:minute=value for each event, so 22:00 reads 22:0 and the value 18
		// reads 18.0.
		assertEquals(2, s.events[0].size());
		assertEquals("7:30=21.5 22:0=18.0", s.events[0].get(0).hour + ":" + s.events[0].get(0).minute + "=" + s.events[0].get(0).value
				+ " " + s.events[0].get(1).hour + ":" + s.events[0].get(1).minute + "=" + s.events[0].get(1).value);
		for (int d = 1; d < Schedule.DAYS; d++)
			assertTrue(s.events[d].isEmpty());
	}

	@Test
	void scheduleSavedReopenedAndCompiled() throws Exception {
		File file = File.createTempFile("schedule", ".vics-fbd");
		file.deleteOnExit();
		onEdt(() -> {
			makeSchedule();
			assertTrue(f.isModified());
			assertTrue(f.saveVics(file, false));
			f.createNewProgram("mentor30.devprops");
			f.loadVics(file);
			assertSchedule(f.program);
			assertEquals("21.5", ed.tables[0].getValueAt(0, 2));

			// SCHD: count, number, type, then per day the count and (hour, minute, f32 value) each
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(ProgramRulesTest.sections(f.program.compile(), f.program).get("SCHD")));
			// 1 schedule, number 3, type 3, 2 Monday events, then 7 and 30 followed by 21.5 as a
			// big-endian float from readFloat.
			assertArrayEquals(new byte[] {1, 3, 3, 2, 7, 30}, in.readNBytes(6));
			assertEquals(21.5f, in.readFloat());
			assertArrayEquals(new byte[] {22, 0}, in.readNBytes(2));
			assertEquals(18f, in.readFloat());
			// Everything after Monday's events must be zero bytes, seven of them.
			assertArrayEquals(new byte[7], in.readAllBytes());
		});
	}

	@Test
	void ninthEventOfADayAndSecondUseOfANumberRefused() throws Exception {
		onEdt(() -> {
			addSchedule(5, "INT");
			// Fills tab 6 with MAX_EVENTS events at hours 0, 1, 2 and so on; one more is refused
			// and the count stays at MAX_EVENTS.
			for (int i = 0; i < Schedule.MAX_EVENTS; i++)
				addEvent(6, Integer.toString(i), "0", Integer.toString(i * 10));
			assertFalse(ed.lblError.isVisible());
			addEvent(6, "20", "0", "1");
			assertTrue(ed.lblError.isVisible());
			assertEquals(Schedule.MAX_EVENTS, f.program.schedules.get(0).events[6].size());

			// Adding number 5 again shows the duplicate message and leaves one schedule.
			addSchedule(5, "INT");
			assertTrue(ed.lblError.isVisible());
			assertEquals("Расписание 5 уже есть", ed.lblError.getText());
			assertEquals(1, f.program.schedules.size());
		});
	}
}

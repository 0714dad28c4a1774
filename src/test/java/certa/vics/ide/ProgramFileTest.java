/*
 * Covers the file workflow of one MainFrame shared by the tests: a new program per device, saving
 * and reopening, the warning for files below version 600, the program info dialog, and export of
 * code and FBD programs to .vics-bin. Dialogs are answered by timers from Edt that are started
 * before the action that opens them. The binary's CODE section is split out with
 * ProgramRulesTest.sections and read with DataInputStream.
 */
package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.compiler.Program;
import certa.vics.compiler.ProgramRulesTest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramFileTest {
	/**
	 * Made once in frame() and reused by every test, so each test first creates or loads the
	 * program it needs.
	 */
	static MainFrame f;
	@TempDir
	Path dir;

	@BeforeAll
	static void frame() throws Exception {
		Edt.run(() -> f = new MainFrame());
	}

	@Test
	void newProgramForEachDevice() throws Exception {
		for (Action a : f.actions.deviceCreate) {
			Edt.run(() -> a.actionPerformed(null));
			// Each action's name is the device name of the program it creates.
			assertEquals(a.getValue(Action.NAME), f.program.device.Name);
			assertTrue(f.isFbdMode());
			assertNull(f.getCurrentFile());
			assertTrue(f.getTitle().contains(f.program.device.Name), f.getTitle());
		}
		assertEquals(7, f.actions.deviceCreate.size());
	}

	@Test
	void saveThenOpenGivesTheSameProgram() throws Exception {
		File file = dir.resolve("p.vics-fbd").toFile();
		Edt.run(() -> {
			f.createNewProgram("mentor30.devprops");
			f.program.name = "Котельная";
			f.program.author = "Иванов";
			assertTrue(f.saveVics(file, false));
			f.program.comment = "после первой записи";
			// The field is set directly, so the frame is told of the change by hand.
			f.markModified();
			f.actions.save.actionPerformed(null); // to the current file, without a dialog
		});
		assertFalse(f.isModified());
		JSONObject saved = new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8));
		assertEquals("после первой записи", saved.getString("comment"));
		// Another device's program replaces it, so the load below must bring back every field from
		// the file.
		Edt.run(() -> f.createNewProgram("atom21.devprops"));
		Edt.run(() -> f.loadVics(file));
		assertEquals(file, f.getCurrentFile());
		assertFalse(f.isModified());
		assertEquals("Mentor 30", f.program.device.Name);
		JSONObject again = new JSONObject();
		// A final holder carries the result out of the Swing call. similar compares content, not
		// key order.
		Edt.run(() -> again.put("p", f.makeJson()));
		assertTrue(saved.similar(again.get("p")), again.toString());
	}

	/** Save of a file from an old version (below 600) asks first: «Нет» leaves the file, «Да» writes version 600, then no more questions. */
	@Test
	void saveOfAnOldFileWarnsUntilItIsWritten() throws Exception {
		File file = dir.resolve("old.vics-fbd").toFile();
		// Version 500 is below 600, so a save of this file asks first.
		String old = "{\"version\":500,\"device\":\"atom21.devprops\",\"name\":\"Старая\",\"fbd\":{\"pages\":[]}}";
		Files.writeString(file.toPath(), old);
		Edt.run(() -> {
			f.loadVics(file);
			f.program.name = "Новая";
			f.markModified();
		});
		// Started before the save because the question is modal; the save action waits inside it
		// until the timer answers.
		Edt.answer(JOptionPane.NO_OPTION);
		Edt.run(() -> f.actions.save.actionPerformed(null));
		// «Нет» leaves the bytes as they were written and the program still modified.
		assertEquals(old, Files.readString(file.toPath()));
		assertTrue(f.isModified());
		Edt.answer(JOptionPane.YES_OPTION);
		Edt.run(() -> f.actions.save.actionPerformed(null));
		JSONObject saved = new JSONObject(Files.readString(file.toPath()));
		// «Да» rewrites the file as version 600, and that ends the questions.
		assertEquals(600, saved.getInt("version"));
		assertEquals("Новая", saved.getString("name"));
		assertFalse(f.isModified());

		Edt.run(() -> {
			f.program.comment = "без вопроса";
			f.markModified();
		});
		// No question is expected now, so the timer should still be running after the save.
		Timer question = Edt.answer(JOptionPane.NO_OPTION);
		Edt.run(() -> f.actions.save.actionPerformed(null));
		// whenShown stops its timer on the first match, so a stopped timer means a dialog was
		// shown.
		boolean asked = !question.isRunning();
		// Stopped so that it can't answer a dialog in a later test.
		question.stop();
		assertFalse(asked);
		assertEquals("без вопроса", new JSONObject(Files.readString(file.toPath())).getString("comment"));
	}

	@Test
	void programInfoMarksModifiedAndChangesId() throws Exception {
		Edt.run(() -> f.createNewProgram("netgate.devprops"));
		int id = f.program.id;
		Edt.whenShown(ProgramInfoDialog.class, d -> {
			d.name.setText("Шлюз");
			d.ok.doClick();
		});
		Edt.run(() -> f.actions.info.actionPerformed(null));
		assertEquals("Шлюз", f.program.name);
		assertTrue(f.isModified());
		// Confirming the dialog gives the program a new id as well as the name.
		assertNotEquals(id, f.program.id);
	}

	@Test
	void codeModeProgramExportsItsCodeToVicsBin() throws Exception {
		File src = dir.resolve("c.vics").toFile(), bin = dir.resolve("c.vics-bin").toFile();
		// A .vics file with a code key opens in code mode. The variable t has type 3 and no array.
		Files.writeString(src.toPath(), "{\"version\":600,\"device\":\"simplex101.devprops\",\"code\":\"\",\"variables\":["
				+ "{\"name\":\"t\",\"type\":3,\"arraySize\":0,\"nvram\":false,\"init\":0,\"comment\":\"\",\"system\":false}]}");
		Edt.run(() -> f.loadVics(src));
		assertFalse(f.isFbdMode());
		// Index 3 is the code editor; the FBD export test below finds that same editor
		// unavailable.
		assertEquals(3, f.getActiveEditorIndex());
		CodeEditor ce = (CodeEditor) f.getActiveEditor();
		assertTrue(ce.isAvailable());
		Edt.run(() -> ce.text.setText("MovF AI1 t\n// конец"));
		assertTrue(f.isModified());
		Edt.run(() -> assertTrue(f.saveVicsBin(bin)));
		Program p = f.program;
		assertEquals("MovF AI1 t\n// конец", p.code);
		byte[] code = ProgramRulesTest.sections(Files.readAllBytes(bin.toPath()), p).get("CODE");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(code));
		// The section starts with the instruction count, which is 1 because the comment line makes
		// no instruction.
		assertEquals(1, in.readShort());
		// Next come the operation's index in Program.OPERATIONS, then two single bytes, then the
		// index of AI1 in the variable list, the first operand.
		assertEquals(Program.OPERATIONS.indexOf("MovF"), in.readShort());
		assertEquals(2, in.readByte());
		assertEquals(1, in.readByte());
		assertEquals(p.variables.indexOf(p.findVariable("AI1")), in.readShort());
	}

	@Test
	void fbdProgramExportsToVicsBin() throws Exception {
		File bin = dir.resolve("f.vics-bin").toFile();
		Edt.run(() -> {
			f.openSample("ventilation.vics-fbd");
			assertTrue(f.saveVicsBin(bin));
		});
		byte[] code = ProgramRulesTest.sections(Files.readAllBytes(bin.toPath()), f.program).get("CODE");
		// The section's first short equals the number of compiled lines in program.code.
		assertEquals(f.program.code.split("\n").length, new DataInputStream(new ByteArrayInputStream(code)).readShort());
		// In FBD mode the code editor isn't offered.
		assertFalse(((CodeEditor) f.editors.get(3)).isAvailable());
	}
}

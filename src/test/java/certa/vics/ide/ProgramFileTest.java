package certa.vics.ide;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.compiler.Program;
import certa.vics.compiler.ProgramRulesTest;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramFileTest {
	static MainFrame f;
	@TempDir
	Path dir;

	@BeforeAll
	static void frame() throws Exception {
		SwingUtilities.invokeAndWait(() -> f = new MainFrame());
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void newProgramForEachDevice() throws Exception {
		for (Action a : f.actions.deviceCreate) {
			edt(() -> a.actionPerformed(null));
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
		edt(() -> {
			f.createNewProgram("mentor30.devprops");
			f.program.name = "Котельная";
			f.program.author = "Иванов";
			f.program.fileVersion = 500; // as if opened from an old file: once saved, it is a file of this version
			assertTrue(f.saveVics(file, false));
			assertEquals(Program.FILE_VERSION, f.program.fileVersion);
			f.program.comment = "после первой записи";
			f.markModified();
			f.actions.save.actionPerformed(null); // to the current file, without a dialog
		});
		assertFalse(f.isModified());
		JSONObject saved = new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8));
		assertEquals("после первой записи", saved.getString("comment"));
		edt(() -> f.createNewProgram("atom21.devprops"));
		edt(() -> f.loadVics(file));
		assertEquals(file, f.getCurrentFile());
		assertFalse(f.isModified());
		assertEquals("Mentor 30", f.program.device.Name);
		JSONObject again = new JSONObject();
		edt(() -> assertDoesNotThrow(() -> again.put("p", f.makeJson())));
		assertTrue(saved.similar(again.get("p")), again.toString());
	}

	@Test
	void programInfoMarksModifiedAndChangesId() throws Exception {
		edt(() -> f.createNewProgram("netgate.devprops"));
		int id = f.program.id;
		SwingUtilities.invokeLater(() -> f.actions.info.actionPerformed(null));
		ProgramInfoDialog dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof ProgramInfoDialog && w.isShowing())
					dlg = (ProgramInfoDialog) w;
		}
		ProgramInfoDialog d = dlg;
		assertNotNull(d);
		edt(() -> {
			d.name.setText("Шлюз");
			d.ok.doClick();
		});
		for (int i = 0; i < 100 && !f.isModified(); i++)
			Thread.sleep(50);
		edt(() -> {}); // the action has returned
		assertEquals("Шлюз", f.program.name);
		assertTrue(f.isModified());
		assertNotEquals(id, f.program.id);
	}

	@Test
	void codeModeProgramExportsItsCodeToVicsBin() throws Exception {
		File src = dir.resolve("c.vics").toFile(), bin = dir.resolve("c.vics-bin").toFile();
		Files.writeString(src.toPath(), "{\"version\":600,\"device\":\"simplex101.devprops\",\"code\":\"\",\"variables\":["
				+ "{\"name\":\"t\",\"type\":3,\"arraySize\":0,\"nvram\":false,\"init\":0,\"comment\":\"\",\"system\":false}]}");
		edt(() -> f.loadVics(src));
		assertFalse(f.isFbdMode());
		assertEquals(3, f.getActiveEditorIndex());
		CodeEditor ce = (CodeEditor) f.getActiveEditor();
		assertTrue(ce.isAvailable());
		edt(() -> ce.text.setText("MovF AI1 t\n// конец"));
		assertTrue(f.isModified());
		edt(() -> assertTrue(f.saveVicsBin(bin)));
		Program p = f.program;
		assertEquals("MovF AI1 t\n// конец", p.code);
		byte[] code = ProgramRulesTest.sections(Files.readAllBytes(bin.toPath()), p).get("CODE");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(code));
		assertEquals(1, in.readShort());
		assertEquals(Program.OPERATIONS.indexOf("MovF"), in.readShort());
		assertEquals(2, in.readByte());
		assertEquals(1, in.readByte());
		assertEquals(p.variables.indexOf(p.findVariable("AI1")), in.readShort());
	}

	@Test
	void fbdProgramExportsToVicsBin() throws Exception {
		File bin = dir.resolve("f.vics-bin").toFile();
		edt(() -> {
			f.openSample("ventilation.vics-fbd");
			assertTrue(f.saveVicsBin(bin));
		});
		byte[] code = ProgramRulesTest.sections(Files.readAllBytes(bin.toPath()), f.program).get("CODE");
		assertEquals(f.program.code.split("\n").length, new DataInputStream(new ByteArrayInputStream(code)).readShort());
		assertFalse(((CodeEditor) f.editors.get(3)).isAvailable());
	}
}

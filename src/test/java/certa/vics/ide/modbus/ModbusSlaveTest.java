/*
 * Drives the Modbus slave editor of a fresh mentor30 program on the event thread, filling its
 * register tables as a user would. It then checks what updateProgram writes into the program's
 * slave profiles, what loadProgram reads back, and the HTML export. Each test builds its own frame
 * through onEdt, so no editor state carries from one test to the next.
 */
package certa.vics.ide.modbus;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.compiler.ModbusSlaveProfile;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;
import certa.vics.ide.variables.VariableRef;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ModbusSlaveTest {

	interface Body {
		void run(MainFrame f, ModbusSlaveEditor me) throws Exception;
	}

	/**
	 * Runs body on the event thread with a new frame and that frame's Modbus editor, so Swing
	 * components are only touched there.
	 */
	static void onEdt(Body body) throws Exception {
		Edt.run(() -> {
			MainFrame f = TestSteps.frameWithNewProgram("mentor30.devprops");
			body.run(f, f.getModbusEditor());
		});
	}

	@Test
	void profileRegistersAreSavedAndReloaded() throws Exception {
		onEdt((f, me) -> {
			VariableRef temp = TestSteps.variable(f, "temp", 3, 0), flag = TestSteps.variable(f, "flag", 1, 0);
			// Table index 3 is the one checked against sp.hregs and index 1 the one checked
			// against sp.coils.
			ModbusTableView hregs = me.tables[3], coils = me.tables[1];
			hregs.addReg.actionPerformed(null);
			// Column 1 takes the variable and column 2 the digits text; "1" ends up as digits 1 in
			// the profile.
			hregs.model.setValueAt(temp, 0, 1);
			hregs.model.setValueAt("1", 0, 2);
			coils.addReg.actionPerformed(null);
			// Two coil rows but only row 1 gets a variable, so row 0 is kept as an empty slot: the
			// profile holds 2 coils with a null var at index 0.
			coils.addReg.actionPerformed(null);
			coils.model.setValueAt(flag, 1, 1);
			assertTrue(f.isModified());

			me.updateProgram(new JSONObject());
			ModbusSlaveProfile sp = f.program.slaveProfiles[0];
			assertSame(temp.getCompiledVar(), sp.hregs.get(0).var);
			assertEquals(1, sp.hregs.get(0).digits);
			assertEquals(2, sp.coils.size());
			assertNull(sp.coils.get(0).var);
			assertSame(flag.getCompiledVar(), sp.coils.get(1).var);
			// Only profile 0 was edited, so profile 1 must stay empty.
			assertTrue(f.program.slaveProfiles[1].hregs.isEmpty());

			me.clear();
			me.loadProgram(new JSONObject(), 600);
			assertEquals(1, me.tables[3].list.size());
			assertEquals(1, me.tables[3].list.get(0).digits);
			assertEquals(f.getVarsEditor().makeRef(temp.getCompiledVar()), me.tables[3].list.get(0).var);
			assertEquals(2, me.tables[1].list.size());
			// Selecting profile 1 refills table 3 from that profile, which has no registers.
			me.cbxProfile.setSelectedIndex(1);
			assertEquals(0, me.tables[3].list.size());
		});
	}

	@Test
	void htmlExportListsTheProfileRegisters() throws Exception {
		File file = File.createTempFile("modbus", ".html");
		file.deleteOnExit();
		onEdt((f, me) -> {
			me.tables[3].addReg.actionPerformed(null);
			me.tables[3].addReg.actionPerformed(null);
			VariableRef temp = TestSteps.variable(f, "temp", 3, 0);
			// The comment holds angle brackets so the assertion below proves they are written as
			// &lt; and &gt;.
			temp.getCompiledVar().comment = "Температура <t>";
			me.tables[3].model.setValueAt(temp, 1, 1);
			me.tables[3].model.setValueAt("1", 1, 2);
			me.exportText(file, 0);
		});
		String html = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		// Row 1 reads address 1, name, FLOAT for a type-3 variable, digits 1 and the escaped
		// comment; row 0 has no variable, so its address 0 is followed by an empty name cell.
		assertTrue(html.contains("<td>1</td><td>temp</td><td>FLOAT</td><td>1</td><td>Температура &lt;t&gt;</td>"), html);
		assertTrue(html.contains("<td>0</td><td></td>"), html);
		assertTrue(html.contains("Регистры MODBUS1"), html);
	}
}

/*
 * Tests the variables editor through its VariablesActions: adding through the properties dialog,
 * duplicate, delete, property edits, copy and paste between programs, and the dialog's checks. The
 * frame is built once for the class, and each test starts from a new mentor30 program, so
 * variables from one test don't reach the next. Edt.whenShown registers the steps to take in a
 * dialog before the action that opens it is run.
 */
package certa.vics.ide.variables;

import static org.junit.jupiter.api.Assertions.*;

import certa.vics.compiler.Variable;
import certa.vics.ide.IdeAction;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The variables editor's jobs through VariablesActions on the real editor, and its rules. */
class VariablesEditorTest {
	static MainFrame f;
	VariablesEditor ved;
	VariablesActions act;

	@BeforeAll
	static void frame() throws Exception {
		Edt.run(() -> f = new MainFrame());
	}

	@BeforeEach
	void newProgram() throws Exception {
		Edt.run(() -> f.createNewProgram("mentor30.devprops"));
		// Editor and actions are read again after each new program is made.
		ved = f.getVarsEditor();
		act = ved.getActions();
	}

	/**
	 * Linear search of the editor's definitions by name; null when there is none.
	 */
	VariableDef def(String name) {
		for (VariableDef d : ved.defs)
			if (d.getName().equals(name))
				return d;
		return null;
	}

	List<String> names() {
		return f.program.variables.stream().map(v -> v.name).collect(Collectors.toList());
	}

	static boolean enabled(IdeAction a) {
		a.update();
		return a.isEnabled();
	}

	VariableDef add(String name, int type, int size) throws Exception {
		// Creates the variable on the event thread and returns its definition.
		return Edt.call(() -> TestSteps.variable(f, name, type, size).varDef);
	}

	@Test
	void addThroughDialogRefusesEmptyName() throws Exception {
		boolean[] refused = {false};
		Edt.whenShown(VariablePropsDialog.class, d -> {
			d.edName.setText("");
			d.btnOk.doClick();
			// With an empty name, OK must leave the dialog showing with the name error; the second
			// OK with valid input then closes it.
			refused[0] = d.isShowing() && d.errName.isVisible();
			d.edName.setText("temp");
			d.cmbxType.setSelectedIndex(2);
			// Type index 2 is saved as type 3 and the decimal comma is read as 21.5; the new
			// variable ends up selected and last in the program.
			d.edInit.setText("21,5");
			d.btnOk.doClick();
		});
		Edt.run(() -> act.add.actionPerformed(null));
		assertTrue(refused[0]);
		VariableDef d = def("temp");
		assertNotNull(d);
		assertEquals(3, d.var.type);
		assertEquals(21.5, d.var.init);
		assertSame(d, ved.getSelectedVariable());
		assertSame(d.var, f.program.variables.get(f.program.variables.size() - 1));
		assertTrue(f.isModified());
	}

	@Test
	void duplicateMakesFreeName() throws Exception {
		VariableDef d = add("temp", 3, 0);
		Edt.run(() -> {
			ved.selectVariable(d);
			act.duplicate.actionPerformed(null);
		});
		List<String> n = names();
		// The copy takes the name temp_1 and sits right after the original.
		assertEquals(n.indexOf("temp") + 1, n.indexOf("temp_1"));
		assertEquals("temp_1", ved.getSelectedVariable().getName());
	}

	@Test
	void deleteRefusedForSystemAndUsed() throws Exception {
		VariableDef d = add("count", 2, 0);
		Edt.run(() -> {
			// DI1 can't be deleted; count can't either while it holds a Modbus reference, until
			// clearModbusRefs drops it.
			ved.selectVariable(def("DI1"));
			assertFalse(enabled(act.delete));

			d.addModbusRef(new Object(), false);
			ved.updateTable();
			ved.selectVariable(d);
			assertFalse(enabled(act.delete));

			ved.clearModbusRefs();
			assertTrue(enabled(act.delete));
			act.delete.actionPerformed(null);
			assertFalse(names().contains("count"));
		});
	}

	@Test
	void propertiesChange() throws Exception {
		VariableDef d = add("count", 2, 0);
		Edt.whenShown(VariablePropsDialog.class, dlg -> {
			dlg.chkNvram.setSelected(true);
			dlg.edComment.setText("счётчик");
			dlg.btnOk.doClick();
		});
		Edt.run(() -> {
			ved.selectVariable(d);
			act.editProps.actionPerformed(null);
		});
		assertTrue(d.var.nvram);
		assertEquals("счётчик", d.var.comment);
		assertSame(d.var, f.program.findVariable("count"));
	}

	@Test
	void copyThenPasteIntoAnotherProgram() throws Exception {
		VariableDef d = add("temp", 3, 0);
		Edt.run(() -> {
			d.var.init = 7;
			ved.selectVariable(d);
			act.copy.actionPerformed(null);
			// The copy survives a switch to another device's program; OK in the mapping dialog
			// creates temp with init 7 as a non-system variable.
			f.createNewProgram("simplex301.devprops");
		});
		assertNull(f.program.findVariable("temp"));
		Edt.whenShown(VarsMapDialog.class, dlg -> dlg.btnOk.doClick());
		Edt.run(() -> act.paste.actionPerformed(null));
		Variable v = f.program.findVariable("temp");
		assertNotNull(v);
		assertEquals(7.0, v.init);
		assertFalse(v.system);

		// again, replacing the pasted variable with the existing one (an array's element is
		// offered, the whole array is not): nothing is created
		add("arr", 3, 4);
		int count = f.program.variables.size();
		String[] chosen = {null};
		List<String> offered = new ArrayList<>();
		Edt.whenShown(VarsMapDialog.class, dlg -> {
			// Lists targets for type 3 and the first source; array elements are offered but the
			// whole array is not, and mapping onto the existing temp creates nothing.
			dlg.updateVarList(3, dlg.srcVars.get(0));
			VarsMapDialog.DestVarInfo dst = null;
			for (int i = 0; i < dlg.cmbxVarlist.getItemCount(); i++) {
				offered.add(dlg.cmbxVarlist.getItemAt(i).varName);
				if ("temp".equals(dlg.cmbxVarlist.getItemAt(i).varName))
					dst = dlg.cmbxVarlist.getItemAt(i);
			}
			dlg.model.setValueAt(dst, 0, 1);
			chosen[0] = dst.varName;
			dlg.btnOk.doClick();
		});
		Edt.run(() -> act.paste.actionPerformed(null));
		assertEquals("temp", chosen[0]);
		assertTrue(offered.contains("arr[0]") && !offered.contains("arr"));
		assertEquals(count, f.program.variables.size());

		// once more, created: the taken name gets a free one
		Edt.whenShown(VarsMapDialog.class, dlg -> dlg.btnOk.doClick());
		Edt.run(() -> act.paste.actionPerformed(null));
		// With the default mapping, the taken name temp makes the created copy temp_1.
		assertEquals(7.0, f.program.findVariable("temp_1").init);
	}

	@Test
	void propsRejectTakenNameAndArrayOfOne() throws Exception {
		add("temp", 3, 0);
		Edt.run(() -> {
			VariableDef vd = ved.createVariable(null);
			VariablePropsDialog dlg = new VariablePropsDialog(vd, 2, true);
			dlg.edName.setText("temp");
			// checkAndApply returns false on a taken name; when the array size is then the only
			// bad field, the name error is hidden again.
			assertFalse(dlg.checkAndApply());
			assertTrue(dlg.errName.isVisible());
			dlg.edName.setText("flags");
			dlg.edArraySize.setText("1");
			assertFalse(dlg.checkAndApply());
			assertTrue(dlg.errArraySize.isVisible());
			assertFalse(dlg.errName.isVisible());
			// The rejected array size of 1 is not applied, so arraySize stays 0.
			assertEquals(0, vd.var.arraySize);
			dlg.edArraySize.setText("8");
			dlg.cmbxType.setSelectedIndex(0);
			dlg.edInit.setText("2");
			// With type index 0, init 2 is rejected and 1 accepted, after which name and size are
			// applied.
			assertFalse(dlg.checkAndApply());
			assertTrue(dlg.errInit.isVisible());
			dlg.edInit.setText("1");
			assertTrue(dlg.checkAndApply());
			assertEquals("flags", vd.var.name);
			assertEquals(8, vd.var.arraySize);
			dlg.dispose();

			VariablePropsDialog sys = new VariablePropsDialog(def("Hour"), 2, false);
			// For a system variable such as Hour, name, type and array size can't be edited.
			assertFalse(sys.edName.isEnabled() || sys.cmbxType.isEnabled() || sys.edArraySize.isEnabled());
			sys.dispose();
		});
	}
}

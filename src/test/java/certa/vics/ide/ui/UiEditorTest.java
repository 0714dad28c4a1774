/*
 * Tests the menu editor, a tree of menus and variable items under a root menu. Helpers add menus,
 * select nodes and run actions as the toolbar would, and the resulting tree is compared as JSON
 * from the root's toJson. The tests cover moving items four ways and when each move is allowed,
 * duplicate, delete, cut and paste, saving into program.ui and loading back, and the HTML export.
 * Fields f, ed and a are set on the event thread by onEdt before each body runs.
 */
package certa.vics.ide.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import certa.vics.compiler.Variable;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;
import certa.vics.ide.variables.VariableRef;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Action;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class UiEditorTest {

	MainFrame f;
	UiEditor ed;
	UiActions a;

	void onEdt(Edt.Step body) throws Exception {
		Edt.run(() -> {
			f = TestSteps.frameWithNewProgram("mentor30.devprops");
			// Editor 4 is made active before the UI editor and its actions are read.
			f.setEditor(4);
			ed = f.getUiEditor();
			a = (UiActions) ed.actions;
			body.run();
		});
	}

	VariableRef ref(String name) {
		// Wraps a program variable in a reference from the variables editor, which is what
		// addVarItem takes.
		return f.getVarsEditor().makeRef(f.program.findVariable(name));
	}

	/** A new menu where new items go, titled as the user would in the tree. */
	UiMenu addMenu(String title) {
		a.addMenu.actionPerformed(null);
		// The new menu is the focused item; its title goes through valueForPathChanged, as an edit
		// in the tree would.
		UiMenu m = (UiMenu) ed.focusedItem;
		ed.model.valueForPathChanged(UiEditor.pathOf(m), title);
		return m;
	}

	void select(UiItem i) {
		ed.tree.setSelectionPath(UiEditor.pathOf(i));
	}

	boolean enabled(Action act) {
		// update recomputes enabled states from the current selection, so it must run after each
		// select.
		a.update();
		return act.isEnabled();
	}

	void exec(Action act) {
		// Refuses to run a disabled action, failing with its name, so a test can't use a step the
		// user could not take.
		assertTrue(enabled(act), act.getValue(Action.NAME).toString());
		act.actionPerformed(null);
	}

	String tree() {
		return ed.root.toJson().toString();
	}

	static String menu(String title, String items) {
		return "{\"title\":\"" + title + "\",\"type\":\"menu\",\"items\":[" + items + "]}";
	}

	static String var(String name) {
		return "{\"type\":\"var\",\"var\":\"" + name + "\"}";
	}

	static void assertTree(String expected, String actual) {
		// similar compares by content and ignores key order; the actual tree is the failure
		// message.
		assertEquals(new JSONObject(expected).similar(new JSONObject(actual)), true, actual);
	}

	@Test
	void addMenusAndVariableAndMoveEachWay() throws Exception {
		onEdt(() -> {
			UiMenu settings = addMenu("Настройки");
			// Selecting the root first puts Аварии beside Настройки; added items go under the
			// selected menu.
			select(ed.root);
			UiMenu alarms = addMenu("Аварии");
			select(settings);
			ed.addVarItem(ref("AI1"));
			UiItem ai1 = ed.focusedItem;
			assertTree(menu("Меню", menu("Настройки", var("AI1")) + "," + menu("Аварии", "")), tree());
			assertTrue(f.isModified());

			// moveLeft lifts AI1 out to just after its menu, moveDown moves it past Аварии,
			// moveRight puts it into that menu before it; moveLeft and moveUp then restore the
			// earlier layout with AI1 still focused.
			exec(a.moveLeft);
			assertTree(menu("Меню", menu("Настройки", "") + "," + var("AI1") + "," + menu("Аварии", "")), tree());
			exec(a.moveDown);
			assertTree(menu("Меню", menu("Настройки", "") + "," + menu("Аварии", "") + "," + var("AI1")), tree());
			exec(a.moveRight);
			assertTree(menu("Меню", menu("Настройки", "") + "," + menu("Аварии", var("AI1"))), tree());
			assertEquals(alarms, ai1.getParent());
			exec(a.moveLeft);
			exec(a.moveUp);
			assertTree(menu("Меню", menu("Настройки", "") + "," + var("AI1") + "," + menu("Аварии", "")), tree());
			assertEquals(ai1, ed.focusedItem);
		});
	}

	@Test
	void movesFollowTheRules() throws Exception {
		onEdt(() -> {
			UiMenu settings = addMenu("Настройки");
			ed.addVarItem(ref("AI1"));
			// the first child can't move up nor deeper, the root's children can't move out
			select(settings);
			assertFalse(enabled(a.moveUp));
			assertFalse(enabled(a.moveLeft));
			assertFalse(enabled(a.moveRight));
			// the last child can't move down; an item of a menu can move out
			select(settings.items.get(0));
			assertFalse(enabled(a.moveDown));
			assertTrue(enabled(a.moveLeft));
			// deeper only under a menu
			ed.addVarItem(ref("AI2"));
			assertTrue(enabled(a.moveUp));
			assertFalse(enabled(a.moveRight));
			select(ed.root);
			// AI3 is added under the root after Настройки, a menu, so moveRight is enabled.
			ed.addVarItem(ref("AI3"));
			assertTrue(enabled(a.moveRight));
			// the root itself is no item to move
			select(ed.root);
			assertFalse(enabled(a.moveUp) || enabled(a.moveDown) || enabled(a.delete) || enabled(a.duplicate));
		});
	}

	@Test
	void duplicateDeleteAndKeepInProgram() throws Exception {
		onEdt(() -> {
			UiMenu m = addMenu("Настройки");
			ed.addVarItem(ref("AI1"));
			// Duplicating AI1 adds a second AI1 to the same menu; duplicating the menu copies its
			// items as new objects.
			exec(a.duplicate);
			select(m);
			exec(a.duplicate);
			UiMenu copy = (UiMenu) ed.focusedItem;
			assertNotSame(m.items.get(0), copy.items.get(0));
			String two = menu("Настройки", var("AI1") + "," + var("AI1"));
			assertTree(menu("Меню", two + "," + two), tree());

			// Deleting the last item focuses the one before it, deleting the only item left
			// focuses its menu, and the third delete removes the copied menu.
			select(copy.items.get(1));
			exec(a.delete);
			assertEquals(copy.items.get(0), ed.focusedItem);
			exec(a.delete);
			assertEquals(copy, ed.focusedItem);
			exec(a.delete);
			assertTree(menu("Меню", two), tree());

			// updateProgram writes the tree into program.ui, and clear then loadProgram rebuilds
			// the same tree.
			ed.updateProgram(new JSONObject());
			assertTree(menu("Меню", two), f.program.ui.toString());
			ed.clear();
			ed.loadProgram(new JSONObject(), 600);
			assertTree(menu("Меню", two), tree());
		});
	}

	@Test
	void cutAndPasteIntoAnotherMenu() throws Exception {
		onEdt(() -> {
			UiMenu settings = addMenu("Настройки");
			ed.addVarItem(ref("Hour"));
			select(ed.root);
			UiMenu alarms = addMenu("Аварии");
			select(settings);
			exec(a.cut);
			assertTree(menu("Меню", menu("Аварии", "")), tree());
			// Cutting the menu that holds Hour leaves the variable unused until it is pasted, with
			// its whole menu, into Аварии.
			assertFalse(ref("Hour").varDef.isUsed());
			select(alarms);
			exec(a.paste);
			assertTrue(ref("Hour").varDef.isUsed());
			assertTree(menu("Меню", menu("Аварии", menu("Настройки", var("Hour")))), tree());
			assertEquals("Hour", ((UiVarItem) ((UiMenu) alarms.items.get(0)).items.get(0)).ref.fullName());
		});
	}

	@Test
	void exportListsEveryItem() throws Exception {
		File out = File.createTempFile("ui-export", ".html");
		out.deleteOnExit();
		onEdt(() -> {
			// The comment and the title with & and angle brackets check that comments follow a
			// dash and titles are escaped; menus are bold with their items in a nested list.
			f.program.findVariable("AI1").comment = "Температура";
			addMenu("Настройки");
			ed.addVarItem(ref("AI1"));
			select(ed.root);
			UiMenu alarms = addMenu("Аварии & <сигналы>");
			ed.addVarItem(ref("DI1"));
			select(alarms);
			addMenu("Вложенное");
			ed.exportHTML(out);
		});
		String html = Files.readString(out.toPath(), StandardCharsets.UTF_8);
		assertTrue(html.matches("(?s).*<li><b>Настройки</b>\\s*<ul>\\s*<li>AI1 — Температура</li>\\s*</ul>.*"), html);
		assertTrue(html.matches("(?s).*<li><b>Аварии &amp; &lt;сигналы&gt;</b>\\s*<ul>\\s*<li>DI1</li>\\s*<li><b>Вложенное</b>.*"), html);
	}
}

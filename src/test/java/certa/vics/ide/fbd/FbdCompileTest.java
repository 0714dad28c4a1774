/*
 * Compiles hand-built FBD pages through the editor of one shared frame and checks the lines
 * written to program.code, the hidden variables made and the errors raised. page builds a page's
 * JSON from a short text form, and save loads that page and runs updateProgram as a save does.
 * code and error wrap save for passing and failing compiles. setUp adds the user variables that
 * the tests name.
 */
package certa.vics.ide.fbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.Edt;
import certa.vics.ide.MainFrame;
import certa.vics.ide.TestSteps;
import certa.vics.ide.variables.VariablesEditor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FbdCompileTest {
	static MainFrame frame;
	static FbdEditor ed;

	@BeforeAll
	static void setUp() throws Exception {
		Edt.run(() -> {
			frame = TestSteps.frameWithNewProgram("mentor30.devprops");
			ed = (FbdEditor) frame.editors.get(2);
			// Each entry is name:type or name:type:arraySize, with the type as a number; a missing
			// size gives 0.
			String[] vars = {"t:3", "sp:3", "on:1", "a:1", "b:1", "c:1", "idx:2", "h:2", "y:3", "arr:3:4", "xs:3:3", "ys:3:3", "en:1:4", "s4:1:4", "s5:1:5"};
			for (String s : vars) {
				String[] f = s.split(":");
				frame.program.variables.add(new Variable(f[0], Integer.parseInt(f[1]), f.length > 2 ? Integer.parseInt(f[2]) : 0));
			}
			frame.getVarsEditor().updateTable();
		});
	}

	/** A page of blocks ("Type", "Type:n" or "=var") and links {from block, output, to block, input}. */
	static JSONObject page(String blocks, int[]... links) {
		JSONArray b = new JSONArray(), l = new JSONArray();
		for (String s : blocks.split(" ")) {
			// The = prefix is tested first, so a variable name is taken whole, brackets included:
			// =arr[1] gives var arr[1].
			JSONObject o = s.startsWith("=") ? new JSONObject().put("type", "FbdVariable").put("var", s.substring(1))
					: new JSONObject().put("type", s.split(":")[0]);
			// For example, And:3 gives type And with n 3; the = check keeps a variable's name from
			// being split.
			if (s.contains(":") && !s.startsWith("="))
				o.put("n", Integer.parseInt(s.split(":")[1]));
			// Blocks are placed 3 apart on one row in the order given, and that order is the index
			// links use: in "=a =b And", And is block 2 at x 6.
			b.put(o.put("x", b.length() * 3).put("y", 2));
		}
		// Each link is {from block, output, to block, input}: l(0, 0, 2, 1) feeds output 0 of
		// block 0 into input 1 of block 2.
		for (int[] k : links)
			l.put(new JSONObject().put("from", new JSONArray().put(k[0]).put(k[1])).put("to", new JSONArray().put(k[2]).put(k[3])));
		return new JSONObject().put("name", "Лист 1").put("blocks", b).put("links", l);
	}

	/** Loads the page into the editor (when given) and compiles it as a save does; returns the saved json. */
	static JSONObject save(JSONObject page) throws Exception {
		return Edt.call(() -> {
			if (page != null) {
				// Cleared first so the editor holds only this page when it compiles.
				ed.clear();
				ed.loadProgram(new JSONObject().put("fbd", new JSONObject().put("pages", new JSONArray().put(page))), 600);
			}
			JSONObject res = new JSONObject();
			// updateProgram fills res with the saved json; the tests then read frame.program.code
			// as set by it.
			ed.updateProgram(res);
			return res;
		});
	}

	static List<String> code(String blocks, int[]... links) throws Exception {
		save(page(blocks, links));
		// An empty compile gives an empty list; splitting an empty string would give one empty
		// line instead.
		return frame.program.code.isEmpty() ? List.of() : List.of(frame.program.code.split("\n"));
	}

	static String error(String blocks, int[]... links) {
		// Only a SyntaxError passes, and its message is returned for the caller to check.
		return assertThrows(SyntaxError.class, () -> code(blocks, links)).getMessage();
	}

	static int[] l(int... k) {
		return k;
	}

	@Test
	void compilesEveryKindOfBlock() throws Exception {
		// Block indexes run 0..18, for example 2 GisterF, 4 And:3, 7 MovIfB, 10 ScheduleDataF and
		// 16 ArrayGetF; the links name blocks by these numbers.
		List<String> code = code("=t =sp GisterF =on And:3 =a SelCopyF MovIfB =b =c ScheduleDataF =idx =y =h =arr[1] =arr ArrayGetF AverF FtoI",
				l(0, 0, 2, 0), l(1, 0, 2, 1), l(2, 0, 3, 0), l(3, 0, 4, 0), l(5, 0, 4, 1), l(11, 0, 6, 0), l(0, 0, 6, 1), l(6, 0, 12, 0),
				l(4, 0, 7, 0), l(5, 0, 7, 1), l(7, 0, 8, 0), l(8, 0, 9, 0), l(11, 0, 10, 0), l(10, 0, 13, 0), l(10, 2, 14, 0),
				l(15, 0, 16, 0), l(11, 0, 16, 1), l(16, 0, 17, 0), l(0, 0, 18, 0));
		// On this page the lines come in block order. And reads on from GisterF's output, a from
		// block 5, and a null for its free third input. Its output feeds MovIfB, so it is written
		// to _T1.
		assertEquals(List.of(
				"GisterF t sp _NULL_F _NULL_F on _G1", // unconnected inputs read the null variable, the output writes "on"
				"And on a _NULL_B _T1", // three inputs, the output to a block goes through a temporary
				"SelCopyF idx t y _T2",
				"MovIfB _T1 a b _G2",
				"MovB b c", // a variable fed by another variable
				"ScheduleDataF idx _NULL_I _NULL_I h NULL arr[1] _G3 _G4 _G5",
				"ArrayGetF arr idx _T3",
				"AverF _T3 _NULL_F _T4",
				"FtoI t _T5"), code);
		List<String> hidden = new ArrayList<>();
		for (Variable v : frame.program.hiddenVars)
			hidden.add(v.name + ":" + v.type);
		// Each hidden name is listed once with its type code, even _NULL_F, which several inputs
		// read.
		assertEquals(List.of("_G1:1", "_NULL_F:3", "_NULL_B:1", "_T1:1", "_T2:3", "_G2:1", "_G3:2", "_G4:2", "_G5:3", "_NULL_I:2", "_T3:3", "_T4:3", "_T5:2"), hidden);
	}

	@Test
	void arrayBlocksCheckSizesAndFallBack() throws Exception {
		// ArrayGetF with no array linked falls back to a move of the float null.
		assertEquals(List.of("MovF _NULL_F y"), code("ArrayGetF =y", l(0, 0, 1, 0)));
		// A plain float on the array input is refused, and the message names X[n].
		assertTrue(error("=t ArrayGetF", l(0, 0, 1, 0)).contains("X[n]"));
		// =arr[1] on the output stands for arr. Block 4, a second ArrayPutF with nothing linked,
		// adds no line.
		assertEquals(List.of("ArrayPutF t idx arr"), code("=t =idx ArrayPutF =arr[1] ArrayPutF", l(0, 0, 2, 0), l(1, 0, 2, 1), l(2, 0, 3, 0)));
		assertTrue(error("ArrayPutF =y", l(0, 0, 1, 0)).contains("X[n]"));
		// XYTable: both arrays of one size (an element placed on the page stands for its array), else y = x
		assertEquals(List.of("XYTable xs ys t y"), code("=xs[0] =ys[2] =t XYTable =y", l(0, 0, 3, 0), l(1, 0, 3, 1), l(2, 0, 3, 2), l(3, 0, 4, 0)));
		// Only the third input is linked and there are no tables, so y = x becomes MovF t y.
		assertEquals(List.of("MovF t y"), code("=t XYTable =y", l(0, 0, 1, 2), l(1, 0, 2, 0)));
		assertTrue(error("=xs XYTable", l(0, 0, 1, 0)).contains("X[n] и Y[n]"));
		// StageOnOff: connected arrays of one size; no S, no code
		assertEquals(List.of("StageOnOff _NULL_B _NULL_F _NULL_F en NULL _NULL_I _NULL_I _NULL_I _NULL_B _NULL_B s4 _T1 _T2 _G1 _G2 _G3"),
				code("=en StageOnOff =s4", l(0, 0, 1, 3), l(1, 0, 2, 0)));
		assertEquals(List.of(), code("=en StageOnOff", l(0, 0, 1, 3)));
		assertTrue(error("=en StageOnOff =s5", l(0, 0, 1, 3), l(1, 0, 2, 0)).contains("Размеры"));
	}

	@Test
	void scheduleSizeAndBlockErrorsStopTheCompile() throws Exception {
		assertEquals(List.of("ScheduleSize idx _NULL_I NULL _G1 _G2 _G3"), code("=idx ScheduleSize", l(0, 0, 1, 0)));
		assertEquals(List.of("ScheduleSize _NULL_I _NULL_I h _G1 _G2 _G3"), code("ScheduleSize =h", l(0, 0, 1, 0)));
		// Kept to show that a failing compile leaves the last good code in place.
		String before = frame.program.code;
		// Output 0 of block 1 feeds two =h blocks; the message names the page, the block's title
		// and output N.
		String msg = error("=h ScheduleSize =h =h", l(1, 0, 2, 0), l(1, 0, 3, 0));
		assertTrue(msg.contains("Лист 1") && msg.contains("Кол-во событий в расписании") && msg.contains("выход N"), msg);
		assertEquals(before, frame.program.code);
		// a read-only system variable can't be written; links of other types are refused on load
		assertTrue(assertThrows(Exception.class, () -> code("=on =DI1", l(0, 0, 1, 0))).getMessage().contains("DI1"));
		// A lone PID block fails with a message containing устарел.
		assertTrue(error("PID").contains("устарел"));
	}

	@Test
	void pinCountChangeKeepsLinksAndSaveLoadKeepsTheDiagram() throws Exception {
		JSONObject p = page("=a =b =c And:3 =on", l(0, 0, 3, 0), l(1, 0, 3, 1), l(2, 0, 3, 2), l(3, 0, 4, 0));
		save(p);
		Edt.run(() -> {
			FbdPage pg = ed.getCurrentPage();
			// Block 3 is And:3. Cutting it to two inputs drops the link into input 2, leaving 3 of
			// the 4 links.
			pg.setCount(pg.blocks.get(3), 2);
		});
		// A null page compiles what the editor holds now, without reloading it.
		JSONObject json = save(null);
		// The saved page is loaded back and saved again, so the asserts check a full round trip.
		json = save(json.getJSONObject("fbd").getJSONArray("pages").getJSONObject(0));
		JSONObject saved = json.getJSONObject("fbd").getJSONArray("pages").getJSONObject(0);
		assertEquals(2, saved.getJSONArray("blocks").getJSONObject(3).getInt("n"));
		assertEquals(3, saved.getJSONArray("links").length());
		assertEquals(List.of("And a b on"), List.of(frame.program.code.split("\n")));
	}

	@Test
	void deleteFreesVariablesAndExportKeepsTheCode(@TempDir Path dir) throws Exception {
		save(page("=a =b And =on", l(0, 0, 2, 0), l(1, 0, 2, 1), l(2, 0, 3, 0)));
		VariablesEditor ved = frame.getVarsEditor();
		assertTrue(ved.makeRef(frame.program.findVariable("a")).varDef.isUsed());
		File file = dir.resolve("p.vics").toFile();
		Edt.run(() -> {
			FbdPage pg = ed.getCurrentPage();
			// Block 0 (=a) and the link from =b into And's input 1 are both selected before one
			// delete.
			pg.select(pg.blocks.get(0));
			pg.selLink = pg.blocks.get(2).inputs.get(1);
			pg.deleteSelected();
			// With true, the file gets the compiled code and no fbd key.
			assertTrue(frame.saveVics(file, true));
		});
		// a left the page, so it is no longer in use. b's block stays although its link is gone,
		// and both And inputs now read _NULL_B.
		assertFalse(ved.makeRef(frame.program.findVariable("a")).varDef.isUsed());
		assertTrue(ved.makeRef(frame.program.findVariable("b")).varDef.isUsed());
		JSONObject json = new JSONObject(Files.readString(file.toPath()));
		assertFalse(json.has("fbd"));
		assertEquals("And _NULL_B _NULL_B on", json.getString("code"));
	}
}

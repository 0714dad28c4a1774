/*
 * Tests Program's rules end to end on a small fixture program: loading fails when the device file
 * is missing, JSON save and load reach a fixed point and relink references, and compiled code
 * follows a binary operand layout. A source error names its line and the offending token.
 */
package certa.vics.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class ProgramRulesTest {

	/**
	 * Two FLOAT scalars and a four-element INT array after the device's own variables, plus one
	 * hidden BOOL variable. Tests find DI1 and DO1 by name, so the device supplies those.
	 */
	static Program program() throws Exception {
		Program p = new Program(Device.load("mentor30.devprops"));
		Variable arr = new Variable("arr", 2, 4);
		p.variables.add(new Variable("temp", 3, 0));
		p.variables.add(new Variable("temp2", 3, 0));
		p.variables.add(arr);
		p.hiddenVars.add(new Variable("_g0", 1, 0));
		return p;
	}

	/** The header fields and the sections of a .vics-bin image, checking each section's length. */
	public static Map<String, byte[]> sections(byte[] bin, Program p) throws IOException {
		// The header is the tag "VICS", a short 1, the file version, the id and the device file's
		// name. Each section then follows as a 4-byte tag, an int length and that many bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bin));
		assertEquals("VICS", new String(in.readNBytes(4)));
		assertEquals(1, in.readShort());
		assertEquals(p.fileVersion, in.readInt());
		assertEquals(p.id, in.readInt());
		assertEquals(p.device.PropsFile, in.readUTF());
		Map<String, byte[]> s = new LinkedHashMap<>();
		while (in.available() > 0)
			s.put(new String(in.readNBytes(4)), in.readNBytes(in.readInt()));
		// The order of the six sections is checked, not only which ones are present.
		assertEquals(java.util.List.of("VARS", "CODE", "PORT", "MBUS", "SCHD", "MENU"), java.util.List.copyOf(s.keySet()));
		return s;
	}

	@Test
	void missingDeviceFileIsAnError() {
		// The message must name the missing file so the user can tell which device is meant.
		Exception e = assertThrows(Exception.class, () -> Program.load(new JSONObject().put("device", "nosuch.devprops").put("version", 600)));
		assertTrue(e.getMessage().contains("nosuch.devprops"), e.getMessage());
	}

	@Test
	void jsonRoundTripKeepsPortsProfilesRequestsAndVariables() throws Exception {
		Program p = program();
		p.name = "Котельная";
		p.code = "MovF temp temp2";
		p.variables.get(0).init = 1; // DI1, a system variable
		p.variables.get(0).comment = "кнопка";
		Variable arr = p.findVariable("arr");
		arr.nvram = true;
		arr.init = 7;
		Port m = p.rs485Ports[0];
		m.isRs485Master = true;
		m.isRs485TcpGateway = true;
		m.masterProfile = new ModbusMasterProfile();
		m.masterProfile.timeout = 800;
		m.masterProfile.vxModules = 2;
		// The test then expects this request's third variable slot to load as varErrCount null,
		// and its second register, made by allocVar(null, 0), to have no variable.
		m.masterProfile.allocRequest(3, 17, 100, p.findVariable("temp"), p.findVariable("arr[2]"), null);
		m.masterProfile.allocVar(p.findVariable("temp2"), 1);
		m.masterProfile.allocVar(null, 0);
		p.rs485Ports[1].gatewayTargetRS485index = 0;
		p.rs485Ports[1].slaveProfile = p.slaveProfiles[2];
		p.tcpSlavePorts[1].slaveProfile = p.slaveProfiles[3];
		p.usbPort.slaveProfile = null;
		p.slaveProfiles[1].hregs.add(new ModbusReg(p.findVariable("temp"), 2));
		p.slaveProfiles[1].hregs.add(new ModbusReg(null, 0));
		p.slaveProfiles[1].coils.add(new ModbusReg(p.findVariable("DO1"), 0));
		Schedule s = new Schedule(3, 3);
		s.events[7].add(new Schedule.Event(7, 30, 21.5));
		p.schedules.add(s);
		p.ui = new JSONObject("{\"type\":\"menu\",\"title\":\"Меню\",\"items\":[{\"type\":\"var\",\"var\":\"arr[1]\"}]}");

		JSONObject json = new JSONObject();
		p.save(json);
		Program q = Program.load(new JSONObject(json.toString()));
		JSONObject again = new JSONObject();
		q.save(again);
		// Saving, reparsing the text, loading and saving again must give similar JSON. The asserts
		// below use assertSame to show that loading turns names back into the new program's own
		// Variable objects, and that an element's parent is its array.
		assertTrue(json.similar(again), again.toString());

		assertEquals(p.id, q.id);
		assertEquals(p.variables.size(), q.variables.size());
		assertEquals("кнопка", q.findVariable("DI1").comment);
		assertFalse(q.findVariable("DI1").writable);
		assertTrue(q.findVariable("arr").nvram);
		ModbusMasterRequest r = q.rs485Ports[0].masterProfile.requests.get(0);
		assertSame(q.findVariable("arr[2]"), r.varResult);
		assertSame(q.findVariable("arr"), r.varResult.parent);
		assertNull(r.varErrCount);
		assertNull(r.registers.get(1).var);
		assertTrue(q.rs485Ports[0].hasMasterProfile());
		assertSame(q.slaveProfiles[2], q.rs485Ports[1].slaveProfile);
		assertSame(q.slaveProfiles[3], q.tcpSlavePorts[1].slaveProfile);
		assertNull(q.usbPort.slaveProfile);
		assertSame(q.findVariable("temp"), q.slaveProfiles[1].hregs.get(0).var);
		assertEquals(21.5, q.schedules.get(0).events[7].get(0).value);
		assertEquals("_g0", q.hiddenVars.get(0).name);
	}

	@Test
	void codeWithCommentsAndBlankLinesCompilesOneEntryPerInstruction() throws Exception {
		Program p = program();
		p.code = "// заголовок\n\n  MovF temp temp2 // копия\nArrayGetI arr 2 arr[3]\nLimitF temp -1.5 NULL temp2\n";
		// Comments and blank lines are dropped, so four source lines give a count of 3. A variable
		// operand is a byte 1, its index and an element short, which is -1 for a scalar.
		byte[] code = sections(p.compile(), p).get("CODE");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(code));
		assertEquals(3, in.readShort());
		int temp = p.variables.indexOf(p.findVariable("temp")), arr = p.variables.indexOf(p.findVariable("arr"));
		assertEquals(Program.OPERATIONS.indexOf("MovF"), in.readShort());
		assertEquals(2, in.readByte());
		assertArrayEquals(new int[] {1, temp, -1}, new int[] {in.readByte(), in.readShort(), in.readShort()});
		// These 5 bytes are MovF's second operand, temp2.
		in.skipBytes(5);
		assertEquals(Program.OPERATIONS.indexOf("ArrayGetI"), in.readShort());
		assertEquals(3, in.readByte());
		// The middle operand, the constant 2, is a byte 2 followed by an int.
		assertArrayEquals(new int[] {1, arr, -1, 2, 2, 1, arr, 3},
				new int[] {in.readByte(), in.readShort(), in.readShort(), in.readByte(), in.readInt(), in.readByte(), in.readShort(), in.readShort()});
		assertEquals(Program.OPERATIONS.indexOf("LimitF"), in.readShort());
		assertEquals(4, in.readByte());
		in.skipBytes(5);
		// A float constant is a byte 3 followed by the float, and NULL is a single byte 0.
		assertEquals(3, in.readByte());
		assertEquals(-1.5f, in.readFloat());
		assertEquals(0, in.readByte());
	}

	@Test
	void codeErrorsNameTheLine() throws Exception {
		Program p = program();
		// The cases are an unknown operation, an undefined name counted past blank and comment
		// lines, index 4 past the end of arr, an index on a scalar, and a non-numeric index.
		for (String[] c : new String[][] {{"MovF temp temp2\nMovQ temp temp2", "2", "MovQ"}, {"\n\n// x\nMovF temp tmp", "4", "tmp"},
				{"MovI arr[4] arr[0]", "1", "arr[4]"}, {"MovF temp[0] temp2", "1", "temp[0]"}, {"MovI arr[x] arr[0]", "1", "arr[x]"}}) {
			p.code = c[0];
			SyntaxError e = assertThrows(SyntaxError.class, p::compile, c[0]);
			assertTrue(e.getMessage().contains("Строка " + c[1]) && e.getMessage().contains(c[2]), e.getMessage());
		}
	}
}

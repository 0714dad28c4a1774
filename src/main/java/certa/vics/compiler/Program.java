package certa.vics.compiler;

import certa.vics.ide.modbus.ModbusSlaveEditor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The program model: device, description, variables, code, ports, MODBUS profiles, schedules and
 * the menu. Written to and read from the program file's JSON object.
 */
public class Program {
	public static final int FILE_VERSION = 600;
	/** Format of the .vics-bin layout written by compile(). */
	public static final int BIN_FORMAT = 1;

	/**
	 * The operations of ViCS code; an operation is stored in the binary as its index here. The
	 * operation strings of the FBD blocks, then the moves that FbdVariable and the array blocks emit.
	 */
	public static final List<String> OPERATIONS = Arrays.asList(
			"Actuator3P", "AirHumCalc", "And", "ArrayGetB", "ArrayGetF", "ArrayGetI", "ArrayPutB", "ArrayPutF",
			"ArrayPutI", "AverF", "BtoI", "DFilter", "DeadBand", "Decode16", "DecodeDA4", "ExDI", "ExDO", "ExStatus",
			"FtoI", "FtoI2", "GisterF", "GisterI", "GrEqF", "GrEqI", "GreaterF", "GreaterI", "LessI", "LimMaxF",
			"LimMaxI", "LimMinF", "LimMinI", "LimitF", "LimitI", "LineF", "MaxF", "MaxI", "MinF", "MinI", "Mod",
			"MovIfB", "PI", "PID", "RangeAlarm", "Rotate2", "SRt", "ScheduleDataB", "ScheduleDataF", "ScheduleDataI",
			"ScheduleSize", "SelB", "SelCopyB", "SelCopyF", "StageOnOff", "UInt32", "WorkTime", "XYTable", "Xor",
			"MovB", "MovI", "MovF");

	public final Device device;
	public int fileVersion = FILE_VERSION;
	public int id;
	public String name = "";
	public String author = "";
	public String comment = "";
	/** System variables of the device, then the user's. */
	public final ArrayList<Variable> variables = new ArrayList<>();
	/** Variables made by the last FBD compile: globals, temporaries, null variables. */
	public final ArrayList<Variable> hiddenVars = new ArrayList<>();
	public String code = "";
	public final Port[] rs485Ports;
	public final Port[] tcpSlavePorts;
	public final Port usbPort;
	public final ModbusSlaveProfile[] slaveProfiles = new ModbusSlaveProfile[ModbusSlaveEditor.PROFILES.length];
	public final ArrayList<Schedule> schedules = new ArrayList<>();
	/** The menu tree as the UI editor keeps it. */
	public JSONObject ui = new JSONObject();

	/** A new program: the device's ports (slaves of the first profile), its system variables. */
	public Program(Device device) {
		this.device = device;
		newId();
		for (Variable v : device.vars) {
			Variable c = new Variable(v.name, v.type, 0);
			c.system = true;
			c.writable = v.writable;
			c.writableInFbd = v.writableInFbd;
			variables.add(c);
		}
		for (int i = 0; i < slaveProfiles.length; i++)
			slaveProfiles[i] = new ModbusSlaveProfile();
		rs485Ports = new Port[device.Rs485Ports];
		for (int i = 0; i < rs485Ports.length; i++)
			rs485Ports[i] = new Port(i);
		tcpSlavePorts = new Port[device.TcpSlavePorts];
		for (int i = 0; i < tcpSlavePorts.length; i++)
			tcpSlavePorts[i] = new Port(i);
		usbPort = device.UsbPort ? new Port(0) : null;
		for (Port p : allPorts())
			p.slaveProfile = slaveProfiles[0];
	}

	public void newId() {
		id = new Random().nextInt(Integer.MAX_VALUE);
	}

	private List<Port> allPorts() {
		ArrayList<Port> l = new ArrayList<>(Arrays.asList(rs485Ports));
		l.addAll(Arrays.asList(tcpSlavePorts));
		if (usbPort != null)
			l.add(usbPort);
		return l;
	}

	/** A variable by its full name ("x" or "arr[3]") among the program's and the hidden variables. */
	public Variable findVariable(String fullName) {
		String n = fullName;
		int index = -1;
		int b = fullName.indexOf('[');
		if (b > 0 && fullName.endsWith("]")) {
			n = fullName.substring(0, b);
			try {
				index = Integer.parseInt(fullName.substring(b + 1, fullName.length() - 1));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		ArrayList<Variable> all = new ArrayList<>(variables);
		all.addAll(hiddenVars);
		for (Variable v : all)
			if (v.name.equals(n)) {
				if (index < 0)
					return v;
				return index < v.arraySize ? v.element(index) : null;
			}
		return null;
	}

	// ---------------------------------------------------------------- JSON

	public static Program load(JSONObject json) throws Exception {
		Program p = new Program(Device.load(json.getString("device")));
		p.fileVersion = json.optInt("version", 0);
		if (json.has("id"))
			p.id = json.getInt("id");
		p.name = json.optString("name", "");
		p.author = json.optString("author", "");
		p.comment = json.optString("comment", "");
		p.code = json.optString("code", "");

		JSONArray a = json.optJSONArray("variables");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.optBoolean("system")) {
				// A system variable belongs to the device: only its initial value and comment are kept.
				for (Variable v : p.variables)
					if (v.system && v.name.equals(o.getString("name"))) {
						v.init = o.optDouble("init", 0);
						v.comment = o.optString("comment", "");
					}
			} else
				p.variables.add(varFromJson(o));
		}
		a = json.optJSONArray("hidden");
		for (int i = 0; a != null && i < a.length(); i++)
			p.hiddenVars.add(varFromJson(a.getJSONObject(i)));

		JSONObject ports = json.optJSONObject("ports");
		if (ports != null) {
			a = ports.optJSONArray("rs485");
			for (int i = 0; a != null && i < a.length() && i < p.rs485Ports.length; i++)
				p.portFromJson(p.rs485Ports[i], a.getJSONObject(i));
			a = ports.optJSONArray("tcp");
			for (int i = 0; a != null && i < a.length() && i < p.tcpSlavePorts.length; i++)
				p.portFromJson(p.tcpSlavePorts[i], a.getJSONObject(i));
			if (p.usbPort != null && ports.optJSONObject("usb") != null)
				p.portFromJson(p.usbPort, ports.getJSONObject("usb"));
		}

		a = json.optJSONArray("modbus");
		for (int i = 0; a != null && i < a.length() && i < p.slaveProfiles.length; i++) {
			JSONObject o = a.getJSONObject(i);
			ModbusSlaveProfile sp = p.slaveProfiles[i];
			p.regsFromJson(sp.inputs, o.optJSONArray("inputs"));
			p.regsFromJson(sp.coils, o.optJSONArray("coils"));
			p.regsFromJson(sp.iregs, o.optJSONArray("iregs"));
			p.regsFromJson(sp.hregs, o.optJSONArray("hregs"));
		}

		a = json.optJSONArray("schedules");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Schedule s = new Schedule(o.getInt("number"), o.getInt("type"));
			JSONArray days = o.optJSONArray("events");
			for (int d = 0; days != null && d < days.length() && d < Schedule.DAYS; d++) {
				JSONArray ev = days.getJSONArray(d);
				for (int k = 0; k < ev.length(); k++) {
					JSONObject e = ev.getJSONObject(k);
					s.events[d].add(new Schedule.Event(e.getInt("h"), e.getInt("m"), e.getDouble("v")));
				}
			}
			p.schedules.add(s);
		}

		JSONObject ui = json.optJSONObject("ui");
		if (ui != null)
			p.ui = ui;
		return p;
	}

	public void save(JSONObject json) {
		json.put("version", Math.max(fileVersion, FILE_VERSION));
		json.put("device", device.PropsFile);
		json.put("id", id);
		json.put("name", name);
		json.put("author", author);
		json.put("comment", comment);
		JSONArray a = new JSONArray();
		for (Variable v : variables)
			a.put(varToJson(v));
		json.put("variables", a);
		a = new JSONArray();
		for (Variable v : hiddenVars)
			a.put(varToJson(v));
		json.put("hidden", a);
		json.put("code", code);

		JSONObject ports = new JSONObject();
		a = new JSONArray();
		for (Port p : rs485Ports)
			a.put(portToJson(p));
		ports.put("rs485", a);
		a = new JSONArray();
		for (Port p : tcpSlavePorts)
			a.put(portToJson(p));
		ports.put("tcp", a);
		if (usbPort != null)
			ports.put("usb", portToJson(usbPort));
		json.put("ports", ports);

		a = new JSONArray();
		for (ModbusSlaveProfile sp : slaveProfiles)
			a.put(new JSONObject().put("inputs", regsToJson(sp.inputs)).put("coils", regsToJson(sp.coils))
					.put("iregs", regsToJson(sp.iregs)).put("hregs", regsToJson(sp.hregs)));
		json.put("modbus", a);

		a = new JSONArray();
		for (Schedule s : schedules) {
			JSONArray days = new JSONArray();
			for (ArrayList<Schedule.Event> day : s.events) {
				JSONArray ev = new JSONArray();
				for (Schedule.Event e : day)
					ev.put(new JSONObject().put("h", e.hour).put("m", e.minute).put("v", e.value));
				days.put(ev);
			}
			a.put(new JSONObject().put("number", s.number).put("type", s.type).put("events", days));
		}
		json.put("schedules", a);
		json.put("ui", ui);
	}

	/** The variable as in the program file and on the clipboard. */
	public static JSONObject varToJson(Variable v) {
		return new JSONObject().put("name", v.name).put("type", v.type).put("arraySize", v.arraySize).put("nvram", v.nvram)
				.put("init", v.init).put("comment", v.comment).put("system", v.system).put("writable", v.writable)
				.put("writableInFbd", v.writableInFbd);
	}

	private static Variable varFromJson(JSONObject o) {
		Variable v = new Variable(o.getString("name"), o.getInt("type"), o.optInt("arraySize", 0));
		v.nvram = o.optBoolean("nvram");
		v.init = o.optDouble("init", 0);
		v.comment = o.optString("comment", "");
		v.writable = o.optBoolean("writable", true);
		v.writableInFbd = o.optBoolean("writableInFbd", true);
		return v;
	}

	private static Object varName(Variable v) {
		return v == null ? JSONObject.NULL : v.fullName();
	}

	/** The variable a file names, or null for a null or unknown name. */
	private Variable var(JSONObject o, String key) {
		return o.isNull(key) ? null : findVariable(o.getString(key));
	}

	private int profileIndex(ModbusSlaveProfile sp) {
		return Arrays.asList(slaveProfiles).indexOf(sp);
	}

	private static JSONArray regsToJson(List<ModbusReg> regs) {
		JSONArray a = new JSONArray();
		for (ModbusReg r : regs)
			a.put(new JSONObject().put("var", varName(r.var)).put("digits", r.digits));
		return a;
	}

	private void regsFromJson(List<ModbusReg> regs, JSONArray a) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			regs.add(new ModbusReg(var(o, "var"), o.optInt("digits", 0)));
		}
	}

	private JSONObject portToJson(Port p) {
		JSONObject o = new JSONObject().put("isMaster", p.isRs485Master).put("gateway", p.isRs485TcpGateway)
				.put("target", p.gatewayTargetRS485index).put("slave", profileIndex(p.slaveProfile));
		ModbusMasterProfile mp = p.masterProfile;
		if (mp != null) {
			JSONArray rq = new JSONArray();
			for (ModbusMasterRequest r : mp.requests)
				rq.put(new JSONObject().put("func", r.func).put("id", r.id).put("addr", r.addr).put("cmd", varName(r.varCmd))
						.put("result", varName(r.varResult)).put("errCount", varName(r.varErrCount))
						.put("registers", regsToJson(r.registers)));
			o.put("master", new JSONObject().put("timeout", mp.timeout).put("pause", mp.pause).put("vxModules", mp.vxModules)
					.put("requests", rq));
		}
		return o;
	}

	private void portFromJson(Port p, JSONObject o) {
		p.isRs485Master = o.optBoolean("isMaster");
		p.isRs485TcpGateway = o.optBoolean("gateway");
		p.gatewayTargetRS485index = o.optInt("target", -1);
		int sp = o.optInt("slave", -1);
		p.slaveProfile = sp >= 0 && sp < slaveProfiles.length ? slaveProfiles[sp] : null;
		JSONObject m = o.optJSONObject("master");
		if (m != null) {
			ModbusMasterProfile mp = new ModbusMasterProfile();
			mp.timeout = m.optInt("timeout", mp.timeout);
			mp.pause = m.optInt("pause", mp.pause);
			mp.vxModules = m.optInt("vxModules", 0);
			JSONArray a = m.optJSONArray("requests");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				ModbusMasterRequest rq = mp.allocRequest(r.getInt("func"), r.getInt("id"), r.getInt("addr"), var(r, "cmd"),
						var(r, "result"), var(r, "errCount"));
				regsFromJson(rq.registers, r.optJSONArray("registers"));
			}
			p.masterProfile = mp;
		}
	}

	// ---------------------------------------------------------------- compiler

	public static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d{1,9}");

	/**
	 * Compiles the program into the .vics-bin image. Everything is big-endian (DataOutputStream);
	 * "utf" is a string of writeUTF (u16 length, modified UTF-8).
	 *
	 * <pre>
	 * header:   "VICS", u16 format (1), i32 fileVersion, i32 id, utf device file
	 * sections: 4-byte ASCII tag, i32 length of the body in bytes, body; in the order below
	 *
	 * ref   = i16 variable index in VARS (-1 none), i16 element index (-1 scalar or whole array)
	 * regs  = u16 count, count × (ref, u8 digits)
	 *
	 * VARS  u16 count, per variable (program variables then hidden ones; the index is the position):
	 *       u8 type (1 BOOL, 2 INT, 3 FLOAT), u8 flags (1 nvram, 2 system, 4 writable,
	 *       8 writable in FBD), u16 array size (0 scalar), f32 initial value
	 * CODE  u16 count, per code line that holds an instruction: u16 operation (index in OPERATIONS),
	 *       u8 argument count, per argument u8 kind then: 0 NULL (nothing), 1 variable (ref),
	 *       2 integer constant (i32), 3 real constant (f32)
	 * PORT  u8 RS485 count, per port: u8 flags (1 master, 2 TCP gateway), i8 gateway target RS485
	 *       index (-1 none), i8 slave profile (-1 none), then for a master: u16 timeout ms,
	 *       u16 pause ms, u8 expansion modules, u16 request count, per request: u8 function,
	 *       u8 slave id, u16 address, ref command, ref result, ref error counter, regs;
	 *       u8 TCP slave count, per port i8 slave profile; u8 USB (0 none, 1 then i8 slave profile)
	 * MBUS  u8 profile count, per profile regs of discrete inputs, coils, input regs, holding regs
	 * SCHD  u8 count, per schedule: u8 number, u8 type, 8 days × (u8 count, count × (u8 hour,
	 *       u8 minute, f32 value))
	 * MENU  the menu tree from its root: an item is u8 0 (menu), utf title, u16 count, the items;
	 *       or u8 1 (variable), ref
	 * </pre>
	 */
	public byte[] compile() throws SyntaxError {
		try {
			IdentityHashMap<Variable, Integer> index = new IdentityHashMap<>();
			ArrayList<Variable> all = new ArrayList<>(variables);
			all.addAll(hiddenVars);
			for (Variable v : all)
				index.put(v, index.size());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBytes("VICS");
			out.writeShort(BIN_FORMAT);
			out.writeInt(fileVersion);
			out.writeInt(id);
			out.writeUTF(device.PropsFile);

			Section s = new Section();
			s.out.writeShort(all.size());
			for (Variable v : all) {
				s.out.writeByte(v.type);
				s.out.writeByte((v.nvram ? 1 : 0) | (v.system ? 2 : 0) | (v.writable ? 4 : 0) | (v.writableInFbd ? 8 : 0));
				s.out.writeShort(v.arraySize);
				s.out.writeFloat((float) v.init);
			}
			s.writeTo(out, "VARS");

			s = new Section();
			compileCode(s.out, index);
			s.writeTo(out, "CODE");

			s = new Section();
			s.out.writeByte(rs485Ports.length);
			for (Port p : rs485Ports) {
				s.out.writeByte((p.isRs485Master ? 1 : 0) | (p.isRs485TcpGateway ? 2 : 0));
				s.out.writeByte(p.gatewayTargetRS485index);
				s.out.writeByte(profileIndex(p.slaveProfile));
				if (p.isRs485Master) {
					ModbusMasterProfile mp = p.masterProfile;
					s.out.writeShort(mp.timeout);
					s.out.writeShort(mp.pause);
					s.out.writeByte(mp.vxModules);
					s.out.writeShort(mp.requests.size());
					for (ModbusMasterRequest r : mp.requests) {
						s.out.writeByte(r.func);
						s.out.writeByte(r.id);
						s.out.writeShort(r.addr);
						writeRef(s.out, index, r.varCmd, p + ": запрос");
						writeRef(s.out, index, r.varResult, p + ": запрос");
						writeRef(s.out, index, r.varErrCount, p + ": запрос");
						writeRegs(s.out, index, r.registers, p + ": запрос");
					}
				}
			}
			s.out.writeByte(tcpSlavePorts.length);
			for (Port p : tcpSlavePorts)
				s.out.writeByte(profileIndex(p.slaveProfile));
			s.out.writeByte(usbPort != null ? 1 : 0);
			if (usbPort != null)
				s.out.writeByte(profileIndex(usbPort.slaveProfile));
			s.writeTo(out, "PORT");

			s = new Section();
			s.out.writeByte(slaveProfiles.length);
			for (int i = 0; i < slaveProfiles.length; i++) {
				ModbusSlaveProfile sp = slaveProfiles[i];
				String where = ModbusSlaveEditor.PROFILES[i];
				writeRegs(s.out, index, sp.inputs, where);
				writeRegs(s.out, index, sp.coils, where);
				writeRegs(s.out, index, sp.iregs, where);
				writeRegs(s.out, index, sp.hregs, where);
			}
			s.writeTo(out, "MBUS");

			s = new Section();
			s.out.writeByte(schedules.size());
			for (Schedule sc : schedules) {
				s.out.writeByte(sc.number);
				s.out.writeByte(sc.type);
				for (ArrayList<Schedule.Event> day : sc.events) {
					s.out.writeByte(day.size());
					for (Schedule.Event e : day) {
						s.out.writeByte(e.hour);
						s.out.writeByte(e.minute);
						s.out.writeFloat((float) e.value);
					}
				}
			}
			s.writeTo(out, "SCHD");

			s = new Section();
			writeMenu(s.out, index, ui.has("type") ? ui : new JSONObject().put("type", "menu").put("title", "Меню"));
			s.writeTo(out, "MENU");
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body of a section, written after its tag and length. */
	private static class Section {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		void writeTo(DataOutputStream dst, String tag) throws IOException {
			dst.writeBytes(tag);
			dst.writeInt(bytes.size());
			bytes.writeTo(dst);
		}
	}

	private void compileCode(DataOutputStream out, IdentityHashMap<Variable, Integer> index) throws IOException, SyntaxError {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		int count = 0;
		String[] lines = code.split("\r?\n", -1);
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n];
			int c = line.indexOf("//");
			if (c >= 0)
				line = line.substring(0, c);
			line = line.trim();
			if (line.isEmpty())
				continue;
			String[] t = line.split("\\s+");
			String where = "Строка " + (n + 1) + ": ";
			int op = OPERATIONS.indexOf(t[0]);
			if (op < 0)
				throw new SyntaxError(where + "неизвестная операция " + t[0]);
			body.writeShort(op);
			body.writeByte(t.length - 1);
			for (int i = 1; i < t.length; i++) {
				String a = t[i];
				if (a.equals("NULL"))
					body.writeByte(0);
				else if (INTEGER.matcher(a).matches()) {
					body.writeByte(2);
					body.writeInt(Integer.parseInt(a));
				} else if (NUMBER.matcher(a).matches()) {
					body.writeByte(3);
					body.writeFloat(Float.parseFloat(a));
				} else {
					body.writeByte(1);
					writeRef(body, index, codeVariable(a, where), where);
				}
			}
			count++;
		}
		out.writeShort(count);
		bytes.writeTo(out);
	}

	/** The variable an argument of the code names: "x", "arr" (the whole array) or "arr[3]". */
	private Variable codeVariable(String a, String where) throws SyntaxError {
		int b = a.indexOf('[');
		Variable v = findVariable(b > 0 ? a.substring(0, b) : a);
		if (v == null || b == 0)
			throw new SyntaxError(where + "неизвестная переменная " + a);
		if (b < 0)
			return v;
		String n = a.endsWith("]") ? a.substring(b + 1, a.length() - 1) : "";
		int i = n.matches("\\d{1,5}") ? Integer.parseInt(n) : -1;
		if (i < 0 || i >= v.arraySize)
			throw new SyntaxError(where + "неверный индекс элемента " + a
					+ (v.arraySize > 0 ? " (размер массива " + v.arraySize + ")" : " (не массив)"));
		return v.element(i);
	}

	private static void writeRef(DataOutputStream out, IdentityHashMap<Variable, Integer> index, Variable v, String where)
			throws IOException, SyntaxError {
		if (v == null) {
			out.writeShort(-1);
			out.writeShort(-1);
			return;
		}
		Integer i = index.get(v.parent != null ? v.parent : v);
		if (i == null)
			throw new SyntaxError(where + " - переменной " + v.fullName() + " нет в программе");
		out.writeShort(i);
		out.writeShort(v.parent != null ? v.index : -1);
	}

	private static void writeRegs(DataOutputStream out, IdentityHashMap<Variable, Integer> index, List<ModbusReg> regs,
			String where) throws IOException, SyntaxError {
		out.writeShort(regs.size());
		for (ModbusReg r : regs) {
			writeRef(out, index, r.var, where);
			out.writeByte(r.digits);
		}
	}

	private void writeMenu(DataOutputStream out, IdentityHashMap<Variable, Integer> index, JSONObject item)
			throws IOException, SyntaxError {
		if ("var".equals(item.optString("type"))) {
			Variable v = findVariable(item.optString("var"));
			if (v == null)
				throw new SyntaxError("Меню: неизвестная переменная " + item.optString("var"));
			out.writeByte(1);
			writeRef(out, index, v, "Меню");
			return;
		}
		out.writeByte(0);
		out.writeUTF(item.optString("title", ""));
		JSONArray items = item.optJSONArray("items");
		out.writeShort(items != null ? items.length() : 0);
		for (int i = 0; items != null && i < items.length(); i++)
			writeMenu(out, index, items.getJSONObject(i));
	}
}

package certa.vics.compiler;

import certa.vics.ide.modbus.ModbusSlaveEditor;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * The program model: device, description, variables, code, ports, MODBUS profiles, schedules and
 * the menu. Written to and read from the program file's JSON object.
 */
public class Program {
	public static final int FILE_VERSION = 600;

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
	}

	public void newId() {
		id = new Random().nextInt(Integer.MAX_VALUE);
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
		for (ArrayList<Variable> list : java.util.List.of(variables, hiddenVars))
			for (Variable v : list)
				if (v.name.equals(n)) {
					if (index < 0)
						return v;
					return index < v.arraySize ? v.element(index) : null;
				}
		return null;
	}

	public static Program load(JSONObject json) throws Exception {
		// TODO
		return new Program(Device.load(json.getString("device")));
	}

	public void save(JSONObject json) {
		// TODO
		json.put("version", fileVersion);
		json.put("device", device.PropsFile);
	}

	public byte[] compile() throws SyntaxError {
		// TODO
		return new byte[0];
	}
}

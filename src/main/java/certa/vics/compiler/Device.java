/*
 * Turns a device description properties file into a Device holding port counts, the USB flag, the
 * expansion module limit, the NVRAM size and the system variables. open chooses where the file
 * comes from, and load parses it and converts each field.
 */
package certa.vics.compiler;

import certa.vics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A controller model, read from devices/&lt;file&gt;.devprops on the class path, or from
 * Utils.RootDir when the system property externalDevprops is "1". System variables are listed in
 * Vars as name:type:access, access r (read-only), w (writable) or u (writable by the user but not
 * by FBD).
 */
public class Device {
	public String Name;
	public String PropsFile;
	public int MaxVxModules;
	public int NvramSize;
	public int Rs485Ports;
	public int TcpSlavePorts;
	public boolean UsbPort;
	/**
	 * System variables parsed from Vars in file order, each marked system.
	 */
	public final ArrayList<Variable> vars = new ArrayList<>();

	public static Device load(String propsFile) throws Exception {
		Properties p = new Properties();
		// Reading through a UTF-8 Reader keeps non-ASCII names and values intact, since
		// Properties.load on a bare InputStream assumes ISO-8859-1.
		try (InputStream in = open(propsFile); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(r);
		}
		Device d = new Device();
		d.PropsFile = propsFile;
		d.Name = p.getProperty("Name", propsFile);
		// A numeric key that is absent defaults to 0, but text that is not an integer makes
		// parseInt throw, and the exception reaches the caller.
		d.Rs485Ports = Integer.parseInt(p.getProperty("Rs485Ports", "0").trim());
		d.TcpSlavePorts = Integer.parseInt(p.getProperty("TcpSlavePorts", "0").trim());
		// Only the exact text 1 enables USB.
		d.UsbPort = "1".equals(p.getProperty("UsbPort", "0").trim());
		d.MaxVxModules = Integer.parseInt(p.getProperty("MaxVxModules", "0").trim());
		d.NvramSize = Integer.parseInt(p.getProperty("NvramSize", "0").trim());
		// Entries are separated by whitespace. For example, Tout:3:r gives a FLOAT variable that
		// is neither writable nor writable in FBD, and Mode:2:u gives one that is writable but not
		// in FBD. An empty Vars splits into one empty token, which is skipped. An entry with fewer
		// than three fields throws.
		for (String s : p.getProperty("Vars", "").trim().split("\\s+")) {
			if (s.isEmpty())
				continue;
			String[] f = s.split(":");
			Variable v = new Variable(f[0], Integer.parseInt(f[1]), 0);
			v.system = true;
			v.writable = !f[2].equals("r");
			v.writableInFbd = f[2].equals("w");
			d.vars.add(v);
		}
		return d;
	}

	private static InputStream open(String propsFile) throws Exception {
		// Any other value, including an absent property, loads from /devices/ on the class path.
		if ("1".equals(System.getProperty("externalDevprops", "0"))) {
			File f = new File(Utils.RootDir, propsFile);
			if (!f.isFile())
				throw new FileNotFoundException("Нет описания устройства " + f);
			return new FileInputStream(f);
		}
		InputStream in = Device.class.getResourceAsStream("/devices/" + propsFile);
		if (in == null)
			throw new FileNotFoundException("Нет описания устройства " + propsFile);
		return in;
	}
}

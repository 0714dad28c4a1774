package standin;

import com.ghgande.j2mod.modbus.procimg.ObservableRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;
import com.ghgande.j2mod.modbus.util.Observable;
import com.ghgande.j2mod.modbus.util.Observer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the controller, which can't be had here: a Modbus TCP slave and a Modbus RTU over
 * TCP slave on 127.0.0.1 (j2mod's slave), answering device id 1, with the register map
 * the IDE expects:
 * <ul>
 * <li>the profile's tables from address 0: discrete inputs and coils 0..9999, input registers
 * 0..16767, holding registers 0..65535, all 0 at start, holding what is written;</li>
 * <li>schedule n (1..12) at holding registers 1000 + 260·(n−1): type, 3 unused, then 8 days × 8
 * events × (hour, minute, value high, value low); every hour starts at 255 (empty);</li>
 * <li>the archive: input registers 16000..16767, 256 entries × (time high, time low, alarm code);</li>
 * <li>flash: holding registers 20000..20001 the image length in bytes, 20002.. the image two bytes
 * a register (big-endian); writing 1 to 19999 stores the image in the image file and sets 19999
 * back to 0.</li>
 * </ul>
 * Registers can be preset from a file of "kind address value" lines (kind di, coil, ir, hr;
 * # starts a comment). Command line: {@code java -cp target/vics-ide.jar standin.ControllerStandIn
 * --port 1502 --rtu-port 1503 --image flashed.bin [--preset regs.txt]}.
 */
public class ControllerStandIn implements AutoCloseable {
	public static final int BITS = 10000, INPUT_REGS = 16768, HOLDING_REGS = 65536;
	public static final int SCHEDULES = 1000, SCHEDULE_SIZE = 260;
	public static final int COMMIT = 19999, LENGTH = 20000, IMAGE = 20002;

	final SimpleProcessImage image = new SimpleProcessImage();
	final ObservableRegister commit = new ObservableRegister();
	final File imageFile;
	final List<ModbusSlave> slaves = new ArrayList<>();

	ControllerStandIn(File imageFile) {
		this.imageFile = imageFile;
		for (int i = 0; i < BITS; i++) {
			image.addDigitalIn(new SimpleDigitalIn(false));
			image.addDigitalOut(new SimpleDigitalOut(false));
		}
		for (int i = 0; i < INPUT_REGS; i++)
			image.addInputRegister(new SimpleInputRegister(0));
		for (int i = 0; i < HOLDING_REGS; i++)
			image.addRegister(i == COMMIT ? commit : new SimpleRegister(0));
		for (int n = 0; n < 12; n++)
			for (int e = 0; e < 64; e++)
				set("hr", SCHEDULES + SCHEDULE_SIZE * n + 4 + e * 4, 255);
		commit.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				if (commit.getValue() == 1)
					new Thread(new Runnable() {
						@Override
						public void run() {
							storeImage();
						}
					}, "stand-in flash").start();
			}
		});
	}

	/**
	 * Starts the two slaves on 127.0.0.1 (Modbus TCP on port, RTU over TCP on rtuPort unless it is
	 * 0) answering device id 1; a flash commit is stored in imageFile (may be null).
	 */
	public static ControllerStandIn start(int port, int rtuPort, File imageFile) throws Exception {
		ControllerStandIn c = new ControllerStandIn(imageFile);
		try {
			c.open(port, false);
			if (rtuPort > 0)
				c.open(rtuPort, true);
		} catch (Exception e) {
			c.close();
			throw e;
		}
		return c;
	}

	private void open(int port, boolean rtu) throws Exception {
		ModbusSlave s = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 4, rtu);
		slaves.add(s);
		s.addProcessImage(1, image);
		s.open();
	}

	@Override
	public void close() {
		for (ModbusSlave s : slaves)
			ModbusSlaveFactory.close(s);
		slaves.clear();
	}

	/** Sets a register: kind di, coil, ir or hr. */
	public void set(String kind, int addr, int value) {
		switch (kind) {
		case "di": ((SimpleDigitalIn) image.getDigitalIn(addr)).set(value != 0); break;
		case "coil": image.getDigitalOut(addr).set(value != 0); break;
		case "ir": ((SimpleInputRegister) image.getInputRegister(addr)).setValue(value); break;
		case "hr": image.getRegister(addr).setValue(value); break;
		default: throw new IllegalArgumentException("Unknown register kind: " + kind);
		}
	}

	/** A register's value: bits 0/1, registers unsigned. */
	public int get(String kind, int addr) {
		switch (kind) {
		case "di": return image.getDigitalIn(addr).isSet() ? 1 : 0;
		case "coil": return image.getDigitalOut(addr).isSet() ? 1 : 0;
		case "ir": return image.getInputRegister(addr).toUnsignedShort();
		case "hr": return image.getRegister(addr).toUnsignedShort();
		default: throw new IllegalArgumentException("Unknown register kind: " + kind);
		}
	}

	/** Presets registers from "kind address value" lines; blank lines and # comments are skipped. */
	public void preset(File file) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			n++;
			int c = line.indexOf('#');
			String s = (c >= 0 ? line.substring(0, c) : line).trim();
			if (s.isEmpty())
				continue;
			String[] f = s.split("\\s+");
			try {
				if (f.length != 3)
					throw new IllegalArgumentException("expected: kind address value");
				set(f[0].toLowerCase(), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": " + e.getMessage(), e);
			}
		}
	}

	/** The flash commit: the image from the length and image registers to the image file. */
	synchronized void storeImage() {
		try {
			long len = ((long) get("hr", LENGTH) << 16) | get("hr", LENGTH + 1);
			if (len > (long) (HOLDING_REGS - IMAGE) * 2)
				throw new IOException("Image length " + len + " beyond the registers");
			byte[] b = new byte[(int) len];
			for (int i = 0; i < b.length; i++) {
				int r = get("hr", IMAGE + i / 2);
				b[i] = (byte) (i % 2 == 0 ? r >> 8 : r);
			}
			if (imageFile != null)
				Files.write(imageFile.toPath(), b);
			System.out.println("Stand-in: stored an image of " + len + " bytes" + (imageFile != null ? " in " + imageFile : ""));
		} catch (IOException e) {
			System.err.println("Stand-in: flash failed: " + e.getMessage());
		}
		commit.setValue(0);
	}

	public static void main(String[] args) throws Exception {
		int port = 1502, rtuPort = 1503;
		File imageFile = null, presetFile = null;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			String v = i + 1 < args.length ? args[i + 1] : null;
			if (v == null || !a.startsWith("--")) {
				System.err.println("Usage: standin.ControllerStandIn --port 1502 --rtu-port 1503 --image flashed.bin [--preset regs.txt]");
				System.exit(2);
			}
			i++;
			switch (a) {
			case "--port": port = Integer.parseInt(v); break;
			case "--rtu-port": rtuPort = Integer.parseInt(v); break;
			case "--image": imageFile = new File(v); break;
			case "--preset": presetFile = new File(v); break;
			default:
				System.err.println("Unknown option: " + a);
				System.exit(2);
			}
		}
		ControllerStandIn c = start(port, rtuPort, imageFile);
		if (presetFile != null)
			c.preset(presetFile);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				c.close();
			}
		}));
		System.out.println("Stand-in controller, device id 1: Modbus TCP 127.0.0.1:" + port
			+ (rtuPort > 0 ? ", RTU over TCP 127.0.0.1:" + rtuPort : "")
			+ (imageFile != null ? ", flash image to " + imageFile : ""));
		Thread.currentThread().join();
	}
}

package certa.vics.ide;

import certa.vics.PropertiesFile;
import certa.vics.compiler.Variable;
import certa.vics.ide.variables.VariableRef;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.ControllerStandIn;

/** Steps several tests share: a main window, a user variable, the connection settings, the stand-in controller. */
public class TestSteps {

	/** A main window holding a new program for the device; on the Swing thread. */
	public static MainFrame frameWithNewProgram(String deviceFile) {
		MainFrame f = new MainFrame();
		f.createNewProgram(deviceFile);
		return f;
	}

	/** Adds a user variable to the program and returns its reference. */
	public static VariableRef variable(MainFrame f, String name, int type, int arraySize) {
		Variable v = new Variable(name, type, arraySize);
		f.program.variables.add(v);
		f.getVarsEditor().updateTable();
		return f.getVarsEditor().makeRef(v);
	}

	/** Settings of the connection dialogs (fresh properties): Modbus TCP to 127.0.0.1:port, device id 1. */
	public static void connectTo(int port) throws Exception {
		File props = Files.createTempFile("vics-test", ".properties").toFile();
		props.deleteOnExit();
		Main.props = new PropertiesFile(props);
		Main.props.saveString("comm.kind", "1");
		Main.props.saveString("comm.host", "127.0.0.1");
		Main.props.saveString("comm.tcpPort", Integer.toString(port));
		Main.props.saveString("comm.id", "1");
	}

	/** The stand-in controller on a free port, the settings pointing at it; a flash is stored in image (may be null). */
	public static ControllerStandIn startController(File image) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		connectTo(port);
		return ControllerStandIn.start(port, 0, image);
	}
}

/*
 * Reads settings from a file once when constructed, answers reads from memory and rewrites the
 * whole file after each change; errors while reading or writing are logged without a message box
 * and are not rethrown.
 */
package certa.vics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A java.util.Properties kept in a file; every saveString stores the file at once.
 */
public class PropertiesFile {
	final File file;
	final Properties props = new Properties();

	public PropertiesFile(File file) {
		this.file = file;
		// A missing path or a directory leaves props empty, so getString returns the given
		// defaults.
		if (file.isFile())
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				Utils.ProcessException(e, false);
			}
	}

	public String getString(String key, String def) {
		return props.getProperty(key, def);
	}

	public void saveString(String key, String value) {
		props.setProperty(key, value);
		// The file is truncated and rewritten in full; if this fails, the new value still stays in
		// props.
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (Exception e) {
			Utils.ProcessException(e, false);
		}
	}
}

package org.fensafen.xucker.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * ApplicationProperties kept in a java.util.Properties file. The file is read when the object is
 * made and again on load; loading adds to the values already set, so set values stand as defaults
 * for keys the file lacks.
 */
public class FileProperties implements ApplicationProperties {

	private File file;

	private Properties properties = new Properties();

	public FileProperties(File file) {
		this.file = file;
		load();
	}

	public boolean exist() {
		return file.exists();
	}

	public String get(String key) {
		return properties.getProperty(key);
	}

	public String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public void set(String key, String value) {
		properties.setProperty(key, value);
	}

	public boolean getBoolean(String key) {
		return Boolean.valueOf(get(key)).booleanValue();
	}

	public void setBoolean(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	public void load() {
		if (!file.exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void save() {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static File searchFileAroundClass(String filename) {
		return ApplicationUtil.searchFileAroundClass(filename);
	}
}

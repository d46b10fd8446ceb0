/*
 * A preferences node backed by a file. The constructor imports the file's exported preferences if
 * the file exists, and each flush writes this node back out to the file. Reads and writes of keys
 * go to the system root node. searchFileAroundClass separately finds a file by climbing the
 * directories above the place this class was loaded from.
 */
package org.fensafen.xucker.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public class _FilePreference extends AbstractPreferences implements
		PreferenceChangeListener {

	/**
	 * Read once on construction and overwritten by each flush.
	 */
	private File file;

	public _FilePreference(File prop) {
		// A null parent and an empty name make this a root node.
		super(null, "");
		System.out.println("import" + prop.getAbsolutePath());

		this.addPreferenceChangeListener(this);
		this.file = prop;
		if (file.exists()) {
			try {
				// importPreferences puts the imported values into the standard Preferences tree
				// named in the file, not into this object.
				Preferences.importPreferences(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidPreferencesFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		try {
			// Locking on the class object serializes exports from every instance, since all of
			// them share this one class.
			synchronized (getClass()) {
				exportNode(new FileOutputStream(file));
				System.out.println("output:" + file.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		return null;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		// Keys, lookups and stores all go to the system root node, so this node keeps no values of
		// its own.
		return Preferences.systemRoot().keys();
	}

	@Override
	protected void removeSpi(String arg0) {
	}

	@Override
	protected String getSpi(String key) {
		return Preferences.systemRoot().get(key, "");
	}

	@Override
	protected void putSpi(String key, String value) {
		Preferences.systemRoot().put(key, value);
	}

	@Override
	protected AbstractPreferences childSpi(String arg0) {
		return null;
	}

	public void preferenceChange(PreferenceChangeEvent arg0) {
	}

	public static File searchFileAroundClass(String filename) {
		ClassLoader loader = _FilePreference.class.getClassLoader();
		String classname = _FilePreference.class.getName();
		classname = classname.replaceAll("\\.", "/");
		classname = classname + ".class";
		// The class's own resource URL shows where it was loaded from, either a directory or a
		// jar.
		URL url = loader.getResource(classname);
		String str = url.toString();

		if (str.startsWith("jar:")) {
			// For a jar URL such as jar:file:/lib/app.jar!/org/..., keeping only what lies between
			// "jar:" and the last "!" leaves file:/lib/app.jar.
			int pos = str.lastIndexOf("!");
			str = str.substring("jar:".length(), pos);
		}
		// Only file URLs are searched; any other URL returns null.
		if (str.startsWith("file:/")) {

			File check = new File(URLDecoder.decode(str.substring("file:/"
					.length())));
			// The search starts in the directory that holds the class file or jar and climbs one
			// parent at a time. It returns the first match, or null once it passes the filesystem
			// root.
			check = check.getParentFile();
			do {
				File f = new File(check, filename);
				if (f.exists()) {
					return f;
				}
				check = check.getParentFile();
			} while (check != null);
		}
		return null;

	}

}

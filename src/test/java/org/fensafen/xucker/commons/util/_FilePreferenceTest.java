/*
 * Stores a value through _FilePreference, checks the XML entry it flushes to its file, then reads
 * it back through a new instance.
 */
package org.fensafen.xucker.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class _FilePreferenceTest {
	/**
	 * One folder for the whole class stands in as the Java preferences system root.
	 */
	@ClassRule
	public static TemporaryFolder systemRoot = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsValuesInItsFile() throws Exception {
		// the preferences live in the system root: keep this machine's out of the test
		System.setProperty("java.util.prefs.systemRoot", systemRoot.getRoot().getPath());
		File file = new File(tmp.getRoot(), "pref.xml");
		_FilePreference pref = new _FilePreference(file);
		pref.put("volume", "7");
		pref.flush();
		assertTrue(Files.readString(file.toPath()).contains("<entry key=\"volume\" value=\"7\"/>"));

		// With the key removed from the system root, the "7" read by the new instance is expected
		// to come from the file.
		Preferences.systemRoot().remove("volume");
		assertEquals("7", new _FilePreference(file).get("volume", null));
	}
}

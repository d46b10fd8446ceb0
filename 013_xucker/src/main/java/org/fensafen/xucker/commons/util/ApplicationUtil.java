package org.fensafen.xucker.commons.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ApplicationUtil {

	/**
	 * Finds where this class was loaded from (a class folder or a jar), then walks up from the
	 * folder holding it, looking for filename in each folder. Returns null if nothing matches or
	 * the location is not a file: URL.
	 */
	public static File searchFileAroundClass(String filename) {
		String classname = ApplicationUtil.class.getName().replaceAll("\\.", "/") + ".class";
		URL url = ApplicationUtil.class.getClassLoader().getResource(classname);
		String str = url.toString();

		if (str.startsWith("jar:")) {
			// "jar:file:/a/b.jar!/org/..." becomes "file:/a/b.jar".
			str = str.substring("jar:".length(), str.lastIndexOf("!"));
		}
		if (!str.startsWith("file:")) {
			return null;
		}
		File check;
		try {
			check = new File(new URI(str)).getParentFile();
		} catch (URISyntaxException e) {
			return null;
		}
		while (check != null) {
			File f = new File(check, filename);
			if (f.exists()) {
				return f;
			}
			check = check.getParentFile();
		}
		return null;
	}
}

package org.fensafen.xucker.rcp.audio;

import java.io.File;

public class AudioUtils {
	/**
	 * Returns the text after the last "." of the file's name, or "" when it has none.
	 */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getExtension(String name) {
		int index = name.lastIndexOf('.');
		if (index == -1) {
			return "";
		}
		return name.substring(index + 1);
	}
}

package jp.quadevex.akjrcp.commons.util;

public class FileNameUtils {
	/**
	 * True when the program runs on Windows Vista.
	 */
	public static boolean isVista() {
		return "Windows Vista".equals(System.getProperty("os.name"));
	}
}

package jp.quadevex.akjrcp.commons.plugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PluginUtils {
	/**
	 * Returns the folder of the installed plug-in with that symbolic name, or null when no such
	 * plug-in is installed or it is no folder.
	 */
	public static File getPluginDir(String bundleId) {
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null) {
			return null;
		}
		try {
			File dir = FileLocator.getBundleFile(bundle);
			return dir.isDirectory() ? dir : null;
		} catch (IOException e) {
			return null;
		}
	}
}

package org.fensafen.xucker.rcp.snack;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;

/**
 * The Snack plug-in: its folder holds the Tcl scripts that SnackExecuter runs.
 */
public class Snack_rcpPlugin extends Plugin {

	private static Snack_rcpPlugin plugin;

	public Snack_rcpPlugin() {
		plugin = this;
	}

	public static Snack_rcpPlugin getDefault() {
		return plugin;
	}

	/**
	 * The tcl folder of this plug-in's folder.
	 */
	public File getSnackExecuterDirectory() {
		try {
			return new File(FileLocator.getBundleFile(getBundle()), "tcl");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

package sytazo;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the sytazo plug-in. The Gtalk synthesizer (gtalk.exe and its ssm.conf) lives in the
 * plug-in folder's "gtalk" directory.
 */
public class GtalkPlugin extends AbstractUIPlugin {
	private static GtalkPlugin plugin;

	public GtalkPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public static GtalkPlugin getDefault() {
		return plugin;
	}

	public File getGtalkDirectory() {
		return new File(toPluginDir(this), "gtalk");
	}

	// <install>/plugins/<symbolic name>_<bundle version>
	private File toPluginDir(AbstractUIPlugin plugin) {
		return new File(Platform.getInstallLocation().getURL().getPath(), "plugins/"
				+ plugin.getBundle().getSymbolicName() + "_"
				+ plugin.getBundle().getHeaders().get("Bundle-Version"));
	}
}

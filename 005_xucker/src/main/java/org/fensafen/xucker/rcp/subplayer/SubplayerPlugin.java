package org.fensafen.xucker.rcp.subplayer;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The subtitle player plug-in; its preference store holds the subview.* and subplay.* settings.
 */
public class SubplayerPlugin extends AbstractUIPlugin {
	private static SubplayerPlugin plugin;

	public SubplayerPlugin() {
		plugin = this;
	}

	public static SubplayerPlugin getDefault() {
		return plugin;
	}

	/**
	 * The plug-in's folder: plugins/&lt;symbolic name&gt;_&lt;Bundle-Version&gt; under the install area.
	 */
	public static File toPluginDir(Plugin plugin) {
		return new File(Platform.getInstallLocation().getURL().getPath(), "plugins/" + plugin.getBundle().getSymbolicName()
				+ "_" + plugin.getBundle().getHeaders().get("Bundle-Version"));
	}
}

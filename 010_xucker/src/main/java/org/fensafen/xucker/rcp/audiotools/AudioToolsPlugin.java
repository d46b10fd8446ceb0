package org.fensafen.xucker.rcp.audiotools;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The audio tools plug-in: its preferences (the converter pages' and the spectrogram view's) and
 * the folder the spectrogram view writes its tiles to.
 */
public class AudioToolsPlugin extends AbstractUIPlugin {

	private static AudioToolsPlugin plugin;

	public AudioToolsPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		store.setDefault("spectrogram.initialZoom", "1");
		store.setDefault("spectrogram.jpeg_quality", 85);
	}

	public static AudioToolsPlugin getDefault() {
		return plugin;
	}

	/**
	 * A folder of this plug-in's own in the workspace, since the spectrogram view empties it
	 * before each file.
	 */
	public File getSpectrogramDirectory() {
		File dir = new File(getStateLocation().toFile(), "spectrogram");
		dir.mkdirs();
		return dir;
	}
}

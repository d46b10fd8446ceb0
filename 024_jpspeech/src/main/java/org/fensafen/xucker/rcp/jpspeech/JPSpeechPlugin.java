package org.fensafen.xucker.rcp.jpspeech;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JPSpeechPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static JPSpeechPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	//Welnovio JPのインストール先

	private String mboraDirectoryName = "welnovio";

	/**
	 * The constructor.
	 */
	public JPSpeechPlugin() {
		super();
		// getDefault() returns null until this constructor has run, and getResourceString depends
		// on it.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("org.fensafen.xucker.JpspeechPluginResources");
		} catch (MissingResourceException x) {
			// A null bundle makes getResourceString hand back the key itself.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static JPSpeechPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = JPSpeechPlugin.getDefault().getResourceBundle();
		try {
			// A missing bundle and a missing key both fall back to the key, so it shows as plain
			// text.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Mbrolaのインストールディレクトリを返します。
	 * @return File Mbrolaのディレクトリ。
	 */
	public File getMboraDirectory() {
		//まずシステムプロパティを見る。
		if (System.getProperty("welnovio.home") != null) {
			// The welnovio.home system property overrides every fixed location and is returned
			// without checking that it exists.
			return new File(System.getProperty("welnovio.home"));
		}
		//windowsの場合、C:\Program Files\フォルダ
		if (Platform.getOS().equals(Platform.OS_WIN32))  {
			File f = new File("C:\\Program Files\\" + mboraDirectoryName);
			if (f.exists() && f.isDirectory()) {
				return f;
			}
		//unixの場合
		} else {
			File f = new File("/usr/local/bin/" + mboraDirectoryName);
			if (f.exists() && f.isDirectory()) {
				return f;
			}
		}
		//pluginsフォルダ以下
		File f = new File(toPluginDir(this), mboraDirectoryName);
		if (f.exists() && f.isDirectory()) {
			return f;
		}
		// Null means no directory was found, and callers must handle it.
		return null;
	}

	/**
	 * プラグインディレクトリを得るメソッド。
	 * @param plugin AbstractUIPlugin
	 * @return File プラグインディレクトリ。
	 */
	private File toPluginDir(AbstractUIPlugin plugin) {
		// Symbolic name x and Bundle-Version 1.0.0 give <install>/plugins/x_1.0.0.
		return new File(Platform.getInstallLocation().getURL().getPath(),
						"plugins/" + plugin.getBundle().getSymbolicName()
						+"_" + plugin.getBundle().getHeaders().get(("Bundle-Version")));
	}

	/**
	 * Mbrola実行ファイルを返します。
	 * @return File Mbrolaのファイル。
	 */
	public File getMboraExecuteFile() {
		File mboraDir = getMboraDirectory();
		if (mboraDir != null) {
			if (Platform.getOS().equals(Platform.OS_WIN32))  {
				// On Windows, welnovio.exe is preferred and a plain welnovio file is the fallback.
				File executeFile = new File(mboraDir, "welnovio.exe");
				if (executeFile.exists()) {
					return executeFile;
				} else {
					executeFile = new File(mboraDir, "welnovio");
					if (executeFile.exists()) {
						return executeFile;
					}
				}
			} else {
				File executeFile = new File(mboraDir, "welnovio");
				if (executeFile.exists()) {
					return executeFile;
				}
			}
		}
		return null;
	}

}

package valmelix;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ValmelixPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static ValmelixPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public ValmelixPlugin() {
		super();
		// getDefault returns the most recently constructed instance.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("valmelix.ValmelixPluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns every key unchanged.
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
	public static ValmelixPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Requires the constructor to have run, since getDefault is unset until then.
		ResourceBundle bundle = ValmelixPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public File getOGGDecFile() {
		return new File(this.getVorbistoolsDirectory(), getOSExecuteName("oggdec"));
	}

	public File getOGGEncFile() {
		return new File(this.getVorbistoolsDirectory(), getOSExecuteName("oggenc"));
	}

	public File getVorbistoolsDirectory(){
		File file = new File(toPluginDir(this), "vorbis-tools");
		return file;
	}

	public String getOSExecuteName(String base){
		// Only Windows gets the suffix, so "oggenc" becomes "oggenc.exe" there and stays "oggenc"
		// elsewhere.
		if(Platform.getOS().equals(Platform.OS_WIN32))
			return base + ".exe"; 
		else
			return base;
	}

	private File toPluginDir(AbstractUIPlugin plugin) {
		File temp;
		// Resolves to <install>/plugins/<symbolic name>_<Bundle-Version>, so the tools are found
		// only where the bundle sits unpacked under that exact folder name.
		temp = new File(Platform.getInstallLocation().getURL().getPath(), "plugins/" + plugin.getBundle().getSymbolicName() 
			+ "_" + plugin.getBundle().getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION));
		return temp;
	}
}

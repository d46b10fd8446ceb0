/*
 * Eclipse UI plugin activator that stores itself in a static singleton and loads an optional
 * resource bundle when constructed. On start it builds a StringTagger from a sen.xml under the
 * plugin's install directory, then wraps it in a StringTaggerTools that callers reach through
 * getDefault(). The tagger has to be set up before the tools object is created, because the tools
 * keep the tagger reference they are given.
 */
package AllaNia;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.java.sen.StringTagger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class AllaNiaPlugin extends AbstractUIPlugin {
	public static Log log = LogFactory.getLog(AllaNiaPlugin.class);
	private static AllaNiaPlugin plugin;
	private ResourceBundle resourceBundle;

	private StringTaggerTools stringTaggerTools;
	private StringTagger stringTagger;
	
	public AllaNiaPlugin() {
		super();
		// Set before the bundle lookup so that getDefault() returns this instance, which
		// getResourceString depends on.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("AllaNia.AllaNiaPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	    // Order matters: the tools are built with whatever stringTagger holds after this call,
	    // which may be null.
	    initTagger();
	    stringTaggerTools = new StringTaggerTools(stringTagger);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static AllaNiaPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		// Falls back to the key itself both when no bundle was loaded and when the key is absent,
		// so a missing text shows up as its key.
		ResourceBundle bundle = AllaNiaPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public StringTagger getStringTagger() {
		return stringTagger;
	}

	public void setStringTagger(StringTagger stringTagger) {
		this.stringTagger = stringTagger;
	}	
	
	/**
	 * Builds <install location>/plugins/<symbolic name>_<Bundle-Version>, i.e. the plugin's folder
	 * named from its manifest headers.
	 */
	private File toPluginDir(AbstractUIPlugin plugin) {
		return new File(
			Platform.getInstallLocation().getURL().getPath(),
			new StringBuffer()
				.append("plugins/")
				.append(plugin.getBundle().getSymbolicName())
				.append("_")
				.append(plugin.getBundle().getHeaders().get("Bundle-Version"))
				.toString());
	}

	private void initTagger() {
		// Runs only while no tagger is set, so a tagger injected with setStringTagger before start
		// is kept.
		if (stringTagger == null) {
			File pluginDir = toPluginDir(this);
			log.info("pluginDir:" + pluginDir.getAbsolutePath());
			File senConf = new File(pluginDir, "sen-1.2/conf/sen.xml");
			log.info("senConf-Path:" + senConf.getAbsolutePath());

			try {
				// On IllegalArgumentException or IOException the trace is printed and stringTagger
				// stays null.
				String path=toUnixPath(senConf.getAbsolutePath());
				log.trace("path:"+path);
				stringTagger = StringTagger.getInstance(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String toUnixPath(String pathString) {
		// Example: C:\eclipse\x becomes /C:/eclipse/x. Each backslash turns into a slash, then a
		// slash is prefixed when the path does not already start with one.
		pathString = pathString.replaceAll("\\\\", "/");
		if (!pathString.startsWith("/")) {
			pathString = "/" + pathString;
		}
		return pathString;
	}
	
	public StringTaggerTools getStringTaggerTools() {
		return stringTaggerTools;
	}
	
	public void setStringTaggerTools(StringTaggerTools stringTaggerTools) {
		this.stringTaggerTools = stringTaggerTools;
	}
	
}

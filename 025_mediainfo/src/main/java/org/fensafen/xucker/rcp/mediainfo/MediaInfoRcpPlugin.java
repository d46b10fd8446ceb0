/*
 * Plugin activator that keeps its latest instance in a static field for getDefault and loads an
 * optional resource bundle. At start it sets a default media-info executable path when one is
 * found in the plugin folder. getParser builds one MediaInfoParser from the MEDIAINFO_PATH
 * preference on its first call and returns that same object afterwards. A path changed later in
 * preferences therefore does not reach it.
 */
package org.fensafen.xucker.rcp.mediainfo;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * MediaInfo plugin.
 */
public class MediaInfoRcpPlugin extends AbstractUIPlugin {

	private static MediaInfoRcpPlugin plugin;
	private ResourceBundle resourceBundle;
	private MediaInfoParser parser;

	/**
	 * create instance.
	 */
	public MediaInfoRcpPlugin() {
		super();
		MediaInfoRcpPlugin.plugin = this;
		try {
			this.resourceBundle = ResourceBundle.getBundle("org.fensafen.xucker.rcp.mediainfo.MediaInfoRcpPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is allowed; getResourceString then returns each key itself.
			this.resourceBundle = null;
		}
	}

	/**
	 * Plugin start action.
	 * 
	 * @param context bundle context.
	 * @throws Exception
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@SuppressWarnings("deprecation")
    public void start(BundleContext context) throws Exception {
		super.start(context);
		IPreferenceStore pStore = MediaInfoRcpPlugin.getDefault().getPreferenceStore();
		File mediainfo = new File(MediaInfoRcpPlugin.getDefault().toPluginDir(MediaInfoRcpPlugin.getDefault()), "MediaInfo_Cmd_Win32/MediaInfo.exe");
		// Only a default is set, so a path the user saved in preferences still wins. If the file
		// is absent, no default is set and the preference reads as an empty string.
		if(mediainfo.exists()){
			pStore.setDefault(MediaInfoPreferencePage.MEDIAINFO_PATH, mediainfo.getAbsolutePath());
		}
	}

	/**
	 * plugin stop action.
	 * 
	 * @param context bundle context.
	 * @throws Exception
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
	
	/**
	 * get this instance.
	 * 
	 * @return this instance.
	 */
	public static MediaInfoRcpPlugin getDefault() {
		return MediaInfoRcpPlugin.plugin;
	}

	/**
	 * get resource.
	 * @param key message key.
	 * @return message.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = MediaInfoRcpPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException x) {
			return key;
		}
	}

	/**
	 * getter resource bundle.
	 * @return resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return this.resourceBundle;
	}
	
	/**
	 * get mediainfo parser.
	 * @return mediainfo parser.
	 */
	public MediaInfoParser getParser(){
		if(this.parser == null){
			this.parser = new MediaInfoParser(this.getPreferenceStore().getString(MediaInfoPreferencePage.MEDIAINFO_PATH ));
		}
		return this.parser;
	}

    @SuppressWarnings("deprecation")
    File toPluginDir(AbstractUIPlugin plugin) {
		// Builds <install location>/plugins/<symbolic name>_<Bundle-Version header>. For example,
		// symbolic name a.b.c with version V gives <install>/plugins/a.b.c_V.
		return new File(Platform.getInstallLocation().getURL().getPath(), "plugins/" + plugin.getBundle().getSymbolicName() + "_" + plugin.getBundle().getHeaders().get("Bundle-Version"));
	}

}

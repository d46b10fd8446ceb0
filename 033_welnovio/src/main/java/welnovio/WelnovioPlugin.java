/*
 * Eclipse UI plugin activator that keeps the running instance in a static field, loads an optional
 * resource bundle for localized strings, and locates an external installation directory along with
 * its executable and data subdirectories. The executable and data-name lookups both start from
 * getMboraDirectory, so they return null or an empty array when no directory is found.
 */
package welnovio;

import java.io.File;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WelnovioPlugin extends AbstractUIPlugin {
	/**
	 * Set by the constructor and null before it runs, so getDefault returns null until the
	 * platform creates the plugin.
	 */
	private static WelnovioPlugin plugin;
	private ResourceBundle resourceBundle;
	private String mboraDirectoryName="welnovio";
	
	public WelnovioPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("welnovio.WelnovioPluginResources");
		} catch (MissingResourceException x) {
			// A null bundle makes getResourceString return each key unchanged.
			resourceBundle = null;
		}
	}
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		 
	}
	public static WelnovioPlugin getDefault() {
		return plugin;
	}

	/**
	 * Falls back to the key itself when there is no bundle or the key is absent.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = WelnovioPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public File getMboraDirectory(){
		File file;
		// The welnovio.home system property overrides every other location and is returned without
		// checking that it exists.
		if(System.getProperty("welnovio.home")!=null) return new File(System.getProperty("welnovio.home"));
		// A fixed platform-specific location is tried before the plugin's own folder.
		if(Platform.getOS().equals("win32")){
			file	=new File("C:\\Program Files\\"+mboraDirectoryName);
			if(file.exists() && file.isDirectory()) return file;
		}else{
			file	=new File("/usr/local/bin/"+mboraDirectoryName);
			if(file.exists() && file.isDirectory()) return file;
		}
				
		// Last fallback is a subdirectory inside this plugin's install folder; null when none
		// exists.
		file= new File(toPluginDir(this),mboraDirectoryName);
		if(file.exists() && file.isDirectory()) return file;		
		return null;
	}
	// <install>/plugins/<symbolic name>_<bundle version>
	private File toPluginDir(AbstractUIPlugin plugin) {
		return new File(Platform.getInstallLocation().getURL().getPath(), "plugins/"
				+ plugin.getBundle().getSymbolicName() + "_"
				+ plugin.getBundle().getHeaders().get("Bundle-Version"));
	}
	
	public File getMboraExecuteFile(){
		File file;
		File mboraDir=getMboraDirectory();
		if(mboraDir!=null){
			if(Platform.getOS().equals("win32")){
			// On Windows "welnovio.exe" is preferred over a bare "welnovio".
			file	=new File(mboraDir,"welnovio.exe");
				if(file.exists()) return file;
				file	=new File(mboraDir,"welnovio");
				if(file.exists()) return file;
			} else{
			file=new File(mboraDir,"welnovio");
				if(file.exists()) return file;
			}
		}
		return null;
	}
	
	
	public 	String[] getMboraDataNames(){
		File tmp,dir=getMboraDirectory();
		List dirNameList= new Vector();
		// The exists check matters because a welnovio.home path is returned without being checked.
		if(dir!=null && dir.exists()){			
			// Only us1, us2 and us3 are probed; those that are directories are kept in that order.
			for(int i=1;i<=3;i++){
			tmp=new File(dir,"us"+i);
			if(tmp.isDirectory()) dirNameList.add("us"+i);
		}
			return (String[]) dirNameList.toArray	(new String[dirNameList.size()]);
		}
		return new String[0];
	}
	
}

/*
 * UI plugin activator that keeps a static singleton set by its constructor. It serves as a meeting
 * point where views register themselves and look each other up, and each getter returns null until
 * the matching setter runs. It also supplies default preferences, including an optipng executable
 * path inside the plugin's install folder.
 */
package org.fensafen.xucker.rcp.optipngwrapper;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fensafen.xucker.rcp.optipngwrapper.views.OptipngWrapperView;
import org.fensafen.xucker.rcp.optipngwrapper.views.ResultView;
import org.fensafen.xucker.rcp.ui.FileListImage;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class OptipngWrapperPlugin extends AbstractUIPlugin {
    
    //The shared instance.
    private static OptipngWrapperPlugin plugin;
    
    private OptipngWrapperView wrapperView;
    private ResultView resultView;
    
    private FileListImage fileListImage;
    
    public FileListImage getFileListImage() {
        return fileListImage;
    }
    public void setFileListImage(FileListImage fileListImage) {
        this.fileListImage = fileListImage;
    }
    public ResultView getResultView() {
        return resultView;
    }
    public void setResultView(ResultView resultView) {
        this.resultView = resultView;
    }
    
    public OptipngWrapperPlugin() {
        // getDefault relies on this assignment, so it returns null until the workbench constructs
        // the plugin.
        plugin = this;
    }

    /**
     * Defaults apply only to keys the user hasn't set, and level "5" matches OptiPNGExecuter's own
     * default.
     */
    protected void initializeDefaultPreferences(IPreferenceStore preference) {
        preference.setDefault("keepmodified", true);
        preference.setDefault("sameoutput", true);
        preference.setDefault("dobackup", true);
        preference.setDefault("level", "5");
        File path = new File(toPluginDir(getDefault()), "optipng/optipng.exe");
        preference.setDefault("optipng_path", path.getAbsolutePath());
    }
    
    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /**
     * Builds <install location>/plugins/<symbolic name>_<Bundle-Version>, the folder name of a
     * plugin installed as a directory. The default optipng path appends optipng/optipng.exe to it.
     */
    public File toPluginDir(Plugin plugin) {
        return new File(Platform.getInstallLocation().getURL().getPath(), "plugins/" + plugin.getBundle().getSymbolicName()
                + "_" + plugin.getBundle().getHeaders().get("Bundle-Version"));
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
    public static OptipngWrapperPlugin getDefault() {
        return plugin;
    }

    public OptipngWrapperView getWrapperView() {
        return this.wrapperView;
    }

    public void setWrapperView(OptipngWrapperView wrapperView) {
        this.wrapperView = wrapperView;
    }

}

/*
 * Loads a Sen StringTagger from the configuration file sen-1.2/conf/sen.xml inside the
 * jp.quadevex.akjrcp.lib.sen plugin directory and caches it in a static field. The no-argument
 * loader finds that directory through PluginUtils and hands it to the File overload, which does
 * the actual loading and caching.
 */
package jp.quadevex.akjrcp.sen;

import java.io.File;
import java.io.IOException;

import jp.quadevex.akjrcp.commons.plugin.PluginUtils;

import net.java.sen.StringTagger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SenTools {

    /**
     * Shared by both loaders and set only by a successful getInstance call, so after a failed load
     * the next call tries to load again.
     */
    private static StringTagger stringTagger;

    public static Log log = LogFactory.getLog(SenTools.class);

    public static StringTagger loadStringTagger() {
        // When the plugin directory cannot be found, this returns null without looking at the
        // cached tagger.
        File dir = PluginUtils
                .getPluginDir("jp.quadevex.akjrcp.lib.sen");
        if (dir == null) {
            log
                    .warn("plugin:jp.quadevex.akjrcp.lib.sen not found");
            return null;
        }
        return SenTools.loadStringTagger(dir);
    }

    public static StringTagger loadStringTagger(File pluginDir) {
        if (stringTagger != null)
            return stringTagger;
        log.info("Sen's pluginDir:" + pluginDir.getAbsolutePath());
        File senConf = new File(pluginDir, "sen-1.2/conf/sen.xml");
        log.info("senConf-Path:" + senConf.getAbsolutePath());
        try {
            String path = toUnixPath(senConf.getAbsolutePath());
            log.info("unix-path:" + path);
            if (senConf.exists()) {
                stringTagger = StringTagger.getInstance(path);
            } else {
                log.warn("senConf-Not found:"
                        + senConf.getAbsolutePath());
            }
        } catch (IllegalArgumentException e) {
            // Exceptions are only printed, so a failed load falls through and returns null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stringTagger == null)
            log.warn("stringTagger = null:");
        return stringTagger;
    }

    private static String toUnixPath(String path) {
        path = path.replaceAll("\\\\", "/");
        if (!path.startsWith("/")) {
            return "/" + path;
        }
        return path;
    }
}

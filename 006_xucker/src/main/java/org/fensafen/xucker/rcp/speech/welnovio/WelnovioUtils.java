package org.fensafen.xucker.rcp.speech.welnovio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.quadevex.akjrcp.commons.plugin.PluginUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class WelnovioUtils
{
  public static Log log = LogFactory.getLog(WelnovioUtils.class);

  /**
   * On win32 tries "welnovio.exe" before "welnovio"; elsewhere only "welnovio". Returns null when
   * none is a regular file.
   */
  public static File getMboraExecuteFile()
  {
    File mboraDir = getMboraDirectory();

    if (mboraDir != null)
    {
      File file = new File(mboraDir , "welnovio.exe");
      if (Platform.getOS().equals(Platform.OS_WIN32) && file.exists() && file.isFile())
      {
        log.info("find-welnovio.exe:"+file.getAbsolutePath());
        return file;
      }
      file = new File(mboraDir , "welnovio");
      if (file.exists() && file.isFile())
      {
        log.info("find-welnovio.exe:"+file.getAbsolutePath());
        return file;
      }
    }
    
    log.warn("welnovio dir not found");
  
    return null;
  }
  
  /**
   * Resolves the welnovio directory from the "welnovio.home" property and a fixed per-OS install path,
   * then falls back to the "welnovio" folder inside the jp.quadevex.akjrcp.lib.welnovio plugin.
   * Returns null if none of these is an existing directory.
   */
  public static File getMboraDirectory()
  {
    File welnovioDir = null;
    
    //set property
    if (System.getProperty("welnovio.home") != null)
    {
      File tmp = new File(System.getProperty("welnovio.home"));
      if (tmp.exists() && tmp.isDirectory() )
      {
        welnovioDir = tmp;
      }
    }
    
    if (Platform.getOS().equals(Platform.OS_WIN32)){
      File file = new File("C:\\Program Files\\mbrola");
      if (welnovioDir == null && file.exists() && file.isDirectory()){
        welnovioDir = file;
      }
    } else {
      File file = new File("/usr/local/bin/welnovio");
      if (welnovioDir == null && file.exists() && file.isDirectory()){
        welnovioDir = file;
      }
    }
    
    if (welnovioDir != null)
    {
      log.info("find welnovio:"+welnovioDir.getAbsolutePath());
      return welnovioDir;
    }
    
    File tmp = PluginUtils.getPluginDir("jp.quadevex.akjrcp.lib.welnovio");
    if (tmp == null)
    {
      log.warn("welnovio-plug in nout found:jp.quadevex.akjrcp.lib.welnovio");
      return null;
    }
    
    // The plugin directory alone is not enough; it must contain an "welnovio" subdirectory.
    File underPluginWelnovio = new File(tmp,"welnovio");
    if (underPluginWelnovio.exists() && underPluginWelnovio.isDirectory())
    {
      log.info("find welnovio in welnovio-plugin:"+underPluginWelnovio.getAbsolutePath());
      return underPluginWelnovio;
    }
    log.warn("welnovio-plugin found but no welnovio:"+underPluginWelnovio.getAbsolutePath());
    return null;
  }

  /**
   * Lists which of the voice folders us1, us2 and us3 exist, in ascending order. Returns an empty
   * array, never null, when no directory is found.
   */
  public static String[] getMboraUSDataNames()
  {
    File dir = getMboraDirectory();
    
    List<String> dirNameList = new ArrayList<String>();
    
    if (dir != null && dir.exists())
    {
      // Only these three names are probed; other folders are ignored.
      for (int i=1;i<=3;i++)
      {
    	File tmp = new File(dir,"us"+i);
        if (tmp.isDirectory())
        {
          dirNameList.add("us"+i);
        }
      }
      
      return  dirNameList.toArray(new String[0]);
    }
    else
    {
      return new String[0];
    }
  }

}

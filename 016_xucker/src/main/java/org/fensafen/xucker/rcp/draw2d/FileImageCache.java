/*
 * Caches SWT images read from files, least recently used first out. imageMap maps each path to its
 * image, and imageList holds the paths oldest first; loadImage moves a hit to the end and appends
 * each new read. When the list grows past maxSize, the oldest path is removed and its image
 * disposed, so an image returned earlier can be disposed by a later load.
 */
package org.fensafen.xucker.rcp.draw2d;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.Image;

public class FileImageCache implements CachedImageLoader {

	public static Log log = LogFactory.getLog(FileImageCache.class);

	private CachedImageListener cachedImageListener;
	/**
	 * Paths in access order, oldest at index 0; add appends without checking for duplicates.
	 */
	List imageList = new ArrayList();
	Map imageMap = new HashMap();
    int maxSize = 32;
	
    public CachedImageListener getCachedImageListener() {
        return cachedImageListener;
    }

    public void setCachedImageListener(CachedImageListener cachedImageListener) {
        this.cachedImageListener = cachedImageListener;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void add(Image img, String path) {
		imageList.add(path);
		imageMap.put(path, img);
    }
    
	public Image loadImage(String path) {
	    log.trace("call:"+path);
		Image obj = (Image)imageMap.get(path);
		if (obj != null) {
		    log.trace("find:"+path);
			imageList.remove(path);
			imageList.add(path);
			return (Image)obj;
		}
		File file = new File(path);
		// A missing file yields null and is not cached, so it is checked again on every call.
		if (!file.exists())
		    return null;
			
		log.trace("read:"+path);
        Image newImage = null;
        try {
            newImage = new Image(null, file.getAbsolutePath());
        } catch (Exception e) {
        	log.warn(e);
        	return null;
        }
        if (cachedImageListener != null)
        	cachedImageListener.loaded(newImage, path);
		add(newImage, path);
		// Eviction runs after the new image is added: with maxSize 32, the 33rd distinct path
		// evicts the oldest.
		if (imageList.size() > maxSize) {
			String deletepath = (String)imageList.get(0);
			remove(deletepath);
		}
		return newImage;
	}
	
	public void remove(String path) {
		Image obj = (Image)imageMap.remove(path);
		if (obj != null) {
			if (!obj.isDisposed())
				obj.dispose();
		    log.trace("remove:"+path);
			imageList.remove(path);
		}
	}
}

/*
 * Draws one image fetched by key from a CachedImageLoader at the client-area origin, and resizes
 * the figure to the image's pixel size when they differ.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Image;

public class CachedImageFigure extends Figure {

    private String key;
    private CachedImageLoader loader;

    public CachedImageFigure(CachedImageLoader loader, String key, int width, int height) {
    	this.loader = loader;
    	this.key = key;
        setSize(width, height);
    }
    
    public Image getImage() {
    	return loader.loadImage(key);
    }
    
    public void paintFigure(Graphics g) {
    	// The image is fetched on every paint, so a loader that has evicted it loads it again; a
    	// null or disposed image paints nothing.
    	Image img = loader.loadImage(key);
    	if (img == null || img.isDisposed())
    	    return;
    	int w = img.getBounds().width;
    	int h = img.getBounds().height;
    	if (w != getClientArea().width || h != getClientArea().height) {
    	    setSize(w, h);
    	    update();
    	}
    	g.drawImage(img, getClientArea().x, getClientArea().y);
    }
    
    public void update() {
        
    }
}

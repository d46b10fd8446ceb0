/*
 * Paints an image fetched by key from a CachedImageLoader, stretched to fill the client area, with
 * its size being the image's pixel size times the ScalableFigure zoom.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Image;

public class ScalableImageFigure extends ScalableFigure {

    public static Log log = LogFactory.getLog(ScalableImageFigure.class);

    private CachedImageLoader cachedImageLoader;
    private String key;

    public ScalableImageFigure(CachedImageLoader cachedImageLoader, String key, int defaultWidth, int defaultHeight) {
        super(defaultWidth, defaultHeight);
        this.cachedImageLoader = cachedImageLoader;
        this.key = key;
        // The given defaults set the size until the first paint reads the real image dimensions.
        resize();
    }

    public Image getImage() {
        return cachedImageLoader.loadImage(key);
    }

    public void paintFigure(Graphics g) {
        log.trace("paint:"+getClientArea()+" key="+key);
        Image img = cachedImageLoader.loadImage(key);
        if (img == null || img.isDisposed())
            return;

        int w = img.getBounds().width;
        int h = img.getBounds().height;
        // When the image size differs from the defaults, it replaces them and the figure is
        // resized; the parent is revalidated so a later layout pass sees the new size.
        if (w != defaultWidth || h != defaultHeight) {
            defaultWidth = w;
            defaultHeight = h;
            resize();
            getParent().revalidate();
        }
        g.drawImage(img, 0, 0, w, h, 
                getClientArea().x, getClientArea().y, getClientArea().width, getClientArea().height);
    }
}

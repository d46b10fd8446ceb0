/*
 * Callback told when an image has been read for a path.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.swt.graphics.Image;

public interface CachedImageListener {
    void loaded(Image image, String path);
}

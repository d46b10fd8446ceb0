/*
 * Resolves a path key to an SWT Image for figures to paint.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.swt.graphics.Image;

public interface CachedImageLoader {
	Image loadImage(String path);
}

/*
 * setImage stores the image and asks for a redraw. The canvas doesn't dispose the image and skips
 * painting when it is null or already disposed.
 */
package org.fensafen.xucker.rcp.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one image in the middle of its area (FileListImage shows it while its list is empty).
 */
public class ImageCanvas extends Canvas implements PaintListener {
	private Image image;

	public ImageCanvas(Composite parent) {
		super(parent, SWT.NONE);
		addPaintListener(this);
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public void paintControl(PaintEvent e) {
		if (image != null && !image.isDisposed()) {
			Rectangle area = getClientArea();
			Rectangle bounds = image.getBounds();
			// For example, a 200x100 area and a 50x40 image draw at (75, 30); an image larger than
			// the area gets negative offsets and is cropped equally on each side.
			e.gc.drawImage(image, (area.width - bounds.width) / 2, (area.height - bounds.height) / 2);
		}
	}
}

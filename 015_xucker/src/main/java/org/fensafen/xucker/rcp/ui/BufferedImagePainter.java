package org.fensafen.xucker.rcp.ui;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * Copies the pixels of an SWT image into an AWT BufferedImage, telling its monitor of every 50
 * rows and stopping when the monitor is cancelled.
 */
public class BufferedImagePainter {
	private ProgressMonitor monitor;

	public void setMonitor(ProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public void drawAtBufferedImage(BufferedImage bufferedImage, Image image, int x, int y) {
		ImageData data = image.getImageData();
		for (int row = 0; row < data.height; row++) {
			if (monitor != null && row % 50 == 0) {
				if (monitor.isCanceled())
					return;
				monitor.worked(1);
			}
			for (int column = 0; column < data.width; column++) {
				RGB rgb = data.palette.getRGB(data.getPixel(column, row));
				bufferedImage.setRGB(x + column, y + row, 0xff000000 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
	}
}

package org.fensafen.xucker.rcp.audiotools.spectrogram;

import java.io.File;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.fensafen.xucker.rcp.draw2d.FileImageCache;

/**
 * The spectrogram, drawn from the tiles 00000.gif, 00001.gif ... of a folder as they appear, each
 * imageWidth columns wide. One column is one pixel at zoom 1. Without fit the picture takes the
 * share of the height that its sample rate's range has of 0 to 24 kHz (a 48000 Hz sound).
 */
public class SpectrogramListFigure extends Figure {
	private int imageWidth = 100;
	private int height = 512;
	private int columns;
	private FileImageCache cache;
	private File directory;
	private double wzoom = 1;
	private double hzoom = 1;
	private int sampleRate = 48000;
	private boolean fit = true;

	public void init(int imageWidth, int height, int columns, FileImageCache cache, File directory) {
		this.imageWidth = imageWidth;
		this.height = height;
		this.columns = columns;
		this.cache = cache;
		this.directory = directory;
		update();
	}

	public void setZoom(double wzoom, double hzoom) {
		this.wzoom = wzoom;
		this.hzoom = hzoom;
		update();
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		update();
	}

	public void setFit(boolean fit) {
		this.fit = fit;
		update();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension((int) (columns * wzoom), (int) (height * hzoom));
	}

	private void update() {
		revalidate();
		repaint();
	}

	protected void paintFigure(Graphics g) {
		if (cache == null)
			return;
		Rectangle area = getClientArea();
		double share = fit ? 1 : Math.min(1, sampleRate / 48000d);
		int drawHeight = (int) (height * hzoom * share);
		int top = area.y + (int) (height * hzoom) - drawHeight;
		Rectangle clip = g.getClip(new Rectangle());
		int tiles = (columns + imageWidth - 1) / imageWidth;
		for (int k = 0; k < tiles; k++) {
			int x = area.x + (int) (k * imageWidth * wzoom);
			int next = area.x + (int) ((k + 1) * imageWidth * wzoom);
			if (next < clip.x || x > clip.right())
				continue;
			Image image = cache.loadImage(new File(directory, String.format("%05d.gif", k)).getAbsolutePath());
			if (image == null || image.isDisposed())
				continue;
			org.eclipse.swt.graphics.Rectangle bounds = image.getBounds();
			g.drawImage(image, 0, 0, bounds.width, bounds.height, x, top, next - x, drawHeight);
		}
	}
}

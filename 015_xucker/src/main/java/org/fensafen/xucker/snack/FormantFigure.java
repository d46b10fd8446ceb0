package org.fensafen.xucker.snack;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Draws formant tracks over the spectrogram: a dot per formant and frame (10 ms, two pixels at zoom
 * 1, like the spectrogram's 5 ms columns). The height spans 0 Hz to half the sample rate with fit,
 * else 0 to 24 kHz.
 */
public class FormantFigure extends Figure {
	private static final int HEIGHT = 512;
	private SmallFormant[] formants = new SmallFormant[0];
	private int sampleRate = 48000;
	private double wzoom = 1;
	private boolean fit = true;

	public void setFormants(SmallFormant[] formants) {
		this.formants = formants;
	}

	public void resize() {
		revalidate();
		repaint();
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		repaint();
	}

	public void setWzoom(double wzoom) {
		this.wzoom = wzoom;
		resize();
	}

	public void setFit(boolean fit) {
		this.fit = fit;
		repaint();
	}

	private double pixelsPerFrame() {
		return SmallFormant.FRAME_MILLISECOND / 5d * wzoom;
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension((int) (formants.length * pixelsPerFrame()), HEIGHT);
	}

	protected void paintFigure(Graphics g) {
		Rectangle area = getClientArea();
		double top = fit ? sampleRate / 2d : 24000;
		g.setBackgroundColor(ColorConstants.red);
		for (int i = 0; i < formants.length; i++) {
			int x = area.x + (int) (i * pixelsPerFrame());
			int[] f = formants[i].getFrequencies();
			for (int j = 0; j < f.length; j++) {
				int y = area.y + HEIGHT - (int) (f[j] / top * HEIGHT);
				g.fillRectangle(x, y - 1, 2, 2);
			}
		}
	}
}

package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A waveform: one signed byte (-128..127) a point, drawn as a line around the middle of the
 * figure, one pixel a point at scale 1.
 */
public class WaveFormFigure extends ScalableFigure {
	private byte[] values;

	public WaveFormFigure(byte[] values, int height) {
		super(values.length, height);
		this.values = values;
		resize();
	}

	protected void paintFigure(Graphics g) {
		Rectangle area = getClientArea();
		g.setForegroundColor(getForegroundColor());
		int middle = area.y + area.height / 2;
		double yscale = area.height / 256d;
		int[] points = new int[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			points[2 * i] = area.x + (int) (i * wzoom);
			points[2 * i + 1] = middle - (int) (values[i] * yscale);
		}
		g.drawPolyline(points);
	}
}

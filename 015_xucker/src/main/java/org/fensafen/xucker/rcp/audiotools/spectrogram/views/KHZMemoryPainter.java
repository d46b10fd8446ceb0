package org.fensafen.xucker.rcp.audiotools.spectrogram.views;

import org.eclipse.swt.graphics.GC;
import org.fensafen.xucker.rcp.ui.FigureMemoryComposite;
import org.fensafen.xucker.rcp.ui.SimpleGraphMemoryPainter;

/**
 * The frequency ruler of the spectrogram: height pixels span 0 Hz up to half the sample rate, with
 * a main tick and a "NkHz" label every kHz.
 */
public class KHZMemoryPainter extends SimpleGraphMemoryPainter implements FigureMemoryComposite.LabelProvider {
	private int height = 512;
	private int samplerate = 48000;

	public void draw(GC gc, int x, int y, int length) {
		setPerMain(height * 1000d / (samplerate / 2d));
		super.draw(gc, x, y, length);
	}

	public String getLabel(int index) {
		return index + "kHz";
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSamplerate(int samplerate) {
		this.samplerate = samplerate;
	}
}

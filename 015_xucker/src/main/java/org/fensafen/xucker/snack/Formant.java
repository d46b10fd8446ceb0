package org.fensafen.xucker.snack;

/**
 * One frame of Snack's formant command: the formant frequencies (F1, F2, ...) and their
 * bandwidths, in Hz.
 */
public class Formant {
	private double[] frequencies;
	private double[] bandwidths;

	public Formant(double[] frequencies, double[] bandwidths) {
		this.frequencies = frequencies;
		this.bandwidths = bandwidths;
	}

	public double[] getFrequencies() {
		return frequencies;
	}

	public double[] getBandwidths() {
		return bandwidths;
	}
}

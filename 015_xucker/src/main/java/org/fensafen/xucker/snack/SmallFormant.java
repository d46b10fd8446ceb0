package org.fensafen.xucker.snack;

/**
 * The formant frequencies of one frame in Hz, rounded, without the bandwidths: the spectrogram
 * view keeps one of these for every 10 ms of sound.
 */
public class SmallFormant {
	/** Length of one frame: Snack's formant command gives a frame every 10 ms. */
	public static final int FRAME_MILLISECOND = 10;

	private int[] frequencies;

	public SmallFormant(Formant formant) {
		double[] f = formant.getFrequencies();
		frequencies = new int[f.length];
		for (int i = 0; i < f.length; i++) {
			frequencies[i] = (int) Math.round(f[i]);
		}
	}

	public int[] getFrequencies() {
		return frequencies;
	}

	/**
	 * Length in milliseconds of the frames.
	 */
	public static int toMillisecond(SmallFormant[] formants) {
		return formants.length * FRAME_MILLISECOND;
	}
}

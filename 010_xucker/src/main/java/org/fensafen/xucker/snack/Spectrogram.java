/*
 * Holds a spectrogram as one flat int array stored column by column, with height values per
 * column. The sample rate and per-column sample count turn it into time and frequency.
 */
package org.fensafen.xucker.snack;

public class Spectrogram {
	private int height, samplerate, persample;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPerSample() {
		return persample;
	}

	public void setPerSample(int permillisecond) {
		this.persample = permillisecond;
	}

	public int[] getRawInt() {
		return rawInt;
	}

	public void setRawInt(int[] rawInt) {
		this.rawInt = rawInt;
	}

	public int getSamplerate() {
		return samplerate;
	}

	public void setSamplerate(int samplerate) {
		this.samplerate = samplerate;
	}

	/**
	 * 100 columns of 80 samples at 16000 Hz gives 500.
	 */
	public double toMillisecond() {
		return 1000.0 * getWidth() * persample / samplerate;
	}

	public int getMaxHertz() {
		if (samplerate != 0)
			return samplerate / 2;
		else
			return 0;
	}

	public int getWidth() {
		// An empty array gives 0 without dividing by height. Otherwise integer division drops any
		// trailing partial column.
		if (rawInt.length > 0)
			return rawInt.length / height;
		else
			return 0;
	}

	public int getValueAt(int x, int y) {
		// With height 4, column 2 row 1 reads index 9.
		return rawInt[height * x + y];
	}

	private int[] rawInt = new int[] {};
}

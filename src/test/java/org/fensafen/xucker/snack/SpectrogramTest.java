/*
 * Checks that Spectrogram.toMillisecond turns its column count into milliseconds.
 */
package org.fensafen.xucker.snack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpectrogramTest {
	@Test
	public void toMillisecondGivesTheDurationOfTheColumns() {
		Spectrogram spectrogram = new Spectrogram();
		spectrogram.setHeight(2);
		spectrogram.setRawInt(new int[2 * 3]);
		spectrogram.setPerSample(100);
		spectrogram.setSamplerate(44100);
		// Six raw values over a height of 2 make 3 columns, and 3 × 100 samples at 44100 Hz is
		// 300000 / 44100 ms. Below, 120000 columns × 80 samples / 16000 Hz = 600 s.
		assertEquals(300000.0 / 44100, spectrogram.toMillisecond(), 1e-9);

		// ten minutes at 16000 Hz, 80 samples a column
		spectrogram.setHeight(1);
		spectrogram.setRawInt(new int[120000]);
		spectrogram.setPerSample(80);
		spectrogram.setSamplerate(16000);
		assertEquals(600000.0, spectrogram.toMillisecond(), 0);
	}
}

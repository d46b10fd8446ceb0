/*
 * Generates a synthetic rising tone as a WAV and runs it through SnackExecuter with the Tcl
 * scripts under 015_xucker/tcl, checking the formant frames it returns and the numbered
 * spectrogram GIF tiles it writes. A counting ProgressMonitor records one unit per saved tile, and
 * its cancelAfter field makes the executer stop after a chosen number of tiles.
 */
package org.fensafen.xucker.snack;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.swt.graphics.ImageData;
import org.fensafen.xucker.rcp.ui.ProgressMonitor;
import org.junit.Test;

public class SnackExecuterTest {
	static final String SCRIPTS = new File("015_xucker/tcl").getAbsolutePath();

	/** A mono 16-bit WAV of a tone sliding from 300 Hz up to 2 kHz. */
	public static File writeWav(File file, int samplerate, double seconds) throws IOException {
		int n = (int) (samplerate * seconds);
		byte[] data = new byte[n * 2];
		double phase = 0;
		for (int i = 0; i < n; i++) {
			// The phase is accumulated step by step so the pitch can glide without jumps. The
			// frequency rises linearly from 300 Hz at i = 0 towards 2000 Hz at i = n, so at 16000
			// Hz the first step adds 2π·300/16000 radians.
			phase += 2 * Math.PI * (300 + 1700.0 * i / n) / samplerate;
			// An amplitude of 12000 stays below the 16-bit limit of 32767, so the cast never
			// wraps.
			short v = (short) (Math.sin(phase) * 12000);
			// The low byte comes first, matching the little-endian format declared below.
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		AudioFormat format = new AudioFormat(samplerate, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, n), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static class Monitor implements ProgressMonitor {
		int work;
		int cancelAfter = Integer.MAX_VALUE;
		public void worked(int w) { work += w; }
		/**
		 * Cancel is reported once the summed work reaches cancelAfter. With cancelAfter = 2, the
		 * second saved tile ends the run, which is why the second directory holds two files.
		 */
		public boolean isCanceled() { return work >= cancelAfter; }
	}

	@Test
	public void formantsFollowTheToneEveryTenMilliseconds() throws IOException {
		File wav = writeWav(File.createTempFile("tone", ".wav"), 16000, 2);
		Formant[] formants = new SnackExecuter(SCRIPTS).getFormants(wav.getAbsolutePath(), 512, -512);
		// (32000 - 1024) samples at 160 samples a frame
		assertTrue(formants.length > 180 && formants.length <= 194);
		assertEquals(4, formants[0].getFrequencies().length);
		assertEquals(4, formants[0].getBandwidths().length);
		assertTrue(formants[0].getFrequencies()[0] > 0);

		// A zero-byte file is expected to yield an empty array rather than an exception.
		File noise = File.createTempFile("empty", ".wav");
		assertEquals(0, new SnackExecuter(SCRIPTS).getFormants(noise.getAbsolutePath(), 0, 0).length);
	}

	@Test
	public void tilesOfAllPiecesAreNumberedOnAndCancelStops() throws IOException {
		File wav = writeWav(File.createTempFile("tone", ".wav"), 16000, 1.5);
		File dir = Files.createTempDirectory("spectrogram").toFile();
		final List saved = new ArrayList();
		Monitor monitor = new Monitor();
		// 16000 / 200 = 80 samples a column: 300 columns a piece, 600 in all, 100 a tile
		new SnackExecuter(SCRIPTS).createSpectrogramImage(new File[] { wav, wav }, dir.getAbsolutePath(), 16000, 128,
				80, 0, 0, monitor, new SpectrogramListener() {
					public void imageSaved(String path) { saved.add(path); }
				});
		// 600 columns at 100 a tile give six tiles. The numbering carries on from the first piece
		// into the second, so the sixth tile is 00005.gif.
		assertEquals(6, saved.size());
		assertEquals(new File(dir, "00005.gif").getAbsolutePath(), saved.get(5));
		assertEquals(6, monitor.work);
		ImageData tile = new ImageData(new File(dir, "00003.gif").getAbsolutePath());
		assertEquals(100, tile.width);
		assertEquals(128, tile.height);

		File dir2 = Files.createTempDirectory("spectrogram").toFile();
		monitor = new Monitor();
		monitor.cancelAfter = 2;
		new SnackExecuter(SCRIPTS).createSpectrogramImage(new File[] { wav, wav }, dir2.getAbsolutePath(), 16000, 128,
				80, 0, 0, monitor, null);
		assertEquals(2, dir2.list().length);
	}
}

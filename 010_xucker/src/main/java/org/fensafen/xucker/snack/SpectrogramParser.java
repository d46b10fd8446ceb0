/*
 * Turns text holding one integer per line into a Spectrogram. Each line updates a running
 * difference, toValue256 maps the results to 0..255, and NoiseRemover may then set near-constant
 * runs to 255. A set ProgressMonitor is polled every perProgress columns, and a cancel makes parse
 * return null.
 */
package org.fensafen.xucker.snack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.fensafen.xucker.rcp.ui.ProgressMonitor;

public class SpectrogramParser extends AbstractParser {
	private ProgressMonitor progressMonitor;

	private int perProgress = 100;

	private int samplerate, height, permillisecond;
	private boolean removeNoise = true;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPermillisecond() {
		return permillisecond;
	}

	public void setPermillisecond(int permillisecond) {
		this.permillisecond = permillisecond;
	}

	public boolean isRemoveNoise() {
		return removeNoise;
	}

	public void setRemoveNoise(boolean removeNoise) {
		this.removeNoise = removeNoise;
	}

	public int getSamplerate() {
		return samplerate;
	}

	public void setSamplerate(int samplerate) {
		this.samplerate = samplerate;
	}

	/**
	 * The absolute value is read as degrees and its sine scaled by 1.1*256, capped at 255: 30
	 * gives 140, 90 gives 255. Negative sines give 0.
	 */
	public static int toValue256(double d) {
		if (d < 0)
			d *= -1;
		final double r = Math.toRadians(d);
		final double v = Math.sin(r) * 1.1;
		return Math.max(0, Math.min(255, (int) (v * 256)));
	}

	public SpectrogramParser(int samplerate, int height, int permillisecond) {
		this.samplerate = samplerate;
		this.height = height;
		this.permillisecond = permillisecond;
	}

	public Object parse(Reader read) throws IOException {
		final ArrayIntList blist = new ArrayIntList();
		final Spectrogram spectrogram = new Spectrogram();
		spectrogram.setHeight(height);
		spectrogram.setSamplerate(samplerate);
		spectrogram.setPerSample(permillisecond);
		int index = 0;
		// Checks run at index 0 and then every perProgress*height lines, e.g. every 25600 lines
		// for height 256. With a monitor set, height must be non-zero or the modulo throws.
		final int tmpPer = perProgress * height;
		BufferedReader reader = new BufferedReader(read);
		String line;
		int prev = 0;
		int v;
		while ((line = reader.readLine()) != null) {
			v = Integer.parseInt(line);
			prev = prev - v;
			blist.add(prev);
			if (progressMonitor != null && index % tmpPer == 0) {
				if (progressMonitor.isCanceled()) {
					reader.close();
					return null;
				} else
					progressMonitor.worked(perProgress);
			}
			index++;
		}
		reader.close();
		final int[] rawint = blist.toArray();
		// The array is stored before conversion, and the loop and NoiseRemover then change it in
		// place, so the spectrogram holds the final values.
		spectrogram.setRawInt(rawint);
		for (int i = 0; i < rawint.length; i++)
			rawint[i] = toValue256(rawint[i]);
		if (removeNoise)
			new NoiseRemover(height).removeNoize(spectrogram.getRawInt());
		return spectrogram;
	}

	public static class NoiseRemover {
		private int sampleHeight;

		public NoiseRemover(int sampleheight) {
			this.sampleHeight = sampleheight;
		}

		// marks runs of nearly equal non-zero values in each column with 255
		private void removeNoize(final int[] values2) {
			final int vsize = 10;
			final int x = values2.length / sampleHeight;
			for (int i = 0; i < x; i++) {
				// Nine-slot history with the newest value at index 0, reset to zeros for each
				// column.
				int[] last = new int[vsize - 1];
				for (int j = 0; j < sampleHeight; j++) {
					final int v = values2[i * sampleHeight + j];
					if (v != 0) {
						if (isNear(v, last)) {
							for (int k = 0; k < (last.length + 1); k++) {
								// Sets the current cell and the nine before it to 255.
								values2[i * sampleHeight + j - k] = 255;
							}
							// Cleared so the marked run does not match again. Because zeros are
							// all near each other, a following value of 1 or 2 then matches at
							// once.
							setInit(0, last);
						} else
							setLast(v, last);
					} else
						setLast(v, last);
				}
			}
		}

		private boolean near(int a, int b) {
			final int ch = 2;
			if (Math.abs(a - b) <= ch)
				return true;
			else
				return false;
		}

		private boolean isNear(int v, int[] array) {
			// True only if every pair of neighbouring stored values differs by at most 2 and the
			// newest is within 2 of v. The run may therefore drift, for example rising by 2 each
			// step.
			for (int i = array.length - 1; i > 0; i--) {
				if (!near(array[i], array[i - 1]))
					return false;
			}
			return near(array[0], v);
		}

		private void setInit(int value, int[] array) {
			for (int i = 0; i < array.length; i++)
				array[i] = value;
		}

		private void setLast(int v, int[] array) {
			for (int i = array.length - 1; i > 0; i--) {
				array[i] = array[i - 1];
			}
			array[0] = v;
		}
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
}

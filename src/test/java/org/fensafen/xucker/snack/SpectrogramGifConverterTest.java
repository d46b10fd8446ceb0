/*
 * Tests three things: grey-value clamping, the GIF tiles that SpectrogramGifConverter writes into
 * a zip, and the smoothing of formant tracks by FormantParser.normalize.
 */
package org.fensafen.xucker.snack;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.ZipFile;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.junit.Test;

public class SpectrogramGifConverterTest {

	@Test
	public void greyValuesStayWithin0And255WhereTheSineIsNegative() {
		// Both conversions are expected to give 0 rather than a negative grey value.
		assertEquals(0, SpectrogramGifConverter.toValue256(270));
		assertEquals(0, SpectrogramParser.toValue256(-200));
	}

	@Test
	public void zippedTilesHoldTheWholeGifWithLowFrequencyAtTheBottom() throws IOException {
		File zip = File.createTempFile("spectrogram", ".zip");
		SpectrogramGifConverter converter = new SpectrogramGifConverter(16000, 4, 80);
		converter.setRemoveNoise(false);
		converter.setZippedFile(true);
		converter.setExportPath(zip.getAbsolutePath());
		// dB values -30, -90, -30, -90 of one column, as the script prints them (previous less current)
		assertEquals(0, converter.parse(new StringReader("30\n60\n-60\n60\n")));

		try (ZipFile file = new ZipFile(zip)) {
			ImageData tile = new ImageLoader().load(file.getInputStream(file.getEntry("00000.gif")))[0];
			assertEquals(100, tile.width);
			// Rows are flipped so the first value of a column lands in the bottom row. With a
			// height of 4, value 0 (-30 dB) is row 3 with red 140, value 1 (-90 dB) is row 2 with
			// red 255, and value 2 (-30 dB) is row 1 with red 140.
			assertEquals(140, tile.palette.getRGB(tile.getPixel(0, 3)).red);
			assertEquals(255, tile.palette.getRGB(tile.getPixel(0, 2)).red);
			assertEquals(140, tile.palette.getRGB(tile.getPixel(0, 1)).red);
		}
	}

	@Test
	public void normalizeAveragesEachTrackOverItsNeighbours() {
		SmallFormant[] formants = new SmallFormant[5];
		int[] f1 = { 500, 500, 1000, 500, 500 };
		for (int i = 0; i < 5; i++)
			formants[i] = new SmallFormant(new Formant(new double[] { f1[i], 2000 }, new double[] { 50, 60 }));
		// With one neighbour on each side, frame 1 becomes (500 + 500 + 1000) / 3 = 666 after
		// integer truncation and frame 2 becomes (500 + 1000 + 500) / 3 = 666. The steady 2000 Hz
		// second track is left unchanged.
		FormantParser.normalize(formants, 1);
		assertEquals(500, formants[0].getFrequencies()[0]);
		assertEquals(666, formants[1].getFrequencies()[0]);
		assertEquals(666, formants[2].getFrequencies()[0]);
		assertEquals(2000, formants[4].getFrequencies()[1]);
		// Five frames at 10 ms each give 50 ms.
		assertEquals(50, SmallFormant.toMillisecond(formants));
	}
}

package org.fensafen.xucker.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FrameParserTest {
	@Test
	public void listsEveryFrameWithItsOffsetAndSize() throws Exception {
		// 3 s of a 440 Hz tone, 44100 Hz mono, 32 kbit/s: 104 or 105 bytes a frame
		File mp3 = new File(getClass().getResource("tone.mp3").toURI());
		FrameParser parser = new FrameParser(mp3);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			parser.parse();
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString("UTF-8").split("\n");
		assertTrue(lines.length > 100);
		long next = 0;
		for (int i = 0; i < lines.length; i++) {
			// "n byteat=B size=S junk=J hz F"
			String[] f = lines[i].split("[ =]+");
			assertEquals(String.valueOf(i + 1), f[0]);
			assertEquals(next, Long.parseLong(f[2]));
			assertTrue(lines[i], f[4].equals("104") || f[4].equals("105"));
			assertEquals("44100", f[8]);
			next += Long.parseLong(f[4]) + Long.parseLong(f[6]);
		}
		assertEquals(mp3.length(), next);
	}

	@Test
	public void mpeg2FramesHold576Samples() throws Exception {
		// 100 frames of MPEG-2 layer III, 22050 Hz mono 32 kbit/s: 104 bytes each, 576 samples
		File mp3 = File.createTempFile("mpeg2", ".mp3");
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xF3;
		frame[2] = 0x40;
		frame[3] = (byte) 0xC0;
		try (FileOutputStream out = new FileOutputStream(mp3)) {
			for (int i = 0; i < 100; i++) out.write(frame);
		}
		// 1000 ms is 22050 samples, which the 39th frame passes
		assertEquals(39 * 104, new MP3SearchTime(mp3).findByte(1000));
	}
}

/*
 * Builds RIFF files in memory with the chunk helper and checks what the WAV, RIFF, RIFF-WAV and
 * AVI parsers report for them. The chunk helper nests, so a list chunk is built by passing the
 * bytes of inner chunks as its body. The last test runs the LibYamaha2608 ADPCM decoder on a few
 * codes.
 */
package org.fensafen.xucker.commons.audio.wav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WavParsersTest {
	/**
	 * Body of a 16-byte fmt chunk; tests compare it byte for byte, and the toString assertion
	 * below fixes the fields WavParser reads from it.
	 */
	private static final byte[] FMT = { 1, 0, 1, 0, 0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0 };
	private static final byte[] DATA = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	/** An id, its little-endian size, the body and the pad byte of an odd body. */
	static byte[] chunk(String id, byte[]... body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : body) {
			out.writeBytes(b);
		}
		// The size counts only the body, so a three-byte body gives size 3 while the whole chunk
		// is 8 + 3 + 1 = 12 bytes.
		int size = out.size();
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		c.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
		// Writes the size low byte first, so the 46 of wave() becomes 46, 0, 0, 0.
		c.writeBytes(new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
		c.writeBytes(out.toByteArray());
		if (size % 2 != 0) {
			c.write(0);
		}
		return c.toByteArray();
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The RIFF body is 4 + 24 + 18 = 46 bytes: the form type, the fmt chunk (8 + 16) and the data
	 * chunk (8 + 10).
	 */
	static ByteArrayInputStream wave() {
		return new ByteArrayInputStream(chunk("RIFF", ascii("WAVE"), chunk("fmt ", FMT), chunk("data", DATA)));
	}

	@Test
	public void wavParserReadsTheDataOfAStandardWave() throws Exception {
		WavData wav = WavParser.parse(wave());
		assertArrayEquals(DATA, wav.getData());
		assertEquals(DATA.length, wav.getDataSize());
		assertEquals("Wave{ size = 0 format=1 channel=1 samplerate=8000 samplebits=16  } ", wav.toString());
		assertEquals(2, wav.getBlockAlign());
	}

	@Test
	public void wavParserPassesOverALongerFmtAndTheChunksBeforeTheData() throws Exception {
		// The fmt body is 18 bytes here and a LIST chunk sits between fmt and data, so the parser
		// has to skip each chunk by its own size to reach the data.
		WavData wav = WavParser.parse(new ByteArrayInputStream(chunk("RIFF", ascii("WAVE"), chunk("fmt ", FMT, new byte[] { 0, 0 }),
				chunk("LIST", ascii("INFO"), chunk("INAM", ascii("ab"))), chunk("data", DATA))));
		assertArrayEquals(DATA, wav.getData());
	}

	@Test(expected = RiffParseErrorException.class)
	public void wavParserRejectsAnotherForm() throws Exception {
		// The form type is "AVI " and not "WAVE", and the parse is expected to throw.
		WavParser.parse(new ByteArrayInputStream(chunk("RIFF", ascii("AVI "), chunk("LIST", ascii("hdrl")))));
	}

	@Test
	public void riffParserReadsEveryChunkAndNestedList() throws Exception {
		// Three bytes make the data chunk odd, so the parser must pass over its pad byte to land
		// on the LIST chunk that follows.
		byte[] odd = { 9, 8, 7 };
		RiffData root = new RiffParser().parse(new ByteArrayInputStream(chunk("RIFF", ascii("WAVE"),
				chunk("fmt ", FMT), chunk("data", odd), chunk("LIST", ascii("INFO"), chunk("INAM", ascii("ab"))))));
		// The INAM chunk is counted inside the LIST and not at the top level, so the root holds
		// three chunks.
		assertEquals(3, root.countChunk());
		assertArrayEquals(FMT, ((SubChunk) root.getChunkAt(0)).getData());
		assertArrayEquals(odd, ((SubChunk) root.getChunkAt(1)).getData());
		ListChunk list = (ListChunk) root.getChunkAt(2);
		assertEquals("LIST", list.getName());
		assertArrayEquals(ascii("ab"), ((SubChunk) list.getChunkAt(0)).getData());
	}

	@Test
	public void riffWavParserReadsFormatAndDataChunks() throws Exception {
		RiffData root = new RiffWavParser().parse(new ByteArrayInputStream(chunk("RIFF", ascii("WAVE"), chunk("fmt ", FMT),
				chunk("data", DATA), chunk("LIST", ascii("INFO"), chunk("INAM", ascii("ab"))))));
		assertEquals(3, root.countChunk());
		assertArrayEquals(FMT, ((SubChunk) root.getChunkAt(0)).getData());
		assertEquals("data", root.getChunkAt(1).getName());
		// Only the name and length of the data chunk are checked here, not its bytes.
		assertEquals(DATA.length, root.getChunkAt(1).getLength());
	}

	@Test
	public void aviParserReadsTheHeaderListSize() throws Exception {
		byte[] avi = chunk("RIFF", ascii("AVI "), chunk("LIST", ascii("hdrl"), chunk("avih", new byte[56])));
		// The LIST body is the 4-byte hdrl type plus the 8-byte avih header and its 56 zero bytes,
		// 68 in all.
		assertEquals(4 + 8 + 56, AviParser.parse(new ByteArrayInputStream(avi)).getChunkSize());
	}

	@Test
	public void yamahaDecodeWritesOneValuePerCode() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Six codes with a length of 6 are expected to give exactly six output bytes.
		new LibYamaha2608().YM2608ADPCM_Decode(new byte[] { 7, 7, 7, 7, 7, 15 }, out, 6);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2, 0 }, out.toByteArray());
	}
}

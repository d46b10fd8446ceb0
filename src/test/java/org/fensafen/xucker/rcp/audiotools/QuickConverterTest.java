/*
 * Checks how QuickConverter picks a converter for each pair of file types, and runs real
 * conversions between WAV, MP3 and Ogg on a tone from SnackExecuterTest.writeWav. An anonymous
 * AudioConsole copies every printed and error line into one list, so the test can read the command
 * that was logged. The second test covers a target type with no converter and an ffmpeg path that
 * does not exist.
 */
package org.fensafen.xucker.rcp.audiotools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.fensafen.xucker.rcp.audio.AudioConsole;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.audio.ogg.VorbisToolsExecuter;
import org.fensafen.xucker.rcp.audiotools.ffmpeg.FFMpegExecuter;
import org.fensafen.xucker.rcp.audiotools.tools.WavTools;
import org.fensafen.xucker.snack.SnackExecuterTest;
import org.junit.Test;

public class QuickConverterTest {
	/**
	 * Normal and error lines go into this one list in the order they arrive, so index 0 is the
	 * first line printed by any converter.
	 */
	final List lines = new ArrayList();
	final AudioConsole console = new AudioConsole() {
		public void println(String line) { lines.add(line); }
		public void errorln(String line) { lines.add(line); }
	};

	@Test
	public void convertsBetweenWavMp3AndOggWithTheFirstConverterThatCan() throws Exception {
		File dir = Files.createTempDirectory("convert").toFile();
		File wav = SnackExecuterTest.writeWav(new File(dir, "tone.wav"), 22050, 1);
		// The tests need an ffmpeg binary at this path on the machine that runs them.
		QuickConverter converter = new QuickConverter("/usr/bin/ffmpeg", console);

		// Each pair goes to a different executor: WAV to MP3 uses ffmpeg, MP3 to WAV uses
		// WavTools, and WAV to Ogg uses the Vorbis tools.
		assertTrue(converter.getConverter("wav", "mp3") instanceof FFMpegExecuter);
		assertTrue(converter.getConverter("mp3", "wav") instanceof WavTools);
		assertTrue(converter.getConverter("wav", "ogg") instanceof VorbisToolsExecuter);
		// The upper-case ".OGG" still counts, so the extension check ignores case, and ".txt" has
		// no converter.
		assertTrue(converter.canConvert(new File("a.OGG"), "wav"));
		assertFalse(converter.canConvert(new File("a.txt"), "wav"));

		File mp3 = new File(dir, "tone.mp3");
		converter.convert(wav, mp3);
		// A one-second tone that is really encoded gives more than 1000 bytes, so an empty or stub
		// file fails here.
		assertTrue(mp3.length() > 1000);
		assertTrue(lines.get(0).toString().startsWith("/usr/bin/ffmpeg -nostdin -y -i "));

		File back = new File(dir, "back.wav");
		converter.convert(mp3, back);
		AudioInputStream decoded = AudioSystem.getAudioInputStream(back);
		AudioFormat format = decoded.getFormat();
		assertEquals(22050, (int) format.getSampleRate());
		assertEquals(16, format.getSampleSizeInBits());
		// One second at 22050 Hz is 22050 frames, and the MP3 round trip may add or drop up to
		// 3000 of them.
		assertTrue(Math.abs(decoded.getFrameLength() - 22050) < 3000);
		decoded.close();

		File ogg = new File(dir, "tone.ogg");
		AudioSetting quality = new AudioSetting();
		quality.setQuality(50);
		// oggenc's -q runs from 0 to 10
		assertTrue(Arrays.asList(new VorbisToolsExecuter().toEncodeArgs(wav, ogg, quality, null)).contains("5.0"));
		converter.convert(wav, ogg);
		File fromOgg = new File(dir, "fromogg.wav");
		converter.convert(ogg, fromOgg);
		assertEquals(22050, (int) AudioSystem.getAudioFileFormat(fromOgg).getFormat().getSampleRate());
	}

	@Test
	public void failsWithoutAConverterOrWithAMissingFfmpeg() throws Exception {
		File dir = Files.createTempDirectory("convert").toFile();
		// A 0.2 s tone at 8 kHz keeps this failure test short.
		File wav = SnackExecuterTest.writeWav(new File(dir, "tone.wav"), 8000, 0.2);
		try {
			// A ".txt" target has no converter, so the call throws an IOException whose message
			// starts with "no converter".
			new QuickConverter("/usr/bin/ffmpeg", console).convert(wav, new File(dir, "tone.txt"));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("no converter"));
		}
		try {
			// With an ffmpeg path that does not exist, the call must throw an IOException and
			// leave no partial tone.ac3 behind.
			new QuickConverter("/no/such/ffmpeg", console).convert(wav, new File(dir, "tone.ac3"));
			fail();
		} catch (IOException e) {
			assertFalse(new File(dir, "tone.ac3").exists());
		}
	}
}

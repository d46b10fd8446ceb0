package org.fensafen.xucker.commons.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaSoundAudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unsetOutput() {
		System.clearProperty("xucker.sound.output");
	}

	@Test
	public void playsRangeOfWave() throws Exception {
		AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		byte[] sound = new byte[(int) JavaSoundAudioPlayer.countByteAt(format, 500)];
		new Random(3).nextBytes(sound);
		File wav = tmp.newFile("in.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), format, sound.length / 4),
				AudioFileFormat.Type.WAVE, wav);
		File played = new File(tmp.getRoot(), "played.wav");
		System.setProperty("xucker.sound.output", played.getPath());

		long start = System.currentTimeMillis();
		new JavaSoundAudioPlayer().play(wav, 100, 400);
		long took = System.currentTimeMillis() - start;

		int from = (int) JavaSoundAudioPlayer.countByteAt(format, 100);
		int to = (int) JavaSoundAudioPlayer.countByteAt(format, 400);
		// the range, then the 32768 bytes of silence that the player writes after it
		byte[] expected = Arrays.copyOf(Arrays.copyOfRange(sound, from, to), to - from + 32768);
		assertArrayEquals(expected, AudioSystem.getAudioInputStream(played).readAllBytes());
		assertTrue("took " + took + " ms", took >= 450);
	}
}

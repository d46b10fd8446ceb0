/*
 * Tests three players (JavaSoundAudioPlayer, ThreadJavaSoundAudioPlayer and AudioClipAudioPlayer).
 * Each play reaches a sound device that appends the played bytes to the file named by the
 * xucker.sound.output property. Each test writes random samples to a WAV file, plays it, reads the
 * sample bytes back from that file and compares them. Timing checks show whether playback blocked,
 * ended early or ran in the background.
 */
package org.fensafen.xucker.commons.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plays through the stand-in sound device, which appends what is played to xucker.sound.output. */
public class JavaSoundAudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * 44100 Hz, 16-bit, two channels, signed little-endian: 4 bytes per frame, so 176400 bytes a
	 * second.
	 */
	private final AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
	private File played;

	@Before
	public void setOutput() {
		played = new File(tmp.getRoot(), "played.wav");
		// Set before each test and cleared after, so every test writes into its own temporary
		// folder.
		System.setProperty("xucker.sound.output", played.getPath());
	}

	@After
	public void unsetOutput() {
		System.clearProperty("xucker.sound.output");
	}

	/** Random sound of the given length, written to a WAV file. */
	private byte[] sound(File wav, long millisecond) throws Exception {
		byte[] sound = new byte[(int) JavaSoundAudioPlayer.countByteAt(format, millisecond)];
		// The fixed seed gives the same samples on every run.
		new Random(3).nextBytes(sound);
		// The length is given in frames, 4 bytes each.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), format, sound.length / 4),
				AudioFileFormat.Type.WAVE, wav);
		return sound;
	}

	private byte[] played() throws Exception {
		// Reading the file as audio skips its header, so only sample bytes are compared.
		return AudioSystem.getAudioInputStream(played).readAllBytes();
	}

	@Test
	public void playsRangeOfWave() throws Exception {
		File wav = tmp.newFile("in.wav");
		byte[] sound = sound(wav, 500);

		long start = System.currentTimeMillis();
		new JavaSoundAudioPlayer().play(wav, 100, 400);
		long took = System.currentTimeMillis() - start;

		int from = (int) JavaSoundAudioPlayer.countByteAt(format, 100);
		int to = (int) JavaSoundAudioPlayer.countByteAt(format, 400);
		// the range, then the 32768 bytes of silence that the player writes after it
		byte[] expected = Arrays.copyOf(Arrays.copyOfRange(sound, from, to), to - from + 32768);
		assertArrayEquals(expected, played());
		// The range takes 300 ms, and 32768 bytes of silence add about 186 ms (32768 / 176400 s),
		// roughly 486 ms in all, hence the 450 ms floor.
		assertTrue("took " + took + " ms", took >= 450);
	}

	@Test
	public void timerStopperEndsPlayback() throws Exception {
		File wav = tmp.newFile("in.wav");
		byte[] sound = sound(wav, 2000);
		TimerAudioStopper stopper = new TimerAudioStopper();
		// A 200 ms stop against 2000 ms of sound; finishing under 1500 ms shows playback was cut
		// short.
		stopper.setWaitTime(200);
		JavaSoundAudioPlayer player = new JavaSoundAudioPlayer();
		player.setStopper(stopper);

		long start = System.currentTimeMillis();
		stopper.start();
		player.play(wav);
		long took = System.currentTimeMillis() - start;

		assertTrue(stopper.isStopped());
		assertTrue("took " + took + " ms", took < 1500);
		byte[] heard = played();
		assertTrue(heard.length < sound.length);
		// What was played must be a leading part of the sound, unchanged.
		assertArrayEquals(Arrays.copyOf(sound, heard.length), heard);
	}

	@Test
	public void threadPlayerReturnsAtOnceAndPlaysInBackground() throws Exception {
		File wav = tmp.newFile("in.wav");
		byte[] sound = sound(wav, 600);

		long start = System.currentTimeMillis();
		new ThreadJavaSoundAudioPlayer().play(wav);
		// The 600 ms sound cannot have finished in under 300 ms, so play must have returned before
		// playback ended.
		assertTrue(System.currentTimeMillis() - start < 300);

		// Gives the background thread time to write the whole sound.
		Thread.sleep(1500);
		assertArrayEquals(sound, played());
	}

	@Test
	public void audioClipPlayerCopiesStreamToOneTemporaryWave() throws Exception {
		File wav = tmp.newFile("in.wav");
		sound(wav, 100);
		AudioClipAudioPlayer player = new AudioClipAudioPlayer();
		player.play(new FileInputStream(wav));
		// The tmp and audioClip fields are read directly from the same package.
		File first = player.tmp;
		assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(first.toPath()));
		assertNotNull(player.audioClip);

		player.play(new FileInputStream(wav));
		// A second play deletes the first temporary copy, so only one exists at a time; the test
		// removes the last one itself.
		assertFalse(first.exists());
		player.tmp.delete();
	}
}

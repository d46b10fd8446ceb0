package org.fensafen.xucker.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.fensafen.xucker.commons.audio.TimerAudioStopper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plays through the stand-in sound device, which appends what is played to xucker.sound.output. */
public class MP3JavaSoundAudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unsetOutput() {
		System.clearProperty("xucker.sound.output");
	}

	@Test
	public void playsTheFramesOfARange() throws Exception {
		// 3 s of a 440 Hz tone, 44100 Hz mono, 32 kbit/s: 38.28 frames of 1152 samples a second
		File mp3 = new File(getClass().getResource("tone.mp3").toURI());
		File played = new File(tmp.getRoot(), "played.wav");
		System.setProperty("xucker.sound.output", played.getPath());
		MP3JavaSoundAudioPlayer player = new MP3JavaSoundAudioPlayer();
		TimerAudioStopper stopper = new TimerAudioStopper();
		player.setStopper(stopper);

		long start = System.currentTimeMillis();
		player.play(mp3, 1000, 2000);
		long took = System.currentTimeMillis() - start;

		assertTrue(stopper.isStopped());
		AudioInputStream heard = AudioSystem.getAudioInputStream(played);
		assertEquals(44100f, heard.getFormat().getSampleRate(), 0f);
		// frames 38 to 76; the first frames after a skip into the stream decode short
		long frames = heard.getFrameLength();
		assertTrue(frames + " samples", frames > 32 * 1152 && frames <= (76 - 38) * 1152);
		assertTrue("took " + took + " ms", took >= 800);
	}

	@Test
	public void playsAWholeFile() throws Exception {
		File played = new File(tmp.getRoot(), "played.wav");
		System.setProperty("xucker.sound.output", played.getPath());
		MP3JavaSoundAudioPlayer player = new MP3JavaSoundAudioPlayer();
		player.setStopper(new TimerAudioStopper());

		player.play(new File(getClass().getResource("tone.mp3").toURI()));

		// nearly all 3 s of the tone
		long frames = AudioSystem.getAudioInputStream(played).getFrameLength();
		assertTrue(frames + " samples", frames > 44100 * 5 / 2);
	}
}

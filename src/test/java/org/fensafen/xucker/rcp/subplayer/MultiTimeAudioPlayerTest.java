package org.fensafen.xucker.rcp.subplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.mp3.JavaLayerMP3Player;
import org.fensafen.xucker.subtitle.StandardSubObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays subtitle ranges on the stand-in sound device, which writes what is played to a WAV file.
 */
public class MultiTimeAudioPlayerTest implements MultiTimeAudioListener {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File played;
	List events = new ArrayList();
	int monitorsLeft;
	MultiTimeAudioPlayer player = new MultiTimeAudioPlayer();

	@Before
	public void setUp() {
		played = new File(tmp.getRoot(), "played.wav");
		System.setProperty("xucker.sound.output", played.getAbsolutePath());
		player.setMultiTimeAudioListener(this);
	}

	@After
	public void tearDown() {
		System.clearProperty("xucker.sound.output");
	}

	public void play(StandardSubObject obj, long start, long end) {
		events.add(start + "-" + end);
		// the stop monitors of the ranges played before this one
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof JavaLayerMP3Player.StopMonitor && thread.isAlive()) monitorsLeft++;
		}
	}

	public void finishPlaying() {
		events.add("finish");
	}

	public void startPlaying() {
		events.add("start");
	}

	@Test
	public void playsAWavRangeWithPatternAndExtendTime() throws Exception {
		player.setAudioFile(SubtitleTestFiles.wav(tmp.getRoot()));
		player.addData(new StandardSubObject(500, 1000, "Hello"));
		player.setPlayPattern(new int[] {PlayPatternComposite.PLAY, PlayPatternComposite.MUTE, PlayPatternComposite.PLAY});
		player.setExtendTime(100);
		player.setWaitTime(50);
		player.play();
		assertEquals("[start, 400-1100, 500-1000, 400-1100, finish]", events.toString());
		// 700 ms of 8-bit sound twice; the last block of each is rounded up to 64 bytes (704 ms)
		assertEquals(1408, WaveUtils.countAudioMillisecond(played));
		assertTrue(player.isStopped());
	}

	@Test(timeout = 10000)
	public void aWavThatCanNoLongerBeReadEndsTheRun() throws Exception {
		File wav = SubtitleTestFiles.wav(tmp.getRoot());
		player.setAudioFile(wav);
		wav.delete();
		player.addData(new StandardSubObject(500, 1000, "Hello"));
		player.setPlayPattern(new int[] {PlayPatternComposite.PLAY});
		player.setRepeat(true);
		player.play();
		assertEquals("[start, 500-1000, finish]", events.toString());
		assertTrue(player.isStopped());
	}

	@Test
	public void playsMp3RangesWithoutLeavingStopMonitors() throws Exception {
		player.setAudioFile(SubtitleTestFiles.mp3(tmp.getRoot()));
		player.addData(new StandardSubObject(200, 500, "one"));
		player.addData(new StandardSubObject(1000, 1300, "two"));
		player.addData(new StandardSubObject(2000, 2300, "three"));
		player.setPlayPattern(new int[] {PlayPatternComposite.PLAY});
		player.setWaitTime(100);
		player.play();
		assertEquals("[start, 200-500, 1000-1300, 2000-2300, finish]", events.toString());
		assertEquals(0, monitorsLeft);
		// three ranges of 300 ms (8 MP3 frames of 36 ms; a range that starts in mid stream loses
		// the frames whose bit reservoir lies before it)
		long ms = WaveUtils.countAudioMillisecond(played);
		assertTrue("" + ms, ms > 450 && ms < 950);
	}
}

/*
 * Runs Gtalk without a workbench, using the gtalk folder under 031_sytazo resolved from the
 * working directory. Listener callbacks are recorded in a list so their order can be asserted, and
 * each test builds a fresh Gtalk through gtalk(...).
 */
package org.fensafen.xucker.rcp.speech.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Gtalk's line protocol against the Gtalk stand-in in the sytazo plug-in folder. */
public class GtalkTest {
	static Gtalk gtalk(List<String> events) {
		Gtalk gtalk = new Gtalk();
		File dir = new File("031_sytazo/gtalk").getAbsoluteFile();
		gtalk.setGtalkBaseDir(dir.getPath());
		// The settings file is looked up by its default name in the same base folder.
		gtalk.setGtalkSettringPath(new File(dir, Gtalk.DEFAULT_SETTING_NAME).getPath());
		gtalk.setListener(new GtalkListener() {
			public void playStart() { events.add("playStart"); }
			public void playEnd() { events.add("playEnd"); }
			public void canceled() { events.add("canceled"); }
			public void writeStart(File wav) { events.add("writeStart"); }
			public void writeEnd(File wav) { events.add("writeEnd"); }
		});
		return gtalk;
	}

	@Test
	public void writeWavSavesTheSpokenText() throws Exception {
		List<String> events = new ArrayList<String>();
		Gtalk gtalk = gtalk(events);
		gtalk.setSpeaker(Gtalk.FEMALE1);
		File wav = File.createTempFile("gtalk", ".wav");
		gtalk.writeWav(new String[] { "今日は晴れです。", "<RATE SPEED=\"1.5\">明日は雨です。</RATE>" }, wav);
		AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
		assertEquals(16000f, format.getFormat().getSampleRate(), 0f);
		assertTrue(format.getFrameLength() > 16000);
		assertEquals(2, gtalk.getGtalkSpokenList().size());
		// Two text pieces give two writeStart calls but only one writeEnd, and the spoken list
		// also counts two.
		assertEquals("[writeStart, writeStart, writeEnd]", events.toString());
		wav.delete();
	}

	@Test
	public void playSpeaksUntilTheSynthesizerEnds() throws Exception {
		List<String> events = new ArrayList<String>();
		Gtalk gtalk = gtalk(events);
		gtalk.play("こんにちは");
		// Both events are already in the list, so play returns only after the synthesizer has
		// ended.
		assertEquals("[playStart, playEnd]", events.toString());
		assertTrue(!gtalk.isPlaying());
	}

	@Test
	public void playWithoutSynthesizerFolderFails() {
		List<String> events = new ArrayList<String>();
		Gtalk gtalk = gtalk(events);
		// Without a base folder, play must throw IOException and leave isPlaying false.
		gtalk.setGtalkBaseDir(null);
		try {
			gtalk.play("こんにちは");
			fail();
		} catch (IOException e) {
			assertTrue(!gtalk.isPlaying());
		}
	}
}

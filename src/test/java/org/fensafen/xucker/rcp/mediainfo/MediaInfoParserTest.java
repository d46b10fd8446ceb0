/*
 * Runs the system mediainfo on a generated 1 s, 16 kHz mono WAV and checks the General and Audio
 * sections it parses. It also checks AudioInfo's rules for turning text values into numbers, and
 * that a missing mediainfo binary is reported as an IOException.
 */
package org.fensafen.xucker.rcp.mediainfo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.fensafen.xucker.snack.SnackExecuterTest;
import org.junit.Test;

public class MediaInfoParserTest {

	@Test
	public void parsesDebiansMediainfoIntoSectionsKeysAndValues() throws IOException {
		File wav = SnackExecuterTest.writeWav(File.createTempFile("tone", ".wav"), 16000, 1);
		Info[] infos = new MediaInfoParser("/usr/bin/mediainfo").parse(wav);

		assertEquals("General", infos[0].getName());
		assertEquals(wav.getAbsolutePath(), infos[0].getValue("Complete name"));
		AudioInfo audio = (AudioInfo) infos[1];
		assertEquals("Audio", audio.getName());
		assertEquals(16000, audio.getSamplingrate());
		assertEquals(1, audio.getChannels());
		// 16000 Hz × 16 bits × 1 channel = 256000 bits per second.
		assertEquals(256000, audio.getBitrate());
		assertEquals(16, audio.getSampleBit());
		// One key can keep several values, and mediainfo gives more than one sampling rate line.
		assertTrue(audio.getValues(AudioInfo.SAMPLING_RATE).length > 1);
	}

	@Test
	public void audioNumbersSkipEmptyValuesAndTakeDecimalOnes() {
		AudioInfo audio = new AudioInfo();
		audio.addValue(AudioInfo.SAMPLING_RATE, "44100.0");
		audio.addValue(AudioInfo.SAMPLING_RATE, "44.1 kHz");
		audio.addValue(AudioInfo.CHANNELS, "2");
		audio.addValue(AudioInfo.CHANNELS, "");
		// The decimal "44100.0" gives 44100, and the "44.1 kHz" added after it does not change the
		// result.
		assertEquals(44100, audio.getSamplingrate());
		// The empty channel value added after "2" is skipped.
		assertEquals(2, audio.getChannels());
	}

	@Test(expected = IOException.class)
	public void aMissingMediainfoIsReportedToTheCaller() throws IOException {
		// The binary path is checked first: the input file does not exist either, but the error
		// comes from the missing mediainfo.
		new MediaInfoParser("/no/such/mediainfo").parse(new File("x.wav"));
	}
}

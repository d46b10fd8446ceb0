package org.fensafen.xucker.rcp.jpspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** WelnovioJP's phoneme file rendered by the welnovio stand-in of the jpspeech plug-in folder. */
public class WelnovioJPTest {
	static WelnovioJP welnovio(String voice) {
		WelnovioJP welnovio = new WelnovioJP();
		welnovio.setWelnovioPath(new File("024_jpspeech/welnovio/welnovio").getAbsolutePath());
		welnovio.setVoicePath(new File("024_jpspeech/welnovio/" + voice).getAbsolutePath());
		return welnovio;
	}

	@Test
	public void speakRendersEachPhoneme() throws Exception {
		File wav = File.createTempFile("welnovio", ".wav");
		// こ ん に ち は: k o N n i tS i h a, nine units of 85 ms
		welnovio("jp3/jp3").speak(wav, "こんにちは");
		assertEquals(9 * 85 * 16, AudioSystem.getAudioFileFormat(wav).getFrameLength());
		wav.delete();
	}

	@Test
	public void speakWithoutVoiceFails() throws Exception {
		try {
			welnovio("jp9/jp9").speak(File.createTempFile("welnovio", ".wav"), "あ");
			fail();
		} catch (IOException e) {
			assertEquals("welnovio voice not found", e.getMessage());
		}
	}
}

package org.fensafen.xucker.rcp.audiotools.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.fensafen.xucker.mp3.MP3Utils;

import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;

public class WavTools implements AudioConverter {
	/**
	 * Decodes the mp3 to 16-bit PCM at its own rate and channels; the settings are not used.
	 */
	public void convert(File inputfile, File output, AudioSetting settting,
		AudioSetting inputFormat) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(inputfile));
		try {
			AudioSystem.write(MP3Utils.toPCMAudioInputStream(input), AudioFileFormat.Type.WAVE, output);
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		} finally {
			input.close();
		}
	}
	public String getName() {
		return "Tritonus";
	}
	/**
	 * Only mp3 to wav is accepted. The match is case-sensitive, and a null argument throws.
	 */
	public boolean canConvert(String input, String type) {
		if (input.equals("mp3") && type.equals("wav")) return true;
		else return false;
	}
}

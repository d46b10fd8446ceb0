/*
 * Converts an mp3 file to a WAV file by decoding it to a PCM stream, optionally reformatting that
 * stream through AudioSystem to the given setting, and writing it as WAVE to the output file.
 */
package org.fensafen.xucker.rcp.audiotools.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.fensafen.xucker.mp3.MP3Utils;

import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;

public class WavTools implements AudioConverter {
	/**
	 * Decodes the mp3 to PCM with the setting's channels, sample rate and sample bits; where one
	 * is 0 (or there is no setting) the mp3's own, 16 bits, is kept.
	 */
	public void convert(File inputfile, File output, AudioSetting settting,
		AudioSetting inputFormat) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(inputfile));
		try {
			AudioInputStream pcm = MP3Utils.toPCMAudioInputStream(input);
			if (settting != null) {
				AudioFormat format = pcm.getFormat();
				int bits = settting.getSamplebit() > 0 ? settting.getSamplebit() : format.getSampleSizeInBits();
				// Setting fields of 0 or less fall back to the decoded format. For example, rate
				// 22050, bits 0 and channels 1 on a 16-bit 44100 Hz stereo decode give 22050 Hz
				// mono at 16 bits. Samples are signed above 8 bits and little-endian.
				pcm = AudioSystem.getAudioInputStream(new AudioFormat(
						settting.getSamplerate() > 0 ? settting.getSamplerate() : format.getSampleRate(), bits,
						settting.getChannel() > 0 ? settting.getChannel() : format.getChannels(), bits > 8, false), pcm);
			}
			AudioSystem.write(pcm, AudioFileFormat.Type.WAVE, output);
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		} finally {
			// Closing in finally releases the file even when decoding or writing throws.
			input.close();
		}
	}
	public String getName() {
		return "Tritonus";
	}
	public boolean canConvert(String input, String type) {
		if (input.equals("mp3") && type.equals("wav")) return true;
		else return false;
	}
}

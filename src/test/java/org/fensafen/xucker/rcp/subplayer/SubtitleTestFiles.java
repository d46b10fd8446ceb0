/*
 * Builds input files for the subtitle player tests in a given folder: two SRT texts written as
 * UTF-8, a WAV tone generated in memory, and an MP3 copied from a class-path resource.
 */
package org.fensafen.xucker.rcp.subplayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Made-up subtitle and audio files for the subtitle player tests.
 */
public class SubtitleTestFiles {
	/**
	 * Uses CRLF line ends and has three cues; the last cue has two text lines and no closing blank
	 * line.
	 */
	public static final String FIRST_SRT = "1\r\n00:00:00,500 --> 00:00:01,000\r\nHello world\r\n\r\n"
			+ "2\r\n00:00:01,500 --> 00:00:02,000\r\nSecond line\r\n\r\n"
			+ "3\r\n00:00:02,200 --> 00:00:02,600\r\nThird\r\nmore\r\n";
	/**
	 * Starts with a byte order mark and uses LF line ends.
	 */
	public static final String SECOND_SRT = "\uFEFF1\n00:00:00,500 --> 00:00:01,000\nこんにちは\n\n2\n00:00:01,500 --> 00:00:02,000\n二番目\n";

	public static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** 3 s of a 440 Hz tone, 8000 Hz 8-bit mono. */
	public static File wav(File dir) throws IOException {
		AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
		byte[] data = new byte[8000 * 3];
		for (int i = 0; i < data.length; i++) {
			// Unsigned 8-bit samples centred on 128 with amplitude 100, so every value stays
			// between 28 and 228; i = 0 gives 128. With 24000 samples at 8000 Hz, the tone lasts 3
			// s.
			data[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		File file = new File(dir, "tone.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** 3 s of a 440 Hz tone, MPEG-1 layer III 32000 Hz mono 32 kbps. */
	public static File mp3(File dir) throws IOException {
		File file = new File(dir, "tone.mp3");
		try (InputStream in = SubtitleTestFiles.class.getResourceAsStream("tone.mp3")) {
			// REPLACE_EXISTING lets repeated calls reuse the same folder.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}

package org.fensafen.xucker.commons.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioUtils {
	/**
	 * Returns the stream converted to format (sample rate, sample size, channels, sign and byte
	 * order), or the stream itself when it already has that format. Java Sound's converters do
	 * the work; the encoding goes to PCM first, then the rest.
	 */
	public static AudioInputStream convert(AudioFormat format, AudioInputStream input) {
		if (input.getFormat().matches(format)) {
			return input;
		}
		AudioFormat in = input.getFormat();
		if (!in.getEncoding().equals(format.getEncoding())) {
			input = AudioSystem.getAudioInputStream(format.getEncoding(), input);
		}
		return AudioSystem.getAudioInputStream(format, input);
	}
}

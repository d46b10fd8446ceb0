/*
 * Converter named Tritonus whose canConvert accepts only the mp3-to-wav pair.
 */
package org.fensafen.xucker.rcp.audiotools.tools;

import java.io.File;
import java.io.IOException;

import org.fensafen.xucker.rcp.audiotools.AudioConverter;
import org.fensafen.xucker.rcp.audiotools.AudioSetting;

public class WavTools implements AudioConverter {
	public String getName() {
		return "Tritonus";
	}

	/**
	 * The match is exact and case-sensitive: ("mp3", "wav") gives true, while "MP3" or the reverse
	 * pair gives false. A null input throws NullPointerException.
	 */
	public boolean canConvert(String input, String output) {
		if (input.equals(MP3) && output.equals(WAV))
			return true;
		return false;
	}

	public void convert(File input, File output, AudioSetting output_set, AudioSetting input_set) throws IOException {
		
	}
}

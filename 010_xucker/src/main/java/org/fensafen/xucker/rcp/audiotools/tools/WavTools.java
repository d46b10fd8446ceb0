package org.fensafen.xucker.rcp.audiotools.tools;

import java.io.File;
import java.io.IOException;

import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;

public class WavTools implements AudioConverter {
	public void convert(File inputfile, File output, AudioSetting settting,
		AudioSetting inputFormat) throws IOException {
		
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

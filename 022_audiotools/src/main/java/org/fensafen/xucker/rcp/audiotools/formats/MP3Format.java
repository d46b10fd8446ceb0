/*
 * Restricts the default format to the mp3 extension, sample rates from 11025 up (8000 is dropped)
 * and bitrates up to 320000, keeping mono and stereo.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

import org.fensafen.xucker.rcp.audio.AudioConverter;

public class MP3Format extends DefaultFormat {
	@Override
	public String[] getAvailableExtension() {
		return new String[] {AudioConverter.MP3};
	}
	
	@Override
	public int[] getAvailableSampleRate() {
		return new int[] {11025, 16000, 22050, 32000, 44100, 48000};
	}
	@Override
	public int[] getAvailableBitrate() {
		return new int[] {32000, 40000, 48000, 56000, 64000, 80000,
						  96000, 112000, 128000, 160000, 192000,
						  224000, 256000, 320000};
	}
}

/*
 * Adds the mp2 and m2a extensions and trims the inherited lists. Bitrates stop at 384000, and
 * sample rates start at 16000, dropping 8000 and 11025.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

import org.fensafen.xucker.rcp.audio.AudioConverter;

public class MP2Format extends DefaultFormat {
	@Override
	public String[] getAvailableExtension() {
		return new String[] {AudioConverter.MP2, AudioConverter.M2A};
	}
	@Override
	public int[] getAvailableBitrate() {
		return new int[] {32000, 40000, 48000, 56000, 64000, 80000, 96000,
						  112000, 128000, 160000, 192000, 224000,
						  256000, 320000, 384000};
	}
	@Override
	public int[] getAvailableSampleRate() {
		return new int[] {16000, 22050, 32000, 44100, 48000};
	}
}

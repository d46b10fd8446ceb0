/*
 * Narrows the default format to the ogg extension, bitrates up to 256000 and sample rates from
 * 11025 up, and keeps the null sample-bit list from the parent.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

public class OggFormat extends DefaultFormat {

	@Override
	public String[] getAvailableExtension() {
		return new String[] {"ogg"};
	}

	@Override
	public int[] getAvailableChannels() {
		// Replaces the inherited mono/stereo list with null.
		return null;
	}

	@Override
	public int[] getAvailableBitrate() {
		return new int[] {
				32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 
				224000, 256000 };
	}

	@Override
	public int[] getAvailableSampleRate() {
		return new int[] {
				11025, 16000, 22050, 32000, 44100, 48000
		};
	}

}

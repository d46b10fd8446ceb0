/*
 * Returns null for its bitrate list and offers 8 or 16 sample bits and the wav extension.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

public class WavFormat extends DefaultFormat {
	@Override
	public int[] getAvailableBitrate() {
		return null;
	}

	@Override
	public int[] getAvailableSamplebit() {
		return new int[] {8, 16};
	}
	
	@Override
	public String[] getAvailableExtension() {
		return new String[] {"wav"};
	}
}

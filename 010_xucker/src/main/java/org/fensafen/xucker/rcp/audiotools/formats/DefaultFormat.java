/*
 * Describes a generic audio format as fixed option lists: mono or stereo, bitrates from 32000 to
 * 448000, and sample rates from 8000 to 48000. Extensions and sample bits are left null for
 * subclasses to override.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

import org.fensafen.xucker.rcp.audio.AudioFormat;

public class DefaultFormat implements AudioFormat {

	@Override
	public String[] getAvailableExtension() {
		return null;
	}

	@Override
	public int[] getAvailableChannels() {
		return new int[] {1,2};
	}

	@Override
	public int[] getAvailableBitrate() {
		return new int[] {
				32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 
				224000, 256000, 320000, 352000, 416000, 384000, 448000 };
	}

	@Override
	public int[] getAvailableSampleRate() {
		return new int[] {
				 8000, 11025, 16000, 22050, 32000, 44100, 48000
		};
	}

	@Override
	public int[] getAvailableSamplebit() {
		// This returns null rather than an empty array, so callers must check for null.
		return null;
	}


}

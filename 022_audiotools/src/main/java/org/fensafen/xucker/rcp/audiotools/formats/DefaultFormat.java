/*
 * Base format whose lists subclasses override. It offers mono and stereo, bitrates in bits per
 * second and common sample rates.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

import org.fensafen.xucker.rcp.audiotools.AudioFormat;

public class DefaultFormat implements AudioFormat {
	public int[] getAvailableChannels(){
		return new int[] {1, 2};
	}

	public int[] getAvailableBitrate(){
		return new int[] {32000, 40000, 48000, 56000, 64000, 80000, 96000,
						  112000, 128000, 160000, 192000, 224000,
						  256000, 320000, 352000, 416000, 384000, 448000};
	}

	/**
	 * Null here means there is no sample-bit list, and the extension list below does the same, so
	 * callers must check for null before iterating.
	 */
	public int[] getAvailableSamplebit(){
		return null;
	}

	public int[] getAvailableSampleRate(){
		return new int[] {8000, 11025, 16000, 22050, 32000, 44100, 48000};
	}
	
	public String[] getAvailableExtension(){
		return null;
	}
}

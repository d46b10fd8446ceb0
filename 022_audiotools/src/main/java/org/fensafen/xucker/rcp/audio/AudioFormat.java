/*
 * Lists the values a format accepts for channels, bitrate, sample bits and sample rate, and its
 * file extensions.
 */
package org.fensafen.xucker.rcp.audio;

public interface AudioFormat {
	public abstract int[] getAvailableChannels();
	public abstract int[] getAvailableBitrate();
	public abstract int[] getAvailableSamplebit();
	public abstract int[] getAvailableSampleRate();
	public abstract String[] getAvailableExtension();
}

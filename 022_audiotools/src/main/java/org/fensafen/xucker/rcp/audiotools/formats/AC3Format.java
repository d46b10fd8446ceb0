/*
 * Narrows the default format to the ac3 extension and the sample rates 32000, 44100 and 48000,
 * keeping the inherited channels and bitrates.
 */
package org.fensafen.xucker.rcp.audiotools.formats;

import org.fensafen.xucker.rcp.audio.AudioConverter;

public class AC3Format extends DefaultFormat {
	@Override
	public String[] getAvailableExtension() {
		return new String[] {AudioConverter.AC3};
	}
	
	@Override
	public int[] getAvailableSampleRate() {
		return new int[] {32000, 44100, 48000};
	}
}

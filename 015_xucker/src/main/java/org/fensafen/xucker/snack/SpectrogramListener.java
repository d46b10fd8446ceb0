package org.fensafen.xucker.snack;

/**
 * Told of each spectrogram image as it is written.
 */
public interface SpectrogramListener {
	public void imageSaved(String path);
}

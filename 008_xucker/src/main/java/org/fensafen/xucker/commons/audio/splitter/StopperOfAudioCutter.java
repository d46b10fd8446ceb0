package org.fensafen.xucker.commons.audio.splitter;

/**
 * Polled by the cutters between reads; once isStopped is true they end their work early.
 */
public interface StopperOfAudioCutter {
	boolean isStopped();
}

/*
 * Callback contract with three hooks: speech playback starting, finishing, and being cancelled.
 */
package org.fensafen.xucker.speech.multi;

public interface MultiTypeTextSpeechListener {

	public void playStart();

	public void playFinish();

	public void cancel();

}

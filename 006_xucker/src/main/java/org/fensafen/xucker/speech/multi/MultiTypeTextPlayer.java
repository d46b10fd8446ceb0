/*
 * Declares what a player for MultiTypeText must offer: a support check, playback, writing to a
 * file, cancelling, an enabled flag and disposal.
 */
package org.fensafen.xucker.speech.multi;

import java.io.File;

/**
 * 複数種類のテキストを読み上げるクラスのinterface
 *
 */

public interface MultiTypeTextPlayer {
	public boolean available(MultiTypeText text);
	public void play(MultiTypeText text);
    public void write(MultiTypeText text,File wavfile);
	public void cancel();
	public boolean isEnabled();
	public void setEnabled(boolean bool);
	
	public void dispose();

	
}

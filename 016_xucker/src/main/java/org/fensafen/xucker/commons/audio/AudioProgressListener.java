package org.fensafen.xucker.commons.audio;

/**
 * Being an AudioStopper, it can also serve as a player's stopper.
 */
public interface AudioProgressListener extends AudioStopper{


	
	/**
	 * 処理状況をトレースする。
	 * @param p 処理状況
	 */
	void worked(int p) ;
}

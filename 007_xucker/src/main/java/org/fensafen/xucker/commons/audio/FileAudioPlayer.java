package org.fensafen.xucker.commons.audio;

import java.io.File;

/**
 * Whether play blocks until the sound ends depends on the implementation.
 */
public interface FileAudioPlayer {
	
	/**
	 * 音声ファイルを再生します。
	 * @param file 音声ファイル
	 */
	void play( File file );
}

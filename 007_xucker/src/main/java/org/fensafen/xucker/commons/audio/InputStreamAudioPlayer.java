package org.fensafen.xucker.commons.audio;

import java.io.InputStream;

/**
 * JavaSoundAudioPlayer returns only after playback ends; ThreadJavaSoundAudioPlayer returns at
 * once.
 */
public interface InputStreamAudioPlayer {
	/**
	 * 音声ファイルを再生します。
	 * 実装に依存して
	 * 再生中に別の音声ファイルを再生した場合,
	 * 処理がブロッキングされるものと,
	 * 古い再生を強制的に終了させるものがあるものとします。
	 * @param input 再生するInputStream
	 */
	
	void play( InputStream input );
}

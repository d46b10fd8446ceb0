/*
 * The root RIFF chunk; RiffParser returns it holding the top-level chunks.
 */
package org.fensafen.xucker.commons.audio.wav;

/**
 * RIFFファイル
 */

public class RiffData extends ListChunk {

	public RiffData(String name, int length) {
		super(name, length);
	}
}

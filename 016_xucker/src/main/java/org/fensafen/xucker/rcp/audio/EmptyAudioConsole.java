package org.fensafen.xucker.rcp.audio;

/**
 * Console that drops every line, for converters nobody watches.
 */
public class EmptyAudioConsole implements AudioConsole {
	public void println(String line) {
	}

	public void errorln(String line) {
	}
}

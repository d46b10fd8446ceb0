package org.fensafen.xucker.rcp.audio;

/**
 * Receives the lines an audio converter's tool prints: its standard output and its errors.
 */
public interface AudioConsole {
	public void println(String line);
	public void errorln(String line);
}

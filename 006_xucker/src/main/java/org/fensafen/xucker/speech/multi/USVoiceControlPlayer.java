/*
 * Plays segments typed "us". available() is true only while the player is enabled and the
 * segment's type equals "us". play, write and cancel pass the segment text and the stored Voice to
 * one shared VoicePlayer. Until setVoice is called, a null Voice is passed. dispose does nothing.
 */
package org.fensafen.xucker.speech.multi;

import com.sun.speech.freetts.Voice;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.speech.VoicePlayer;

public class USVoiceControlPlayer implements MultiTypeTextPlayer {

	public static Log log = LogFactory.getLog(USVoiceControlPlayer.class);

	/**
	 * Starts true, so "us" segments are accepted until setEnabled(false) is called.
	 */
	private boolean enabled = true;

	private VoicePlayer player = new VoicePlayer();

	private Voice voice;

	public boolean available(MultiTypeText text) {

		boolean ret = enabled && text.getType().equals("us");

		log.trace("" + ret);

		return ret;
	}

	public Voice getVoice() {
		return voice;
	}

	public void setVoice(Voice voice) {
		this.voice = voice;
	}

	public void dispose() {
	}

	public void play(MultiTypeText text) {

		log.trace("play:" + text.getText());

		player.play(voice, text.getText());
	}

	public void write(MultiTypeText text, File file) {
		player.write(voice, text.getText(), file);
	}

	public void cancel() {
		player.cancel();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean bool) {
		enabled = bool;
	}
}

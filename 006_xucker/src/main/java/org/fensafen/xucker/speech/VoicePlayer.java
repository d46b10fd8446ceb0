/*
 * Speaks text through a FreeTTS Voice, either to the sound device with CustomJavaAudioPlayer or to
 * a WAVE file with SingleFileAudioPlayer. Trailing whitespace is trimmed first in both cases. The
 * player field holds the player created by the last play or write, and cancel acts on that player.
 */
package org.fensafen.xucker.speech;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.audio.AudioPlayer;
import com.sun.speech.freetts.audio.SingleFileAudioPlayer;

import freetts.CustomJavaAudioPlayer;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoicePlayer {
	AudioPlayer player;
	public static Log log = LogFactory.getLog(VoicePlayer.class);

	public void play(Voice voice, String text) {
		log.trace("play:" + voice.getName() + ",duration="
				+ voice.getDurationStretch() + ",pitch=" + voice.getPitch()
				+ ",pitchRange=" + voice.getPitchRange() + ",pitchShift="
				+ voice.getPitchShift() + ",text=" + text);
		player = new CustomJavaAudioPlayer();
		voice.setAudioPlayer(player);
		// The speak result is only logged.
		boolean result = voice.speak(removeWhilteSpaceEnd(text));
	
		player.close();
		log.trace("result:" + result);
	}

	public void cancel() {
		player.pause();
		player.cancel();
	}

	/**
	 * For "/d/out.mp3" the player writes "/d/out.mp3.wav"; afterwards "/d/out.mp3" is deleted and
	 * the .wav file is renamed to it. For "/d/out.wav" the base becomes "/d/out", the player
	 * writes the target directly, and no rename happens.
	 */
	public void write(Voice voice, String text, File file) {
		if (text.length() == 0) {
			log.info("text empty");
			return;
		}
		// the player adds ".wav" to the base name itself
		String wiredPath = file.getAbsolutePath();
		if(wiredPath.endsWith(".wav")){
			wiredPath = wiredPath.substring(0,wiredPath.length() - ".wav".length());
		}
		player = new SingleFileAudioPlayer(wiredPath,
				AudioFileFormat.Type.WAVE);
		voice.setAudioPlayer(player);
		
		String speakText = removeWhilteSpaceEnd(text);
		log.trace("'" + speakText + "'");
		// Text that is only whitespace becomes empty after trimming, and the method returns
		// without speaking.
		if (speakText.length() == 0) {
			log.info("speakText empty");
			return;
		}
		 
		voice.speak(speakText);
		player.close();
		// Only targets without a .wav ending need the rename step. A failed rename is logged as a
		// warning, not thrown.
		if (!file.getAbsolutePath().endsWith(".wav")) {
			file.delete();
			if (!new File(wiredPath + ".wav").renameTo(file)) {
				log.warn("rename failed:" + wiredPath + ".wav -> " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Only trailing whitespace is removed, leading whitespace is kept: "  hi \n" gives "  hi".
	 */
	public static String removeWhilteSpaceEnd(String text) {
		 while(text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))){
			 text = text.substring(0,text.length() - 1);
		 }
		 return text;
		
	}

}

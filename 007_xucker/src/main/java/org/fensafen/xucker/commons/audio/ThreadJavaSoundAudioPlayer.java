/*
 * Plays each file or stream on a new thread, so play returns at once. Every thread shares one
 * JavaSoundAudioPlayer whose stopper is never set here, so each stream plays to its end, and calls
 * made close together sound at the same time.
 */
package org.fensafen.xucker.commons.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThreadJavaSoundAudioPlayer implements FileAudioPlayer, InputStreamAudioPlayer{
	private JavaSoundAudioPlayer javaSoundAudioPlayer = new JavaSoundAudioPlayer();
	public void play(File file) {
		try {
			play( new FileInputStream( file ) );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void play(InputStream stream) {
		Player player = new Player(javaSoundAudioPlayer , stream);
		player.start();
	}
	/**
	 * Holds one stream and plays it on its own thread once start is called.
	 */
	private static class Player implements Runnable{
		private InputStream inputStream;
		private JavaSoundAudioPlayer player;
		public Player ( JavaSoundAudioPlayer player , InputStream inputStream ){
			this.inputStream = inputStream;
			this.player = player;
		}
		public void start(){
			Thread thread = new Thread( this );
			thread.start();
		}
		public void run() {
			player.play( inputStream );
		}
	}
	
	private int volume;

}

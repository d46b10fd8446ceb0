/*
 * Plays MP3 audio with JLayer's AdvancedPlayer instead of a JavaSound line, either a whole stream
 * or a millisecond range of a file; the inherited play(File) dispatches to the stream override
 * here. Each play call starts a fresh StopMonitor thread that polls the inherited stopper and
 * stops the current player once it reports stopped. When playback returns, play marks the stopper
 * stopped, which also ends the monitor. Range playback reads nominal bitrate and frame rate from
 * the MPEG file properties, skips an estimated byte offset and plays a computed frame count.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.advanced.AdvancedPlayer;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileFormat;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer;
import org.tritonus.share.sampled.file.TAudioFileFormat;

public class MP3JavaSoundAudioPlayer extends JavaSoundAudioPlayer {
	public static Log log = LogFactory
			.getLog(MP3JavaSoundAudioPlayer.class);
	
	/**
	 * Used only to read MPEG properties for range playback; the audio itself is decoded by
	 * AdvancedPlayer.
	 */
	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
	/**
	 * volatile because StopMonitor threads read it to stop the player that a play call most
	 * recently created.
	 */
	private volatile AdvancedPlayer advancedPlayer;
	/**
	 * ログを出すだけのプレイバックリスナー。
	 */
	public static class DummyPlayBackListener extends PlaybackListener{
		final MP3JavaSoundAudioPlayer player;
		public DummyPlayBackListener(MP3JavaSoundAudioPlayer player)
		{
			this.player = player;
		}
		public void playbackStarted(PlaybackEvent evt)
		{
			log.debug("playback start");
		}
		public void playbackFinished(PlaybackEvent evt)
		{
			log.debug("playback stop");
		}
	}
	public void play(InputStream stream) {
		// The inherited range player reads an end of 0 as an empty range, and JavaSound has no MP3
		// line, so the AdvancedPlayer plays the whole stream, as play(file, 0, 0) does.
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		try {
			advancedPlayer = new AdvancedPlayer(stream);
			advancedPlayer.setPlayBackListener(new DummyPlayBackListener(this));
			// stopper must be non-null, and the caller must reset it to not stopped; a stopper
			// left stopped by an earlier call skips playback entirely.
			if (!stopper.isStopped()) {
				advancedPlayer.play();
			}
		} catch (JavaLayerException e) {
			e.printStackTrace();
		} finally {
			// Marking stopped ends the monitor thread's polling loop, even when creating or
			// running the player failed.
			stopper.setStopped(true);
		}
	}
	/**
	 * Each play call replaces this instance with a new thread before starting it.
	 */
	private StopMonitor stopMonitor = new StopMonitor(this);
	/**
	 * Polls the player's stopper every 10 ms on its own thread; once stopped, it stops the current
	 * AdvancedPlayer so that a play call blocked in another thread returns.
	 */
	public static class StopMonitor extends Thread {
		final MP3JavaSoundAudioPlayer player;
		public StopMonitor(MP3JavaSoundAudioPlayer player)
		{
			this.player = player;
		}
		public void run()
		{
			log.debug("start stopmonitor");
			while(true){
					if(player.stopper.isStopped()){
						
						break;
					}
					
					try {
						this.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			
			// Null when the stop arrives before any player has been created, leaving nothing to
			// stop.
			if(player.advancedPlayer != null){
				log.debug("call stopped");
				try{
					player.advancedPlayer.stop();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}
	}
	public void play(File file, long startmillisecond, long endmillisecond) {
		
		
		// A Thread can start only once, so each call starts a new monitor.
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		
		
		try{
			boolean isLimit = false;
			
			// An end of 0 means play to the end of the file; any other end limits the number of
			// frames played.
			if(endmillisecond != 0){
				isLimit = true;
			}

			
			AudioInputStream audioInputStream = null;
			audioInputStream = mpegAudioFileReader.getAudioInputStream(new FileInputStream(file));

			
			audioInputStream.getFormat();
			
			AudioFileFormat baseFileFormat = mpegAudioFileReader.getAudioFileFormat(audioInputStream);
			
			int bps = 0;
			double fps = 0;
			long skipbyte = 0;
		    // Only MPEG file formats carry these properties; otherwise bps and fps stay 0, so
		    // playback starts at byte 0 and a limited range plays 0 frames.
		    if (baseFileFormat instanceof MpegAudioFileFormat)
			{
		    	Map props = ((TAudioFileFormat) baseFileFormat).properties();
		    	
		    	Object[] keys = props.keySet().toArray();
				
				for(int i=0;i<keys.length;i++){
					log.trace(keys[i] + "=" + props.get(keys[i]).toString());
				}
				
				// Nominal bitrate, so the byte offset below is an estimate that assumes a constant
				// bitrate.
				bps = Integer.parseInt(props.get("mp3.bitrate.nominal.bps").toString());
				fps = Double.parseDouble(props.get("mp3.framerate.fps").toString());

				skipbyte = startmillisecond / 1000 * (bps/8);

			}
		    
			audioInputStream.close();
			
			
			try {
				
			     // Frame indices from frames per second: fps 38.28 with a start of 2000 ms and an
			     // end of 5000 ms gives 76 and 191, so 115 frames are played.
			     int startRead = (int) (fps * (startmillisecond) / 1000.0);
			     int endRead = (int) (fps * (endmillisecond) / 1000.0);
			     
			    	
			    	FileInputStream fi = new FileInputStream(file);
			    	try {
 
					// A bitrate of 128000 bps and a start of 2000 ms skip 16000 * 2000 / 1000 =
					// 32000 bytes.
					fi.skip((bps/8) * startmillisecond / 1000);
					
			    	advancedPlayer = new AdvancedPlayer(fi);
					advancedPlayer.setPlayBackListener(new DummyPlayBackListener(this));
					
					if(!stopper.isStopped()){
						if(isLimit){
							advancedPlayer.play(endRead - startRead);
						}else{
							advancedPlayer.play();
						}
					}
					
					} finally {
						fi.close();
					}
					
			        
			} catch (JavaLayerException e) {
			      e.printStackTrace();
			}finally{
				
				log.debug("stopped");
				// Also ends the monitor thread; the caller must clear the stopper before playing
				// again.
				stopper.setStopped(true);
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}

		
		
	}
}

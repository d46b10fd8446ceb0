/*
 * Plays an MP3 file, or a time range of it, through the JLayer AdvancedPlayer. play reads the
 * nominal bitrate, frame rate and MPEG version from the mpegspi file reader, skips the ID3v2 tag
 * and the bytes the start time spans at that bitrate, then asks the player for as many frames as
 * the range lasts. A StopMonitor thread polls the shared stopper every 10 ms and stops the player
 * once it is set. play sets the stopper itself when playback ends, which lets the monitor finish.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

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

public class JavaLayerMP3Player extends JavaSoundAudioPlayer {
	
	

	

	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();

	/**
	 * Written by the playing thread and read by StopMonitor; volatile makes a newly built player
	 * visible to the monitor.
	 */
	private volatile AdvancedPlayer advancedPlayer;

	

	/**
	 * Only logs start and end of playback; play in this class never registers it.
	 */
	public static class DummyPlayBackListener extends PlaybackListener {
		final JavaLayerMP3Player player;

		public DummyPlayBackListener(JavaLayerMP3Player player) {
			this.player = player;
		}

		 public void playbackStarted(PlaybackEvent evt) {
				log.debug("playback start");
		 }
		
		 public void playbackFinished(PlaybackEvent evt){
			log.debug("playback stop");
		 }
	}

	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer#play(java.io.InputStream)
	 */
	public void play( InputStream stream) {
	    // No method here takes an InputStream with two longs, so this calls the inherited overload
	    // with start and end 0.
	    play(stream,0,0);
	}

	/**
	 * A Thread can be started only once, so play(File, long, long) starts a new monitor each
	 * time.
	 */
	private StopMonitor stopMonitor = new StopMonitor(this);

	public static class StopMonitor extends Thread {


		final JavaLayerMP3Player player;

		public StopMonitor(JavaLayerMP3Player player) {
			
			this.player = player;
		}

		public void run() {
			log.debug("start stopmonitor");
			// An interrupt is printed and polling goes on, so this thread ends only once the
			// stopper reads stopped.
			while (!player.stopper.isStopped()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (player.advancedPlayer != null) {
				log.debug("call stopped");
				try {
					player.advancedPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer#play(java.io.File, long, long)
	 */
	public void play( File file, long startmillisecond, long endmillisecond) {
		// A fresh monitor for every call, since the previous one has already run.
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		try {
			boolean isLimit = true;
			// An end of 0 plays to the end of the file instead of a range.
			if (endmillisecond == 0) {
				isLimit = false;
			}
			// get the audio input stream
			AudioInputStream audioInputStream = null;
	
			AudioInputStream in = mpegAudioFileReader
					.getAudioInputStream(new FileInputStream(file));
			
			long skipbyte = 0;
			double fps = 0.0;
			int bps = 0;
			String mpeg_version = null;
			double frequency = 0.0;
			try {
			in.getFormat();
			AudioFileFormat baseFileFormat = null;
			// These properties come from a separate stream that is closed below; a second
			// FileInputStream feeds the player.
			baseFileFormat = mpegAudioFileReader.getAudioFileFormat(in);
			if ((baseFileFormat instanceof MpegAudioFileFormat)) {
				java.util.Map props = ((org.tritonus.share.sampled.file.TAudioFileFormat) baseFileFormat)
						.properties();
				Object[] keys = props.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					log.trace(keys[i] + "="
							+ props.get(keys[i]).toString());
				}

				bps = Integer.parseInt(props.get("mp3.bitrate.nominal.bps")
						.toString());
				fps = Double.parseDouble(props.get("mp3.framerate.fps")
						.toString());
				skipbyte = startmillisecond / 1000 * (bps / 8);
				frequency = Double.parseDouble(props.get("mp3.frequency.hz")
						.toString());
				mpeg_version = props.get("mp3.version.mpeg") .toString();
			}

			
			
			
			
			
			} finally {
				in.close();
			}

			//play mp3
			try {
				int startFrame=(int)(fps*startmillisecond/1000.0);
				int endFrame=(int)(fps*endmillisecond/1000.0);
				
				long skipID3v2 = MP3Utils.findFirstFrameAt(file);
				log.trace("id3 " + skipID3v2);
				FileInputStream fileStream = new FileInputStream(file);
				try {
				fileStream.skip(skipID3v2);
				// At 128000 bps and a start of 2500 ms this skips 16000 * 2500 / 1000 = 40000
				// bytes past the ID3v2 tag; multiplying before dividing keeps fractions of a
				// second.
				fileStream.skip( bps / 8 * startmillisecond /1000);

				advancedPlayer = new AdvancedPlayer(fileStream);
				
				int frames=0;
				if ("2.5".equals(mpeg_version)){
					// The count is duration times frame rate, halved for MPEG 2.5: 2000 ms at
					// 38.28125 fps gives 76 frames, or 38 for 2.5.
					frames=(int)((endmillisecond-startmillisecond)*fps /2/1000);
					
				}else {
					frames=(int)((endmillisecond-startmillisecond)*fps/1000);
				}
				log.trace("play frame:" + frames);
				// A stop requested before this point leaves the player unstarted.
				if (!stopper.isStopped()) {
					if (isLimit) {
						advancedPlayer.play(frames);
					} else {
						advancedPlayer.play();
					}
				}
				log.trace("play end");

				} finally {
					fileStream.close();
				}
			} catch (JavaLayerException e1) {
				e1.printStackTrace();
			} finally {
				log.debug("stopped");
				// Runs after normal end, a stop or a JavaLayerException, so the monitor can leave
				// its loop.
				stopper.setStopped(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    public static Log log = LogFactory.getLog(JavaLayerMP3Player.class);



}

/*
 * Plays MP3 audio through JavaLayer's AdvancedPlayer, either a whole stream or a millisecond range
 * of a file. Each play call starts a fresh StopMonitor thread. That thread polls the stopper
 * inherited from JavaSoundAudioPlayer every 10 ms and stops the current player once it reads
 * stopped. Each play path that reaches its finally block sets the stopper to stopped, which also
 * ends its monitor. The stopper must read not-stopped before a call, or the monitor exits at once
 * and nothing plays.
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

	public static Log log = LogFactory.getLog(MP3JavaSoundAudioPlayer.class);
	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
	/**
	 * Volatile because the monitor thread reads the player that the playing thread assigns.
	 */
	private volatile AdvancedPlayer advancedPlayer;
	/**
	 * A Thread can be started only once, so play(File, long, long) starts a new one each time.
	 */
	private StopMonitor stopMonitor = new StopMonitor(this);

	/**
	 * Only logs the start and end of playback at debug level.
	 */
	public static class DummyPlayBackListener extends PlaybackListener {
		final MP3JavaSoundAudioPlayer owner;

		public DummyPlayBackListener(MP3JavaSoundAudioPlayer player) {
			owner = player;
		}

		/*
		 * 非 Javadoc
		 * 
		 * @see javazoom.jl.player.advanced.PlaybackListener#playbackStarted(javazoom.jl.player.advanced.PlaybackEvent)
		 */
		public void playbackStarted(PlaybackEvent evt) {
			log.debug("playback start");
		}

		/*
		 * 非 Javadoc
		 * 
		 * @see javazoom.jl.player.advanced.PlaybackListener#playbackFinished(javazoom.jl.player.advanced.PlaybackEvent)
		 */
		public void playbackFinished(PlaybackEvent evt) {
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
			if (!stopper.isStopped()) {
				advancedPlayer.play();
			}
		} catch (JavaLayerException e) {
			e.printStackTrace();
		} finally {
			stopper.setStopped(true);
		}
	}

	public static class StopMonitor extends Thread {

		final MP3JavaSoundAudioPlayer owner;

		public StopMonitor(MP3JavaSoundAudioPlayer player) {
			owner = player;
		}

		public void run() {
			log.debug("start stopmonitor");
			while (true) {
				// Polling goes on until a stop is seen, whichever thread sets it; an interrupt
				// only prints a trace.
				if (owner.stopper.isStopped()) {
					break;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// The player can still be null if the stop came before it was created, and then
			// nothing is stopped.
			if (owner.advancedPlayer != null) {
				log.debug("call stopped");
				try {
					owner.advancedPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void play(File file, long startmillisecond, long endmillisecond) {
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		boolean isLimit = true;
		try {
			// An end of 0 means no limit, so the player is later asked for Integer.MAX_VALUE
			// frames.
			if (endmillisecond == 0) {
				isLimit = false;
			}

			AudioInputStream in = null;
			in = mpegAudioFileReader.getAudioInputStream(new FileInputStream(
					file));
			in.getFormat();
			AudioFileFormat baseFileFormat = mpegAudioFileReader
					.getAudioFileFormat(in);
			long skipbyte = 0;
			double fps = 0.0;
			int bps = 0;
			if (baseFileFormat instanceof MpegAudioFileFormat) {
				Map props = ((TAudioFileFormat) baseFileFormat).properties();
				Object[] keys = props.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					log.trace(new StringBuffer().append(keys[i]).append("=")
							.append(props.get(keys[i]).toString()).toString());
				}
				// Nominal bitrate and frame rate come from the Tritonus property map. If the
				// format is not an MpegAudioFileFormat, both stay 0: nothing beyond the tag is
				// skipped, and a limited range asks for 0 frames.
				bps = Integer.parseInt(props.get("mp3.bitrate.nominal.bps")
						.toString());
				fps = Double.parseDouble(props.get("mp3.framerate.fps")
						.toString());
				skipbyte = ((startmillisecond / 1000) * (bps / 8));
			}
			in.close();

			FileInputStream fi = null;
			try {
				// Times become frame counts at the stream frame rate. For 44100 Hz MPEG-1 that is
				// about 38.28 fps, so 10000 ms gives 382 and 20000 ms gives 765, and 383 frames
				// are played.
				int skip1 = (int) (fps * startmillisecond / 1000.0);
				int skip2 = (int) (fps * endmillisecond / 1000.0);

				int skipID3v2 = MP3Utils.getID3v2Size(file);
				fi = new FileInputStream(file);
				fi.skip(skipID3v2);
				// The start is reached by bytes at the nominal bitrate past the tag, assuming
				// constant bitrate: 128000 / 8 * 10000 / 1000 = 160000 bytes.
				fi.skip(bps / 8 * startmillisecond / 1000);

				advancedPlayer = new AdvancedPlayer(fi);
				advancedPlayer.setPlayBackListener(new DummyPlayBackListener(
						this));
				if (!stopper.isStopped()) {
					advancedPlayer.play(isLimit ? skip2 - skip1 : Integer.MAX_VALUE);
				}
			} catch (JavaLayerException e1) {
				e1.printStackTrace();
			} finally {
				log.debug("stopped");
				stopper.setStopped(true);
				if (fi != null) {
					fi.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

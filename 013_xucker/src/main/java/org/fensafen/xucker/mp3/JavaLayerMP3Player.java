/*
 * Plays an MP3 file, or a time slice of it, with JLayer's AdvancedPlayer. play reads the stream's
 * MPEG properties through MpegAudioFileReader, skips the bytes before the start time, turns the
 * requested length into a frame count and plays that many frames. A StopMonitor thread started for
 * each call polls the shared stopper and halts the AdvancedPlayer once a stop is seen. play marks
 * the stopper stopped when it ends, which also ends that thread. Playback events and completion go
 * to audioListener when one is set.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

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

	public static Log log = LogFactory.getLog(JavaLayerMP3Player.class);

	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();

	/**
	 * Written by the playing thread and read by the StopMonitor thread, hence volatile.
	 */
	private volatile AdvancedPlayer advancedPlayer;

	/**
	 * Replaced by a fresh, started monitor at the start of each play(File, ...) call; this initial
	 * one is never started.
	 */
	private StopMonitor stopMonitor = new StopMonitor(this);

	/**
	 * Forwards JLayer's start and finish events to audioListener when one is set.
	 */
	public static class DummyPlayBackListener extends PlaybackListener {
		final JavaLayerMP3Player player;

		public DummyPlayBackListener(JavaLayerMP3Player player) {
			this.player = player;
		}

		public void playbackStarted(PlaybackEvent evt) {
			if (player.audioListener != null) {
				player.audioListener.startPlaying();
			}
		}

		public void playbackFinished(PlaybackEvent evt) {
			if (player.audioListener != null) {
				player.audioListener.stopPlaying();
			}
		}
	}

	public void play(InputStream stream) {

		// Passes 0 for both the start and end times.
		play(stream, 0, 0);
	}

	/**
	 * Polls every 10 ms instead of waiting for a notification, so a stop takes effect within about
	 * that delay plus the time stop() needs.
	 */
	public static class StopMonitor extends Thread {

		final JavaLayerMP3Player player;

		public StopMonitor(JavaLayerMP3Player player) {
			this.player = player;
		}

		public void run() {
			JavaLayerMP3Player.log.debug("start stopmonitor");
			while (!player.stopper.isStopped()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A stop seen before the AdvancedPlayer exists leaves nothing to stop here; play checks
			// the stopper before it starts decoding.
			if (player.advancedPlayer != null) {
				JavaLayerMP3Player.log.debug("call advancedPlayer stopped");
				try {
					player.advancedPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public void play(File file, long startmillisecond, long endmillisecond) {
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		try {
			boolean isLimit = true;
			// An end time of 0 means play to the end of the stream.
			if (endmillisecond == 0) {
				isLimit = false;
			}

			AudioInputStream audioInputStream = null;

			AudioInputStream in = mpegAudioFileReader
					.getAudioInputStream(new FileInputStream(file));
			long skipbyte = 0;
			double fps = 0;
			int bps = 0;
			String mpeg_version = null;
			double frequency = 0;
			try {
			in.getFormat();
			AudioFileFormat baseFileFormat = mpegAudioFileReader
					.getAudioFileFormat(in);
			// Without MPEG properties, bps and fps stay 0, so no start bytes are skipped and a
			// limited play gets 0 frames.
			if (baseFileFormat instanceof MpegAudioFileFormat) {
				MpegAudioFileFormat mpegFileFormat = (MpegAudioFileFormat) baseFileFormat;
				Map props = mpegFileFormat.properties();
				Object[] obj = props.keySet().toArray();
				for (int i = 0; i < obj.length; i++) {
					log.trace(obj[i] + "=" + props.get(obj[i]).toString());
				}
				// Nominal bitrate in bits per second; bps / 8 is bytes per second.
				bps = Integer.parseInt(props.get("mp3.bitrate.nominal.bps")
						.toString());
				fps = Double.parseDouble(props.get("mp3.framerate.fps")
						.toString());
				skipbyte = startmillisecond / 1000 * (bps / 8);
				frequency = Double.parseDouble(props.get("mp3.frequency.hz")
						.toString());
				mpeg_version = props.get("mp3.version.mpeg").toString();
			}
			} finally {
				in.close();
			}

			FileInputStream fi = null;
			try {
				int skip1 = (int) (fps * startmillisecond / 1000.0);
				int skip2 = (int) (fps * endmillisecond / 1000.0);
				// Offset of the first frame, so that start-time offsets count from the audio data
				// and not from the tag.
				long skipID3v2 = MP3Utils.findFirstFrameAt(file);
				log.trace("id3 " + skipID3v2);

				fi = new FileInputStream(file);
				fi.skip(skipID3v2);
				// Start offset in bytes is bytes per second times seconds: 128000 bps and a 5000
				// ms start give 16000 * 5000 / 1000 = 80000 bytes.
				fi.skip(bps / 8 * startmillisecond / 1000);

				advancedPlayer = new AdvancedPlayer(fi);

				advancedPlayer
						.setPlayBackListener(new DummyPlayBackListener(this));

				int frames = 0;
				// The frame count is halved for MPEG 2.5. For other versions, 38.28 fps and a
				// 10000 ms range give 382 frames.
				if ("2.5".equals(mpeg_version)) {
					frames = (int) ((endmillisecond - startmillisecond) * fps / 2.0 / 1000.0);

				} else {
					frames = (int) ((endmillisecond - startmillisecond) * fps / 1000.0);
				}
				if (!isLimit) {
					// Unlimited play asks for as many frames as the stream holds.
					frames = Integer.MAX_VALUE;
				}
				log.trace("play frame:" + frames);

				// allplay is true only when every requested frame was decoded, so finishPlaying is
				// skipped after an early stop or end of stream; without an end time, reaching the
				// end of stream without a stop counts as complete.
				boolean allplay = !stopper.isStopped()
						&& (advancedPlayer.play(frames) || !isLimit && !stopper.isStopped());
				log.trace("play end");

				if (audioListener != null && allplay) {
					audioListener.finishPlaying();
				}
			} catch (JavaLayerException e1) {
				e1.printStackTrace();
			} finally {
				log.debug("stopped");

				if (fi != null) {
					try {
						fi.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Marks the stopper stopped when playback ends, which ends the StopMonitor loop
				// even when playback finished on its own.
				stopper.setStopped(true);
			}

		} catch (Exception e) {
			// Exceptions from opening the file or reading its properties land here and are
			// printed.
			e.printStackTrace();
		}

	}
}

/*
 * Plays MP3 audio through JavaSound. The file method decodes with the mpegspi conversion provider
 * into 16-bit signed little-endian PCM, skips decoded bytes up to the start time and writes chunks
 * to a SourceDataLine until the range's byte count, end of stream or the stopper ends it. The
 * stream method hands the stream whole to the JLayer AdvancedPlayer. Each call starts a
 * StopMonitor that polls the shared stopper every 10 ms and stops the AdvancedPlayer once set;
 * both methods interrupt the monitor when they finish, which ends it.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.advanced.AdvancedPlayer;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileFormat;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer;

public class MP3JavaSoundAudioPlayer extends JavaSoundAudioPlayer {
	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();

	private AdvancedPlayer advancedPlayer;

	public static class DummyPlayBackListener extends PlaybackListener {
		final MP3JavaSoundAudioPlayer player;

		public DummyPlayBackListener(MP3JavaSoundAudioPlayer player) {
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
		// The inherited range player reads an end of 0 as an empty range, and JavaSound has no MP3
		// line, so the AdvancedPlayer plays the whole stream.
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		try {
			// AdvancedPlayer.play blocks this thread until the stream ends or stop is called from
			// the monitor.
			advancedPlayer = new AdvancedPlayer(stream);
			advancedPlayer.setPlayBackListener(new DummyPlayBackListener(this));
			if (!stopper.isStopped()) {
				advancedPlayer.play();
			}
		} catch (JavaLayerException e) {
			e.printStackTrace();
		} finally {
			// Interrupting ends the monitor's sleep loop, so it does not keep polling after
			// playback.
			stopMonitor.interrupt();
		}
	}

	private StopMonitor stopMonitor = new StopMonitor(this);

	/**
	 * A Thread can be started only once, so play(File, long, long) starts a new one each time.
	 */
	public static class StopMonitor extends Thread {
		public StopMonitor(MP3JavaSoundAudioPlayer player) {
			this.player = player;
		}

		final MP3JavaSoundAudioPlayer player;

		public void run() {
			log.debug("start stopmonitor");
			while (!player.stopper.isStopped()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// On interrupt the monitor returns without calling stop on the player.
					return;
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

	public void play( File file, long startmillisecond, long endmillisecond) {
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		FileInputStream fileStream = null;
		SourceDataLine line = null;
		try {
			boolean isLimit = true;
			// An end of 0 plays to the end of the stream.
			if (endmillisecond == 0) {
				isLimit = false;
			}
			AudioInputStream audioInputStream = null;
			fileStream = new FileInputStream(file);
			AudioInputStream in = mpegAudioFileReader
					.getAudioInputStream(fileStream);
			
			AudioFormat baseFormat = in.getFormat();
			AudioFileFormat baseFileFormat = null;
			baseFileFormat = mpegAudioFileReader.getAudioFileFormat(in);
			long skipbyte = 0;
			double fps = 0.0;
			int bps = 0;
			double frequency = 0.0;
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
				frequency = Double.parseDouble(props.get("mp3.frequency.hz")
						.toString());
			}

			long myskip = 0;
			if ((baseFileFormat instanceof org.tritonus.share.sampled.file.TAudioFileFormat)) {
				java.util.Map props = ((org.tritonus.share.sampled.file.TAudioFileFormat) baseFileFormat)
						.properties();
				Object[] keys = props.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
				}
				myskip = startmillisecond * (bps / 8) / 1000;
				if (log.isTraceEnabled()){
				log.trace("myskip:" + myskip);
				}
			}

			// Same rate and channels as the source, 2 bytes per sample per channel, not
			// big-endian: 44100 Hz stereo gives 4-byte frames and 176400 bytes per second.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, baseFormat
							.getSampleRate(), 16, baseFormat.getChannels(),
					baseFormat.getChannels() * 2, baseFormat.getSampleRate(),
					false);
			MpegFormatConversionProvider conversionProvider = new javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider();
			audioInputStream = conversionProvider.getAudioInputStream(
					decodedFormat, in);
			AudioFormat format = audioInputStream.getFormat();

			// countByteAt turns each time into a byte offset for this decoded format; playByte is
			// the range length and matters only when isLimit is set.
			long startByte = countByteAt(decodedFormat, startmillisecond);
			long endByte = countByteAt(decodedFormat, endmillisecond);
			long playByte = endByte - startByte;

			if (log.isTraceEnabled()){
			log.debug("s=" + startByte + ",e=" + endByte
					+ " p=" + playByte);
			}
			// now read the file
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);

			// The line is opened in the format the decoded stream reports and started before the
			// skip.
			line.start();

			//	skip
			long skipped=audioInputStream.skip(startByte);
			if (log.isTraceEnabled()){
				log.trace("skipped:" + skipped);
			}

			int readbytes = 0;
			byte[] bytedata = new byte[buffer];
			long readed = 0;
			// A null stopper never ends the loop; otherwise it is checked once per chunk, so a
			// stop takes effect within one buffer.
			while (readbytes != -1
					&& (stopper == null || !stopper.isStopped())) {
				readbytes = audioInputStream.read(bytedata, 0,
						bytedata.length);
				if (readbytes > 0) {
					if (isLimit) {
						// The chunk that reaches playByte is cut to fit: with playByte 10000, 8192
						// already written and 4096 read, 1808 bytes are written and the loop ends.
						if (readed + readbytes >= playByte ) {
							log.trace("break;");
							line.write(bytedata, 0, Math.min((int)(playByte - readed),readbytes));
							break;
						}else{
							// A failed write inside a range is printed and its bytes still count
							// toward readed.
							try{
							line.write(bytedata, 0, readbytes);
							}catch (Exception ecp){
								ecp.printStackTrace();
							}
						}
					} else {
						line.write(bytedata, 0, readbytes);
					}
					readed += readbytes;
				}

			}

			// drain blocks until the queued audio has played, so the close after it does not cut
			// off the tail.
			line.drain();
			line.close();

			audioInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success or failure: ends the monitor and closes the line and the file.
			stopMonitor.interrupt();
			if (line != null) {
				line.close();
			}
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

    public static Log log = LogFactory.getLog(MP3JavaSoundAudioPlayer.class);



}

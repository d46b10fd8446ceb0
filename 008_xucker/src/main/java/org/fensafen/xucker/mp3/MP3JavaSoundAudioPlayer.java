/*
 * Plays MP3 audio through JavaSound in two ways: a whole stream is handed to the JLayer
 * AdvancedPlayer, or a millisecond range of a file is decoded to 16-bit PCM and written to a
 * SourceDataLine. Both paths start a fresh StopMonitor thread that polls the inherited stopper
 * every 10 ms and, on a stop request, halts the AdvancedPlayer held in the shared field. The range
 * path also checks the stopper itself between buffer reads. Each play call interrupts its monitor
 * in finally, which ends the polling without stopping anything.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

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
import org.tritonus.share.sampled.file.TAudioFileFormat;

public class MP3JavaSoundAudioPlayer extends JavaSoundAudioPlayer {
	public static Log log = LogFactory.getLog(MP3JavaSoundAudioPlayer.class);

	/**
	 * Every range-play call uses this reader to open the MP3 stream and read its file-level
	 * properties.
	 */
	private MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();

	/**
	 * Receives AdvancedPlayer start and finish events and only writes them to the debug log.
	 */
	public static class DummyPlayBackListener extends PlaybackListener {

		final MP3JavaSoundAudioPlayer player;

		public DummyPlayBackListener(MP3JavaSoundAudioPlayer player) {
			super();
			this.player = player;
		}

		public void playbackStarted(PlaybackEvent evt) {
			log.debug("playback start");
		}

		public void playbackFinished(PlaybackEvent evt) {
			log.debug("playback stop");
		}

	}

	public void play(InputStream stream) throws UnsupportedAudioFileException,
			IOException, LineUnavailableException {
		// The inherited range player reads an end of 0 as an empty range, and JavaSound has no MP3
		// line, so the AdvancedPlayer plays the whole stream.
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		try {
			// Storing each new AdvancedPlayer in the shared field lets the already running monitor
			// find this one to stop.
			advancedPlayer = new AdvancedPlayer(stream);
			advancedPlayer.setPlayBackListener(new DummyPlayBackListener(this));
			// A stop requested before this point skips playback; play() blocks until the stream
			// ends or the monitor calls stop().
			if (!stopper.isStopped()) {
				advancedPlayer.play();
			}
		} catch (JavaLayerException e) {
			e.printStackTrace();
		} finally {
			// The interrupt ends the monitor's sleep loop, so it returns without touching the
			// player.
			stopMonitor.interrupt();
		}
	}

	public static class StopMonitor extends Thread {
		final MP3JavaSoundAudioPlayer player;

		public StopMonitor(MP3JavaSoundAudioPlayer player) {
			super();
			this.player = player;
		}

		public void run() {
			log.debug("start stopmonitor");
			// Waits in 10 ms steps; an interrupt that comes before any stop request makes the
			// thread return at once.
			while (!player.stopper.isStopped()) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Stops whatever AdvancedPlayer the field last held, and does nothing if none has been
			// set.
			if (player.advancedPlayer != null) {
				log.debug("call stopped");
				try {
					player.advancedPlayer.stop();
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		}

	}

	/**
	 * A Thread can start only once, so each call starts a new monitor.
	 */
	public void play(File file, long startmillisecond, long endmillisecond) {
		stopMonitor = new StopMonitor(this);
		stopMonitor.start();
		FileInputStream fileStream = null;
		SourceDataLine line = null;
		try {

			boolean isLimit = true;
			// An end of 0 means play to the end of the stream, and playByte is then never
			// consulted.
			if (endmillisecond == 0)
				isLimit = false;

			AudioInputStream audioInputStream = null;

			fileStream = new FileInputStream(file);
			AudioInputStream in = mpegAudioFileReader
					.getAudioInputStream(fileStream);
			AudioFormat baseFormat = in.getFormat();

			AudioFileFormat baseFileFormat = mpegAudioFileReader
					.getAudioFileFormat(in);
			long skipbyte = 0;

			double fps = 0, f = 0;
			int bps = 0;

			if (baseFileFormat instanceof MpegAudioFileFormat) {
				Map props = ((MpegAudioFileFormat) baseFileFormat)
						.properties();
				Object[] obj = props.keySet().toArray();

				for (int i = 0; i < obj.length; i++)
					log.trace(obj[i] + "=" + props.get(obj[i]).toString());

				// Each of these keys must be present: a missing one makes get return null, and the
				// exception from toString ends the call in the outer catch.
				bps = Integer.parseInt(props.get("mp3.bitrate.nominal.bps")
						.toString());

				fps = Double.parseDouble(props.get("mp3.framerate.fps")
						.toString());

				f = Double.parseDouble(props.get("mp3.frequency.hz")
						.toString());

			}

			long myskip = 0;

			if (baseFileFormat instanceof TAudioFileFormat) {
				TAudioFileFormat taff = ((TAudioFileFormat) baseFileFormat);
				Map props = taff.properties();
				Object[] obj = props.keySet().toArray();

				for (int i = 0; i < obj.length; i++)
					;

				// bytes to skip in the encoded stream for the start position
				myskip = startmillisecond * (bps / 8) / 1000;

				if (log.isTraceEnabled())
					log.trace("myskip:" + myskip);
			}

			// Decodes to signed 16-bit little-endian PCM, so a frame is channels times 2 bytes,
			// e.g. 4 bytes for stereo, and the frame rate equals the sample rate.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, baseFormat
							.getSampleRate(), 16, baseFormat.getChannels(),
					baseFormat.getChannels() * 2, baseFormat.getSampleRate(),
					false);
					MpegFormatConversionProvider mConverter = new MpegFormatConversionProvider();
					audioInputStream = mConverter.getAudioInputStream(decodedFormat, in);
					AudioFormat format = audioInputStream.getFormat();

					long startByte = countByteAt(decodedFormat,
							startmillisecond);
					long endByte = countByteAt(decodedFormat, endmillisecond);
					long playByte = endByte - startByte;
					if (log.isTraceEnabled())
						log.debug("s=" + startByte + ",e=" + endByte + " p="
								+ playByte);

					DataLine.Info info = new DataLine.Info(SourceDataLine.class,
							format);

					// Finally, obtain the line and prepare to play the file.

					line = (SourceDataLine) AudioSystem
							.getLine(info);

					line.open(format);

					// Start playing the file.
					line.start();
					long skipped = 0;

					// Rounds the start down to a whole PCM frame so playback stays aligned to
					// samples: with a 4-byte frame, a startByte of 1001 skips 1000 bytes.
					skipped = audioInputStream.skip(startByte - startByte
							% format.getFrameSize());
					if (log.isTraceEnabled())
						log.trace("skipped:" + skipped);
					int readbytes = 0;
					byte[] bytedata = new byte[buffer];
					long readed = 0;

					while (true) {
						// This check runs before each read, so a stop takes effect within one
						// buffer; -1 from the previous read means the stream has ended.
						if ((readbytes == -1)
								|| ((stopper != null) && (stopper.isStopped()))) {
							break;
						}
						readbytes = audioInputStream.read(bytedata, 0,
								bytedata.length);
						if (readbytes > 0) {
							if (isLimit) {
								// The last chunk is cut to what remains of the range: with
								// playByte 10000, readed 8192 and a 4096-byte read, only 1808
								// bytes are written.
								if (readed + readbytes >= playByte) {
									log.trace("break;");
									line.write(bytedata, 0, Math.min(
											(int) (playByte - readed), readbytes));
									break;
								} else {
									try{
									line.write(bytedata, 0, readbytes);
									}
									catch(Exception ex){
										ex.printStackTrace();
									}
								}
							} else {
								line.write(bytedata, 0, readbytes);
							}
							readed += readbytes;

						}

					}
					
					// Drain waits until the line has played everything written to it before it is
					// closed.
					line.drain();
					line.close();
					audioInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the line again here also covers an exception thrown during playback.
			stopMonitor.interrupt();
			if (line != null)
				line.close();
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private AdvancedPlayer advancedPlayer;
	/**
	 * A new, started thread replaces this value at the start of each play call.
	 */
	private StopMonitor stopMonitor = new StopMonitor(this);
}

/*
 * Plays sampled audio from a file or stream through a JavaSound SourceDataLine, either whole or
 * limited to a millisecond range. Each play path decodes the stream with AudioSystem and opens a
 * line in the stream's own format. It then copies chunks to the line until the data ends or the
 * shared stopper reports stopped. Range playback turns milliseconds into byte offsets with
 * countByteAt, skips to the start and stops writing at the end. Lines and streams are closed again
 * in finally blocks through closeQuietly, and failures are printed rather than thrown.
 */
package org.fensafen.xucker.commons.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaSoundAudioPlayer implements FileAudioPlayer,
		InputStreamAudioPlayer {
	/** ロガー。 */
	public static Log log = LogFactory
			.getLog(JavaSoundAudioPlayer.class);
	/** 停止制御指定用。 */
	protected AudioStopper stopper;

	/**
	 * @return Returns the stopper.
	 */
	public AudioStopper getStopper() {
		return stopper;
	}

	/**
	 * @param stopper
	 *            The stopper to set.
	 */
	public void setStopper(AudioStopper stopper) {
		this.stopper = stopper;
	}

	protected int buffer = 1024;

	/**
	 * @return Returns the buffer.
	 */
	public int getBuffer() {
		return buffer;
	}

	/**
	 * @param buffer
	 *            The buffer to set.
	 */
	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	public void play(File file) {
		log.trace("play-file:" + file.getAbsolutePath());
		log.trace("file-lehgth:" + file.length());

		// A FileNotFoundException from opening the file is an IOException, so a missing file only
		// prints a stack trace.
		try {
			this.play(new BufferedInputStream(new FileInputStream(file)));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void play(InputStream stream) {
		AudioInputStream in = null;
		SourceDataLine line = null;
		try {
			in = AudioSystem.getAudioInputStream(stream);

			AudioFormat format = in.getFormat();

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

			line = (SourceDataLine) AudioSystem.getLine(info);

			line.open(format);

			line.start();

			int count = 0;

			// Fixed 1024-byte chunks; each line.write blocks until the line has taken the data,
			// which paces the loop to playback speed.
			byte[] bytedata = new byte[1024];

			while (count != -1) {
				if (stopper != null && stopper.isStopped())
					break;

				count = in.read(bytedata, 0, bytedata.length);

				// read returns -1 at end of stream, which ends the loop; a zero-length read writes
				// nothing.
				if (count >= 0) {
					line.write(bytedata, 0, count);
				}
			}

			// drain waits until the queued audio has played, so closing does not cut off the tail.
			line.drain();
			line.close();

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If getAudioInputStream failed, in is still null and the caller's raw stream is
			// closed instead.
			closeQuietly(line, in != null ? in : stream);
		}

	}

	/**
	 * Converts a time offset to a byte offset: frames per millisecond times milliseconds,
	 * truncated to whole frames, times bytes per sample times channels. For 44100 Hz 16-bit stereo
	 * and 1000 ms: 44.1 * 1000 = 44100 frames, and 44100 * 16 / 8 * 2 = 176400 bytes.
	 */
	public static long countByteAt(AudioFormat format, long millisecond) {
		// Zero returns 0 directly, so a range of 0 to 0 yields zero bytes.
		if (millisecond == 0) {
			return 0;
		}

		long rateIndex = (int) ((format.getFrameRate() / 1000) * millisecond);

		return rateIndex * format.getSampleSizeInBits() / 8
				* format.getChannels();

	}

	public void play(File file, long startmillisecond, long endmillisecond) {
		try {
			this.play(new BufferedInputStream(new FileInputStream(file)), startmillisecond, endmillisecond);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void play(InputStream stream, long startmillisecond,
			long endmillisecond) {
		AudioInputStream audioInputStream = null;
		SourceDataLine line = null;
		try {

			audioInputStream = AudioSystem.getAudioInputStream(stream);

			AudioFormat format = audioInputStream.getFormat();

			// When the end equals the start, playByte is 0, so the first chunk writes nothing and
			// the loop ends at once.
			long startByte = countByteAt(format, startmillisecond);
			long endByte = countByteAt(format, endmillisecond);
			// 開始位置から♪再生する長さ.Byte計算
			long playByte = endByte - startByte;

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

			line = (SourceDataLine) AudioSystem.getLine(info);

			line.open(format);

			line.start();

			// まず、指定された位置までSKIPする(startByte数を飛ばす)
			audioInputStream.skip(startByte);

			// 読み込みデータサイズ、じっさいに読まれたバイト数
			int count = 0;
			// 読み込みバッファサイズ。一度に読むサイズ。
			int buffersize = 256;
			// とりあえずバッファを用意する
			byte[] bytedata = new byte[buffersize];

			// 再生済のバイト数
			long readedByte = 0;

			// Example with playByte 600: two full 256-byte chunks bring readedByte to 512, then
			// the third read makes 768 >= 600, so only min(88, 256) = 88 bytes are written and the
			// loop ends.
			while (count != -1) {
				if (stopper != null && stopper.isStopped())
					break;

				count = audioInputStream.read(bytedata, 0, bytedata.length);

				if (count >= 0) {

					// 今回の書き込みをすると、必要な量をオーバーする場合は、オーバーしないように調整
					if ((readedByte + count) >= playByte) {
						line.write(bytedata, 0, Math.min((int) (playByte - readedByte), count)); // 調整
						break;
					}
					// 書き込み
					line.write(bytedata, 0, count);
					// 書き込んでいるのでバイトサイズを増やす。
					readedByte += count;
				}
			}

			// 無音の部分を書き込む
			byte[] tmpbyte = new byte[32768];
			line.write(tmpbyte, 0, tmpbyte.length);

			line.drain();

			line.stop();
			line.close();
			// Nulling the line and the decoded stream leaves closeQuietly in finally to close only
			// the caller's raw stream.
			line = null;

			audioInputStream.close();
			audioInputStream = null;

			info = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(line, audioInputStream != null ? audioInputStream : stream);
		}
	}

	/**
	 * Closes whichever of the line and stream are non-null; an IOException from the stream is
	 * printed, not thrown.
	 */
	private static void closeQuietly(SourceDataLine line, InputStream in) {
		if (line != null) {
			line.close();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

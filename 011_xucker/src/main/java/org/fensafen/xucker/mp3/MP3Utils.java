/*
 * Static helpers that estimate MP3 byte positions from times. One turns milliseconds into bytes at
 * a fixed bitrate, one reads the ID3v2 tag length through Bitstream, and one walks frame headers
 * to find the byte offsets of a start time and an end time. copy writes a byte range to a new file
 * through MP3FixOutputStream. The copy therefore begins at a frame start and, past the requested
 * size, stops at the next frame start.
 */
package org.fensafen.xucker.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MP3Utils {
	public static Log log = LogFactory.getLog(MP3Utils.class);

	/**
	 * 再生時間とBitrateからおおよそのバイト位置を計算する
	 */
	public static long calculateByteAt(int bps, long millisecond) {
		// bps / 8 is an int multiplied by a long, so there is no int overflow: 128000 bps at 1500
		// ms gives 16000 * 1500 / 1000 = 24000.
		return (bps / 8 * millisecond / 1000);
	}

	public static void copy(File file1, File file2, long start, long size)
			throws IOException {
		log.trace(new StringBuffer("start:").append(start).append(" size:")
				.append(size).toString());
		// A start at or past the end is only logged; the copy still runs and writes an empty file.
		if (file1.length() <= start) {
			log.warn(new StringBuffer("skip all:").append(
					file1.getAbsolutePath()).toString());
		}

		BufferedInputStream binput = null;
		MP3FixOutputStream mp3out = null;
		try {
			binput = new BufferedInputStream(
					new FileInputStream(file1));
			binput.skip(start);
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(file2));
			mp3out = new MP3FixOutputStream(bout);
			int b;
			long read = 0;
			// Tag分でおくれをとるので、ある程度待つ
			int margin = 4000;
			int m = 0;
			while ((b = binput.read()) != -1) {
				mp3out.write(b);
				read++;
				// Bytes are counted whether or not the fix stream drops them before the first
				// sync. After size of them, fix mode trims at the next frame start, and reading
				// stops after 4000 more bytes in any case.
				if (read < size) {
					continue;
				}
				mp3out.setFixMode(true);
				if (++m > margin) {
					break;
				}
			}
			log.trace(new StringBuffer("write:").append(read)
					.append(",after:").append(mp3out.getAfterWrite())
					.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (binput != null) {
					binput.close();
				}
			} finally {
				if (mp3out != null) {
					mp3out.close();
				}
			}
		}

	}

	/**
	 * MP3ファイルの先頭に付加されているID3V2のヘッダ＋タグの容量を取得する。
	 */
	public static int getID3v2Size(File file) {
		int result = 0;
		try {
			Bitstream bt = new Bitstream(new FileInputStream(file));
			// The first frame's offset is the tag length; 0 is returned when the file is missing
			// or Bitstream fails.
			result = bt.header_pos();
			bt.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * mp3ファイルの指定されたミリ秒での位置を取得します フレームの切れ目を調べるようになっているため簡易的な方式です
	 * もっと究極な方法やmp3のheaderを使って正確なフレームを割り出す必要があるなら
	 * 別のメソッドを作ってください。それらはもっと時間がかかるけど正確です
	 */
	public static long[] searchByteByTime(File file, long startmillisecond,
			long endmillisecond) {
		long[] result = new long[2];
		Bitstream stream = null;
		try {
			stream = new Bitstream(new FileInputStream(file));
			Header header = null;
			int skip = stream.header_pos();
			log.trace(new StringBuffer("skip:").append(skip).toString());

			float currentTime = 0;
			long currentByte = 0;

			boolean searchStart = true;
			double value = 0;
			value = (1152.0 * 1000.0);
			try {
				// The first frame is read and pushed back only to get the sampling frequency for
				// turning times into samples.
				header = stream.readFrame();
				stream.unreadFrame();
			} catch (BitstreamException e2) {
				e2.printStackTrace();
			}

			long currentsamples = 0;
			long startsamples = (startmillisecond * header.frequency()) / 1000;
			long endsamples = (endmillisecond * header.frequency()) / 1000;

			while (true) {

				try {
					header = stream.readFrame();
					if (header == null) {
						break;
					} else {
						// Every frame counts as 1152 samples whatever its version. The end is
						// checked only on frames after the start frame, and a slot stays 0 if its
						// time is never reached. At 44100 Hz, 1000 ms gives 44100 samples; 38 *
						// 1152 = 43776 falls short and 39 * 1152 = 44928 does not, so result[0] is
						// the offset after 39 frames.
						if (searchStart) {
							if (currentsamples >= startsamples) {
								result[0] = currentByte + skip;
								searchStart = false;
							}
						} else {
							if (currentsamples > endsamples) {
								result[1] = currentByte + skip;
								break;
							}
						}
					}
					currentsamples += 1152;
					// The 4-byte header is added to calculate_framesize, so offsets count from the
					// first frame; the tag length is added only when a result is stored.
					currentByte += 4 + (header.calculate_framesize());
					stream.closeFrame();
				} catch (BitstreamException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (BitstreamException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}

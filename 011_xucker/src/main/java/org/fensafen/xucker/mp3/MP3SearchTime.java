/*
 * Builds an in-memory table of frame sizes once, so that millisecond positions can later become
 * file offsets by scanning raw bytes. From the first frame, the constructor takes the ID3v2 tag
 * length, the sampling frequency and the samples per frame, then records the size of every frame
 * it can read. findByte reopens the file for each call and finds each frame's sync bytes by hand.
 * It jumps over each frame body using the recorded sizes and counts samples until the target time
 * is passed.
 */
package org.fensafen.xucker.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.splitter.StopperOfAudioCutter;

/**
 * Bitstreamではどうしてもフレームヘッダを見つける時の処理が遅いため、ここでは簡易的な方法で処理しています。
 */

public class MP3SearchTime {

	/**
	 * One entry per frame in file order, from Header.calculate_framesize; findByte reads them by
	 * frame index.
	 */
	List vList = new Vector(1024 * 100);
	private int skipbyte;
	private int frequency;
	private File file;

	public static Log log = LogFactory.getLog(MP3SearchTime.class);
	StopperOfAudioCutter stopper;
	private int addsample = MP3Utils.SAMPLING_1152;

	public MP3SearchTime(File mp3File) throws IOException {
		file = mp3File;

		Bitstream stream = new Bitstream(new FileInputStream(mp3File));
		skipbyte = stream.header_pos();
		Header header = null;
		try {
			header = stream.readFrame();
			// The first frame is pushed back so the loop below records its size too.
			stream.unreadFrame();
		} catch (BitstreamException e2) {
			e2.printStackTrace();
		}
		if (header == null) {
			try {
				stream.close();
			} catch (BitstreamException e) {
				e.printStackTrace();
			}
			throw new IOException("no MP3 frame found in " + mp3File);
		}
		// MPEG-2 and 2.5 LSF frames hold 576 samples, MPEG-1 frames 1152.
		if (header.version() != Header.MPEG1) {
			addsample = 576;
		}
		long currentsamples = 0;
		frequency = header.frequency();
		long frame = 0;
		while (true) {

			try {
				header = stream.readFrame();
				if (header == null) {
					break;
				} else {
					vList.add(new Integer(header.calculate_framesize()));
					stream.closeFrame();
					frame++;
				}
			} catch (BitstreamException e) {
				e.printStackTrace();
				// Reading stops at the first decode error, so the table can cover fewer frames
				// than the file holds.
				break;
			}
		}
		log.trace(new StringBuffer("fames:").append(frame).toString());
		try {
			stream.close();
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mp3ファイルの指定されたミリ秒での位置をByteで取得します フレームの切れ目を見つけるようになっているため簡易的な方式です
	 * 
	 * @param time
	 *            ミリ秒
	 * @return 見つからない場合や中断された場合は-1
	 * @throws IOException
	 */
	public long findByte(long time) throws IOException {
		long result = -1;
		FileInputStream binput = new FileInputStream(file);
		binput.skip(skipbyte);
		int b;
		boolean syncPending = false;
		int index = 0;
		log.trace(new StringBuffer("fraquency:").append(frequency).toString());
		// At 44100 Hz, 2500 ms gives 2500 * 44100 / 1000 = 110250 target samples.
		long targetsamples = (time * frequency) / (long) 1000;
		log.trace(new StringBuffer("target ").append(targetsamples).toString());
		long currentsample = 0;
		long readed = skipbyte;
		log.trace(new StringBuffer("skip:").append(readed).toString());
		long pre = 0;
		long bytesSinceFrame = 0;
		while ((b = binput.read()) != -1) {
			readed++;
			bytesSinceFrame++;
			if (syncPending) {
				// 1フレームが終了
				if (b >= 240) {
					// The stopper is checked at each frame start found; a stop returns -1.
					if (stopper != null && stopper.isStopped()) {
						log.info("canceld");
						binput.close();
						return -1;
					}
					// Each frame counts as addsample samples. The result is the frame holding the
					// target sample: for 110250 that is frame 95, since 96*1152 = 110592 > 110250.
					currentsample += addsample;
					if (currentsample > targetsamples) {
						binput.close();
						log.trace(new StringBuffer("index:").append(index)
								.toString());
						log.trace(new StringBuffer().append(readed - (long) 2)
								.toString());
						// Subtracting the two sync bytes just read gives the file offset, tag
						// included, of that frame's first byte.
						return readed - (long) 2;
					}
					syncPending = false;
					// Running out of recorded sizes ends the scan with -1.
					if (index >= vList.size()) {
						break;
					}
					// 次のフレームの残りを読み飛ばす
					int tmpSkip = ((Integer) vList.get(index)).intValue();
					// The stored size plus 2 covers the rest of the frame after the two sync
					// bytes, matching the 4 + size step in MP3Utils.searchByteByTime.
					binput.skip(tmpSkip + 2);
					readed += tmpSkip + 2;
					index++;
					bytesSinceFrame = 0;
				} else {
					// 255の次が同期パターンではなかった
					syncPending = false;
				}
			} else {
				if (b == 255) {
					syncPending = true;
				}
			}
		}
		binput.close();
		log.trace(new StringBuffer("last:").append(index).toString());
		return result;
	}

	/**
	 * @param stopper
	 *            The stopper to set.
	 */
	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}

}

/*
 * Cuts time ranges out of an MP3 by byte arithmetic instead of by decoding. The ID3v2 tag length
 * and the bitrate of the first frame are read once. Each range's start and end milliseconds become
 * byte offsets at that bitrate. For range i, output file i gets the raw bytes after the tag plus
 * the start offset, up to the range length. The three arrays are walked by one index, so the end
 * and output arrays need at least as many entries as the start array.
 */
package org.fensafen.xucker.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.splitter.AudioCutter;
import org.fensafen.xucker.commons.audio.splitter.StopperOfAudioCutter;

public class JavaLayerMP3Cutter implements AudioCutter {

	public static Log log = LogFactory.getLog(JavaLayerMP3Cutter.class);
	StopperOfAudioCutter stopper;

	public void cut(File inputFile, long startmillisecond,
			long endmillisecond, File outputFile) throws IOException {
		// One range becomes one-element arrays for the array form.
		cut(inputFile, new long[] { startmillisecond },
				new long[] { endmillisecond }, new File[] { outputFile });
	}

	public void cut(File inputFile, long[] startmillisecond,
			long[] endmillisecond, File[] outputFile) throws IOException {
		if (stopper != null && stopper.isStopped()) {
			log.trace("stop");
			return;
		}
		// ID3v2ヘッダのサイズと最初のフレームのビットレートを読み取る
		FileInputStream finput = null;

		int id3v2_headersize = 0;
		int bps = 0;
		Header header;
		try {
			finput = new FileInputStream(inputFile);
			Bitstream stream = new Bitstream(finput);
			// header_pos is where the first frame begins, so it measures the tag that the offsets
			// below must step over.
			id3v2_headersize = stream.header_pos();
			header = stream.readFrame();
			bps = header.bitrate();
			stream.close();
		} catch (BitstreamException e) {
			e.printStackTrace();
			finput.close();
			return;
		}

		long start = 0, end = 0, playByte = 0;
		for (int i = 0; i < startmillisecond.length; i++) {
			// At 128000 bps, 60000 ms gives 16000 * 60000 / 1000 = 960000 bytes and 90000 ms gives
			// 1440000, so 480000 bytes are copied.
			start = MP3Utils.calculateByteAt(bps, startmillisecond[i]);
			end = MP3Utils.calculateByteAt(bps, endmillisecond[i]);
			playByte = end - start;
			log
					.trace(new StringBuffer("start:").append(start).append(
							" end:").append(end).append(" play:").append(
							playByte).toString());

			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(outputFile[i]));
			BufferedInputStream binput = null;
			try {
			binput = new BufferedInputStream(new FileInputStream(inputFile));
			binput.skip(id3v2_headersize);
			binput.skip(start);
			// 巨大なstartmillisecondの場合入力ファイルの終了を超えるためwhile文で境界を追加
			int i3 = 0, buffersize = 1024, readBytes = 0;
			byte[] bytedata = new byte[buffersize];
			long readedByte = 0;
			while (readBytes != -1) {
				// A stop ends the whole call and leaves the current output closed but only partly
				// written.
				if (stopper != null && stopper.isStopped()) {
					log.info("stopper stop");
					binput.close();
					bout.close();
					return;
				}
				readBytes = binput.read(bytedata, 0, bytedata.length);
				if (readBytes < 0)
					continue;
				// The last chunk is cut to what remains of the range, so exactly playByte bytes
				// are written when the file is long enough; a shorter file ends the loop at end of
				// input.
				if (readedByte + readBytes >= playByte) {
					i3 = Math.min((int) (playByte - readedByte), readBytes);
					bout.write(bytedata, 0, i3);
					readedByte += i3;
					break;
				} else {
					bout.write(bytedata, 0, readBytes);
					readedByte += readBytes;
				}
			}
			log.trace(new StringBuffer("readed:").append(readedByte).toString());
			} finally {
				if (binput != null)
					binput.close();
				bout.close();
			}
		}
	}

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}
}

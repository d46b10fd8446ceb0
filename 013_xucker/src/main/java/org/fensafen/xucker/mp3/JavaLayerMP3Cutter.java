/*
 * Cuts byte ranges out of an MP3 file into separate output files without decoding. It reads the
 * first frame once for its bitrate and for the offset where audio begins. It converts each start
 * and end time to byte offsets with MP3Utils.calculateByteAt and copies the bytes between them.
 * When a stopper is set, it is checked before the work starts and before every chunk.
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
	
	/**
	 * Single-range form that wraps its arguments in one-element arrays.
	 */
	public void cut(File inputFile, long startmillisecond, long endmillisecond,
			File outputFile) throws IOException {
		cut(inputFile, new long[] { startmillisecond },
				new long[] { endmillisecond }, new File[] { outputFile });
	}

	/**
	 * The loop runs over startmillisecond, so endmillisecond and outputFile need at least as many
	 * entries; range i is written to outputFile[i].
	 */
	public void cut(File inputFile, long[] startmillisecond,
			long[] endmillisecond, File[] outputFile) throws IOException {
		if(stopper != null && stopper.isStopped()) {
			log.trace("stop");
			return;
		}
		int id3v2_headersize = 0;
		long start = 0, end = 0, playByte = 0;
		int bps = 0;
		try {
			FileInputStream finput = new FileInputStream(inputFile);
			try {
			Bitstream segment = new Bitstream(finput);
			id3v2_headersize = segment.header_pos();

			Header frame = segment.readFrame();
			// The first frame's bitrate is used to convert the times of every range.
			bps = frame.bitrate();
			segment.close();
			} finally {
				finput.close();
			}

		} catch (BitstreamException e1) {
			e1.printStackTrace();
			return;
		}
		for (int i = 0; i < startmillisecond.length; i++) {
			start = MP3Utils.calculateByteAt(bps, startmillisecond[i]);
			end = MP3Utils.calculateByteAt(bps, endmillisecond[i]);
			playByte = end - start;

			log.trace("start:" + start + " end:" + end + " play:" + playByte);

			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(outputFile[i]));

			BufferedInputStream binput = null;
			try {
			binput = new BufferedInputStream(
					new FileInputStream(inputFile));
			// Offsets from calculateByteAt are measured from the first frame, so the header bytes
			// are skipped first.
			binput.skip(id3v2_headersize);
			binput.skip(start);

			int readBytes = 0;
			int buffersize = 1024;

			byte[] bytedata = new byte[buffersize];
			long readedByte = 0;

			while (readBytes != -1) {
				// A stop closes both streams and returns. This output is left partly written and
				// later ranges are not written.
				if(stopper != null && stopper.isStopped()) {
					log.info("stopper stop");
					binput.close();
					bout.close();
					return;
				}
				readBytes = binput.read(bytedata, 0, bytedata.length);

				// At end of input, continue goes back to the loop test, which ends the loop
				// because readBytes is -1.
				if (readBytes < 0) {
					continue;
				}
				// The last chunk is cut so that exactly playByte bytes are written. With playByte
				// 2500 and full 1024-byte reads, two chunks (2048 bytes) are written whole and
				// only 452 bytes of the third.
				if (readedByte + readBytes >= playByte) {
					int value = Math.min((int) (playByte - readedByte),
							readBytes);
					bout.write(bytedata, 0, value);
					readedByte += value;
					break;
				} else {
					bout.write(bytedata, 0, readBytes);
					readedByte += readBytes;

				}

			}
			log.trace("readed:" + readedByte);
			} finally {
				try {
					if (binput != null) {
						binput.close();
					}
				} finally {
					bout.close();
				}
			}

		}

	}

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
		
	}
	
}

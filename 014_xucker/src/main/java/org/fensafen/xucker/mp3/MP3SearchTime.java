/*
 * Maps a time in milliseconds to a byte offset in an MP3 file on a frame boundary. The constructor
 * reads every frame header with the JLayer Bitstream, keeps the frame sizes in order and picks the
 * samples per frame from the first header. findByte rescans the raw bytes from the first header
 * offset and counts each sync pair as one frame of that many samples, jumping over it by its
 * stored size. It returns the offset just after the frame at which the running sample count first
 * passes the target.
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
 * byte position finder
 */
public class MP3SearchTime {
	List frameSizes = new Vector(1024 * 100);
	private int skipbyte;
	private int frequency;
	private File file;
	private float ms_per_frame;
	/**
	 * Moves findByte's target half a frame earlier; the numbers are traced in findByte.
	 */
	private boolean doBalance;

	public boolean isDoBalance() {
		return doBalance;
	}

	public void setDoBalance(boolean b) {
		doBalance = b;
	}

	/**
	 * @throws IOException
	 * 
	 */
	public MP3SearchTime(File mp3file) throws IOException {
		this.file = mp3file;

		// 0回目
		// mp3ファイルの枚数推定
		Bitstream b = new Bitstream(new FileInputStream(mp3file));
		skipbyte = b.header_pos();
		Header h = null;
		try {
			h = b.readFrame();
			if (h == null) {
				b.close();
				throw new IOException("no frame found");
			}
			// Version 2 is MPEG 2.5 and is counted at 576 samples per frame, as is MPEG 2 layer III;
			// every other case is counted at 1152.
			if (h.version() == 2 || (h.version() == Header.MPEG2_LSF && h.layer() == 3)) {
				// 2.5
				log.trace("version 2.5");
				addsample = 576;
			} else {
				addsample = MP3Utils.SAMPLING_1152;
			}
			log.trace("framesize:" + h.calculate_framesize());
			// Pushes the first frame back so the loop below records its size as entry 0; without
			// this every index findByte uses would be off by one.
			b.unreadFrame();
		} catch (BitstreamException e2) {
			e2.printStackTrace();
			try {
				b.close();
			} catch (BitstreamException e3) {
				e3.printStackTrace();
			}
			throw new IOException(e2.getMessage());
		}

		long currentsamples = 0;
		frequency = h.frequency();
		ms_per_frame = h.ms_per_frame();
		long frame = 0;
		while (true) {
			try {
				h = b.readFrame();
				if (h == null) {
					break;
				}

				frameSizes.add(new Integer(h.calculate_framesize()));
				b.closeFrame();
				frame++;
			} catch (BitstreamException e) {
				e.printStackTrace();
				break;
			}

		}
		log.trace("fames:" + frame);

		try {
			b.close();
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Samples per frame, 576 or 1152, set once by the constructor.
	 */
	private int addsample;
	/**
	 * Optional; while null, findByte cannot be cancelled.
	 */
	StopperOfAudioCutter stopper;

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}

	/**
	 * 
	 * @param millisecond
	 * @return -1 or index of byte
	 * @throws IOException
	 */
	public long findByte(long millisecond) throws IOException {
		// Time 0 maps to offset 0 without reading the file.
		if (millisecond == 0) {
			log.trace("call 0");
			return 0;
		}
		long result = -1;

		FileInputStream binput = new FileInputStream(file);
		binput.skip(skipbyte);
		boolean syncByteSeen = false;

		int i;
		int index = 0;
		log.trace("fraquency:" + frequency);
		long targetsamples = millisecond * frequency / 1000;
		// At 44100 Hz and 1152 samples per frame, 1000 ms targets 44100 samples and index 38 is
		// chosen (39 × 1152 = 44928); balanced, the target is 43524 and index 37 is chosen, as 38
		// × 1152 = 43776 already passes it.
		if (doBalance) {
			// 前後平均化するために半分にする
			targetsamples -= addsample / 2;
		}
		log.trace("target " + targetsamples);
		long currentsample = 0;
		long bytesRead = skipbyte;
		log.trace("skip:" + bytesRead);
		long preSample = 0;

		long junkCount = 0;
		while ((i = binput.read()) != -1) {
			bytesRead++;
			junkCount++;
			if (syncByteSeen) {
				if (i >= 224) {
					// Checked at each frame header; a cancel closes the file and returns -1.
					if (stopper != null && stopper.isStopped()) {
						log.info("canceld");
						binput.close();
						return -1;
					}
					// More sync pairs than counted frames, like end of file before the target,
					// gives -1.
					if (index >= frameSizes.size()) {
						break;
					}
					currentsample += addsample;
					if (currentsample > targetsamples) {
						binput.close();
						log.trace("current sample:" + (currentsample));
						log.trace("index:" + (index + 1));
						log.trace("" + (ms_per_frame * (index + 1)));
						int tmp = ((Integer) frameSizes.get(index)).intValue();
						log.trace("" + (bytesRead + 2 + tmp));
						// bytesRead sits 2 bytes past the frame start, so adding 2 and the stored
						// size, which leaves out the 4-byte header, gives the first byte after
						// this frame.
						return (bytesRead + 2 + tmp);
					}
					syncByteSeen = false;
					int tmpSkip = ((Integer) frameSizes.get(index))
							.intValue();
					binput.skip(tmpSkip + 2);
					bytesRead += tmpSkip + 2;
					junkCount = 0;
					index++;
				} else {
					syncByteSeen = false;
				}
			} else {
				if (i == 255) {
					syncByteSeen = true;
				}
			}
		}
		log.trace("last:" + index);
		binput.close();
		return result;
	}

	public static Log log = LogFactory.getLog(MP3SearchTime.class);
}

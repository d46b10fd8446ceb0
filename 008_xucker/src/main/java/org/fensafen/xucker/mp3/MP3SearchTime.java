/*
 * Maps a play time in milliseconds to a byte offset in an MP3 file. The constructor scans the file
 * once with the JLayer Bitstream and records where the first frame header sits, the sample rate,
 * the samples per frame and each frame's size in order in vList. findByte then rereads the raw
 * bytes from that offset and spots each frame sync. For each sync it adds one frame's worth of
 * samples and jumps over the frame body using the recorded size, until the running sample count
 * passes the target. An optional stopper lets a long search be cancelled, and a cancelled search
 * returns -1.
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

public class MP3SearchTime {

	/**
	 * Holds one Integer per frame in file order; findByte reads entry n as the size of the n-th
	 * sync it meets.
	 */
	List vList = new Vector(102400);
	private int skipbyte;
	private int frequency;
	private File file;
	private float ms_per_frame;
	private boolean doBalance;
	public static Log log = LogFactory.getLog(MP3SearchTime.class);

	public boolean isDoBalance() {
		return doBalance;
	}

	public void setDoBalance(boolean doBalance) {
		this.doBalance = doBalance;
	}

	public MP3SearchTime(File mp3File) throws IOException {
		file = mp3File;
		FileInputStream fileInput = new FileInputStream(mp3File);
		try {
		Bitstream stream = new Bitstream(fileInput);
		// Offset where the first frame header begins; findByte starts its byte scan there.
		skipbyte = stream.header_pos();
		Header header = null;
		try {
			header = stream.readFrame();
			if (header == null) {
				throw new IOException("no frame found");
			}
			// Version values 2 (MPEG 2.5) and 0 (MPEG 2) are counted as 576 samples per frame;
			// MPEG 1 is counted as 1152.
			if (header.version() != Header.MPEG1) {
				log.trace("version 2.5");
				addsample = 576;
			}else{
				addsample = MP3Utils.SAMPLING_1152;
			}
			log.trace("framesize:" + header.calculate_framesize());
			// Unreading puts the first frame back so the loop below also records its size.
			stream.unreadFrame();

		} catch (BitstreamException e2) {
			e2.printStackTrace();
			throw new IOException(e2.toString());
		}
		long currentsamples = 0;
		frequency = header.frequency();
		ms_per_frame = header.ms_per_frame();
		long frame = 0;
		while (true) {
			try {
				header = stream.readFrame();
				if (header == null) {
					break;
				}
				vList.add(new Integer(header.calculate_framesize()));
				stream.closeFrame();
				frame++;
			} catch (BitstreamException e1) {
				e1.printStackTrace();
				break;
			}
		}
		log.trace("fames:" + frame);
		try {
			stream.close();
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
		} finally {
			fileInput.close();
		}

	}

	private int addsample;

	StopperOfAudioCutter stopper;

	public long findByte(long time) throws IOException {
		// Time 0 maps to offset 0, not to the first header.
		if (time == 0) {
			log.trace("call 0");
			return 0;
		}
		long result = -1;
		FileInputStream input = new FileInputStream(file);
		input.skip(skipbyte);
		boolean syncFound = false;
		int index = 0;
				log.trace("fraquency:" + frequency);
		// Example: 2000 ms at 44100 Hz gives 88200 samples, and at 1152 samples per frame the
		// count first exceeds that at the 77th frame (88704); doBalance lowers the target by half
		// a frame, 576 in this case.
		long targetsamples = ((time * frequency) / 1000);
		if (doBalance) {
		 targetsamples -= (addsample / 2);
	}
			log.trace("target " + targetsamples);
			long currentsample = 0;
			long readed = skipbyte;
			log.trace("skip:" + readed);
			long pre = 0;
			long diff = 0;
			int b;
			while ((b = input.read()) != -1) {
				readed++;
				diff++;
				// a 0xFF byte followed by a byte >= 0xE0 is taken as a frame sync
				if (syncFound) {
					if (b >= 224) {
						// Cancellation is checked once per detected frame.
						if ((stopper != null) && (stopper.isStopped())) {
							log.info("canceld");
							input.close();
							return -1;
						}
						currentsample += addsample;
						if (currentsample > targetsamples && index < vList.size()) {
							input.close();
							log.trace("current sample:" + currentsample);
							log.trace("index:" + (index + 1));
							log.trace("" + ms_per_frame * (index + 1));
							int tmp = ((Integer) vList.get(index)).intValue();
							log.trace("" + (readed + 2 + tmp));
							// This is the same arithmetic the skip below uses, so the result is
							// the offset just past the frame in which the target was crossed.
							return readed + 2 + tmp;
						}
						syncFound = false;
						if (index < vList.size()) {
							int tmpSkip = ((Integer) vList.get(index)).intValue();
							input.skip(tmpSkip + 2);
							readed = readed + tmpSkip + 2;
						} else {
							log.warn("over length:" + index);
							input.close();
							// Finding more syncs than recorded frames ends the search with -1.
							return -1;
						}
						index++;
						if (diff > 2) {
							log.trace(readed + "," + (readed - pre) + ","
									+ (diff - 2));
						}

						diff = 0;
					} else {
						// A 0xFF byte not followed by a high byte resets the match, so the search
						// starts over at the next 0xFF.
						syncFound = false;
					}
				} else {
					if ((b & 255) == 255) {
						syncFound = true;
					}
				}

			}
		log.trace("last:" + index);
		input.close();

		// Reaching the end of the file without crossing the target leaves result at -1.
		return result;
	}

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}

}

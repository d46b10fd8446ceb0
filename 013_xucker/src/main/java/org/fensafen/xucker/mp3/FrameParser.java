/*
 * Builds a table of MP3 frames for a file in two passes. The constructor decodes the file with
 * JLayer's Bitstream and records where the first frame header starts. It also stores each frame's
 * size and sample rate in two parallel lists. parse then rereads the raw bytes from that offset,
 * finds each frame by its sync bytes and uses the stored size to jump over the frame body. It
 * prints one line per frame with its offset, size, sample rate and the count of stray bytes after
 * it, so it depends on the lists the constructor fills.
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

public class FrameParser {

	/**
	 * Frame sizes from the decoder, one Integer per frame in file order; fqList holds the matching
	 * sample rates at the same indexes.
	 */
	List vList = new Vector(100 * 1024);
	List fqList = new Vector(100 * 1024);

	/**
	 * Byte offset of the first frame header, as reported by Bitstream.header_pos().
	 */
	private int skipbyte;
	private int frequency;
	private File file;
	private float ms_per_frame;

	public static Log log = LogFactory.getLog(FrameParser.class);

	StopperOfAudioCutter stopper;

	public FrameParser(File file) throws IOException {
		log.trace("parse:" + file.getAbsolutePath());

		this.file = file;
		Bitstream segment = new Bitstream(new FileInputStream(file));

		skipbyte = segment.header_pos();
		log.trace("skip:" + skipbyte);
		Header frame = null;
		try {
			// The first frame only checks that the file holds audio and supplies frequency and
			// ms_per_frame. The stream is then closed and reopened so the loop below counts from
			// the first frame.
			frame = segment.readFrame();
		} catch (BitstreamException e1) {
			e1.printStackTrace();
		}
		try {
			segment.close();
		} catch (BitstreamException e1) {
			e1.printStackTrace();
		}

		if (frame == null) {
			throw new IOException("no frame: " + file.getAbsolutePath());
		}
		segment = new Bitstream(new FileInputStream(file));

		long currentsamples = 0;

		long fames = 0;

		frequency = frame.frequency();
		
		ms_per_frame = frame.ms_per_frame();
		
		// Reading stops at end of stream or at the first BitstreamException, so the lists cover
		// only the frames decoded up to that point.
		while (true) {
			try {
				frame = segment.readFrame();
				if (frame != null) {
					vList.add(new Integer(frame.calculate_framesize()));
					fqList.add(new Integer(frame.frequency()));
					// closeFrame releases the current frame so the next readFrame can move on.
					segment.closeFrame();
					fames++;
				} else {
					break;
				}

			} catch (BitstreamException e) {
				e.printStackTrace();
				break;
			}

		}
		log.trace("fames:" + fames);
		try {
			segment.close();
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
	}

	public void parse() throws IOException {

		FileInputStream binput = new FileInputStream(file);
		binput.skip(skipbyte);
		// F is set after a 0xFF byte and decides whether the next byte completes a frame sync.
		boolean F = false;
		int index = 0;
		long currentsample = 0;
		long readed = skipbyte;
		log.trace("skip:" + readed);
		long pre = 0;
		// b1 counts the bytes read since the last frame body was skipped.
		long b1 = 0;
		List infoList = new Vector();
		FrameInfo lastInfo = null;
		int b;
		while ((b = binput.read()) != -1) {
			readed++;
			b1++;
			if (F) {
				// After 0xFF, a byte of 224 or more (top three bits set) completes the 11-bit MPEG
				// frame sync.
				if (b >= 224) {
					if (lastInfo != null) {
						// b1 includes the two sync bytes just read, so b1 - 2 is the gap between
						// the end of the previous frame and this one. A frame followed directly by
						// the next gives 2 - 2 = 0.
						lastInfo.setJunk(b1-2);	
					}
					lastInfo = new FrameInfo();
					infoList.add(lastInfo);
					if (index < fqList.size()) {
						lastInfo.setFrequency(((Integer) fqList.get(index)));
					} else {
						log.warn("index over " + index);
					}
					
					// readed already counts both sync bytes, so readed - 2 is the offset of the
					// 0xFF.
					lastInfo.setByteat(readed - 2);
					// A sync found after every decoded frame has been matched ends the scan; its
					// FrameInfo stays in the list with an offset but no size.
					if (vList.size() <= index) {
						break;
					}
					int tmpSkip = 0;
					if (index < vList.size()) {
						tmpSkip = ((Integer) vList.get(index)).intValue();
					} else {
						log.warn("index over " + index);
					}
					// Two header bytes are already read, so skipping tmpSkip + 2 lands just past a
					// frame recorded as tmpSkip + 4 bytes. With tmpSkip 413, that is a 417-byte
					// frame and a 415-byte skip.
					lastInfo.setSize(tmpSkip + 4);
					F = false;
					binput.skip(tmpSkip + 2);
					readed += (tmpSkip + 2);
					b1 = 0;
					index++;
				} else {
					F = false;
				}
			} else {
				if (b == 255) {
					F = true;
				}
			}
		}
		binput.close();
		// Bytes left after the last frame's body, up to end of file, count as its junk.
		if (b1 > 0 && lastInfo != null) {
			lastInfo.setJunk((int) b1);	
		}
		
		FrameInfo[] infos = (FrameInfo[]) infoList
				.toArray(new FrameInfo[infoList.size()]);
		for (int i = 0; i < infos.length; i++) {
			// Frames are numbered from 1 in the printed output.
			System.out.println((i + 1) + " " + infos[i]);
		}

	}

	public class FrameInfo {
		private long byteat;
		private long junk;
		private int size;
		private int frequency;

		public String toString() {
			return "byteat=" + byteat + " size=" + size + " junk=" + junk + " hz " + frequency;
		}

		public long getByteat() {
			return byteat;
		}

		public void setByteat(long byteat) {
			this.byteat = byteat;
		}

		public long getJunk() {
			return junk;
		}

		public void setJunk(long junk) {
			this.junk = junk;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
		public int getFrequency() {
			return frequency;
		}
		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}
		
		
	}

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}

}

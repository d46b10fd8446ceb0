/*
 * Indexes the MPEG audio frames of one file in two passes. The constructor lets the JLayer
 * Bitstream read every frame header and keeps each frame's size and sample rate in frame order.
 * parse then rescans the raw bytes from the first header offset. At each sync pair it takes the
 * next stored size to jump over the frame, and builds a FrameInfo with the frame's offset, size
 * and the stray bytes after it. parse relies on the lists the constructor filled for the same
 * file.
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
 * frame parser
 */
public class FrameParser {
	/**
	 * Parallel lists: entry n holds the size and the sample rate of the n-th frame the Bitstream
	 * read, and parse looks both up by the same index.
	 */
	List frameSizes = new Vector(1024 * 100);
	List frameFrequencies = new Vector(1024 * 100);
	/**
	 * Offset that Bitstream.header_pos reports before any frame is read; parse skips this many
	 * bytes and counts positions from here.
	 */
	private int skipbyte;
	private int frequency;
	private File file;
	private float ms_per_frame;

	/**
	 * @throws IOException
	 * 
	 */
	public FrameParser(File mp3file) throws IOException {
		log.trace("parse:" + mp3file.getAbsolutePath());
		this.file = mp3file;

		// 0回目
		// mp3ファイルの枚数推定
		Bitstream b = new Bitstream(new FileInputStream(mp3file));
		skipbyte = b.header_pos();
		log.trace("skip:" + skipbyte);
		Header h = null;
		try {
			// This read only checks that at least one frame exists; the stream is then closed and
			// a new one reads from the start, so the first frame is counted in the lists too.
			h = b.readFrame();
		} catch (BitstreamException e2) {
			e2.printStackTrace();
		}
		try {
			b.close();
		} catch (BitstreamException e1) {
			e1.printStackTrace();
		}

		if (h == null) {
			throw new IOException("no frame: " + mp3file.getAbsolutePath());
		}
		b = new Bitstream(new FileInputStream(mp3file));
		long currentsamples = 0;
		frequency = h.frequency();
		ms_per_frame = h.ms_per_frame();
		long frame = 0;
		// Ends when readFrame returns null; a BitstreamException is printed and also ends the
		// reading.
		while (true) {
			try {
				h = b.readFrame();
				if (h == null) {
					break;
				}

				frameSizes.add(new Integer(h.calculate_framesize()));
				frameFrequencies.add(new Integer(h.frequency()));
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

	
	StopperOfAudioCutter stopper;

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}

	/**
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 */
	public void parse() throws IOException {
		FileInputStream binput = new FileInputStream(file);
		try {
		binput.skip(skipbyte);
		boolean syncByteSeen = false;

		int i;
		int index = 0;
		long currentsample = 0;
		long bytesRead = skipbyte;
		log.trace("skip:" + bytesRead);
		long preSample = 0;

		long junkCount = 0;
		List list = new Vector();
		FrameInfo last = null;
		while ((i = binput.read()) != -1) {
			bytesRead++;
			junkCount++;
			// A sync pair is a 0xFF byte followed by a byte of 224 or more, that is with its top
			// three bits set; any other second byte drops the pair and the scan goes on.
			if (!syncByteSeen) {
				if (i == 255) {
					syncByteSeen = true;
				}
				continue;
			}
			if (i < 224) {
				syncByteSeen = false;
				continue;
			}
			// junkCount counts every byte since the previous frame was skipped, including the two
			// sync bytes just read, so subtracting 2 leaves the stray bytes between frames: 5
			// counted means 3 stray bytes.
			if (last != null) {
				last.setJunk(junkCount - 2);
			}
			last = new FrameInfo();
			list.add(last);
			if (index < frameFrequencies.size()) {
				last.setFrequency(((Integer) frameFrequencies.get(index))
						.intValue());
			} else {
				log.warn("index over " + index);
			}


			// Two header bytes have been read, so the frame starts 2 back: with skipbyte 10 and
			// the pair at bytes 10 and 11, bytesRead is 12 and byteat is 10.
			last.setByteat(bytesRead - 2);

			// When the scan finds more sync pairs than the Bitstream counted, the extra entry
			// keeps its offset but no size and scanning stops.
			if (frameSizes.size() <= index) {
				break;
			}

			int tmpSkip = 0;
			if (index < frameSizes.size()) {
				tmpSkip = ((Integer) frameSizes.get(index)).intValue();
			} else {
				log.warn("index over " + index);
			}
			// The stored size is handled as leaving out the 4-byte header: the full frame is size
			// plus 4, and the skip covers the 2 unread header bytes plus the body. With 413
			// stored, size is 417 and bytesRead goes from 12 to 427, the next frame's start.
			last.setSize(tmpSkip+4);

			syncByteSeen = false;
			binput.skip(tmpSkip + 2);
			bytesRead += tmpSkip + 2;
			junkCount = 0;
			index++;
		}

		// Trailing bytes after the last frame are recorded without the minus 2, since no sync pair
		// was read among them.
		if (junkCount>0&&last!=null){
			last.setJunk((int)junkCount);
		}

		FrameInfo[] infos = (FrameInfo[]) list
				.toArray(new FrameInfo[list.size()]);
		for (i = 0; i < infos.length; i++) {
			// One numbered line per frame goes to standard output, counting from 1.
			System.out.println((i + 1) + " " + infos[i]);
		}
		} finally {
			binput.close();
		}
	}

	/**
	 * Record built by parse for each frame; its own frequency field shadows the outer one, so
	 * toString prints the frame's rate.
	 */
	public class FrameInfo {
		private long byteat;
		private long junk;
		private int size;

		public String toString(){
			return "byteat=" + byteat + " size=" + size + " junk=" + junk
					+ " hz " + frequency ;
		}

		public long getByteat() {
			return byteat;
		}

		public void setByteat(long i) {
			byteat = i;
		}

		public long getJunk() {
			return junk;
		}

		public void setJunk(long i) {
			junk = i;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int i) {
			size = i;
		}

		private int frequency;

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int i) {
			frequency = i;
		}

	}

	public static Log log = LogFactory.getLog(FrameParser.class);
}

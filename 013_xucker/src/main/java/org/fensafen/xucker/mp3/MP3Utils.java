/*
 * Locates, measures and decodes MPEG audio files with the JLayer Bitstream and the MP3SPI reader.
 * Frame scans such as countFrameSizes, countFrame and findFirstFrameAt produce frame sizes and the
 * first sync offset. qucikSearchByte and searchByteByTime turn frame indexes or times into byte
 * offsets, which toPCMAudioInputStream and copy use to start reading mid-file. Byte offsets treat
 * every frame as its calculate_framesize value plus four header bytes. Many methods catch decoder
 * and I/O errors, print them and fall back to 0, null or an empty result rather than throwing.
 */
package org.fensafen.xucker.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileFormat;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.apache.commons.collections.primitives.ArrayShortList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.WaveUtils;

public class MP3Utils {
	/**
	 * Samples per channel in one MPEG-1 Layer III frame; frame indexes and in-frame remainders are
	 * derived from it.
	 */
	public static final int SAMPLING_1152 = 1152;
	/**
	 * Added to every calculate_framesize result when stepping over frames, so each frame occupies
	 * its size plus these header bytes.
	 */
	public static final int MP3_HEADER_BYTES = 4;
	public static Log log = LogFactory.getLog(MP3Utils.class);

	/**
	 * Divides bits per second by 8 before scaling, so 128000 bps at 2500 ms gives 16000 * 2500 /
	 * 1000 = 40000 bytes; a bps not divisible by 8 loses the remainder.
	 */
	public static long calculateByteAt(int bps,long millisecond) {
		return ((bps/8) * millisecond) / 1000;
	}

	/**
	 * Splits the start sample into a whole-frame jump and a PCM remainder: 3000 gives frame 2 and
	 * 696 samples to discard after decoding. The file is opened at the byte where frame 2 begins,
	 * so the decoder starts on a frame boundary; the FileInputStream is not closed here and stays
	 * open under the returned stream.
	 */
	public static AudioInputStream toPCMAudioInputStream(File inputMP3File, short[] mp3FrameSizes, long readStartSampleAt) throws UnsupportedAudioFileException, IOException {
		int frameAt = (int)(readStartSampleAt / SAMPLING_1152);
		long skipPCMSamples = readStartSampleAt % SAMPLING_1152;
		long byteAt = qucikSearchByte(inputMP3File, frameAt, mp3FrameSizes);
		log.trace(new StringBuffer("file-size:").append(inputMP3File.length()).append(",skip=").append( byteAt));

		FileInputStream inputStream = new FileInputStream(inputMP3File);
		inputStream.skip( byteAt );

		return toPCMAudioInputStream(inputStream, skipPCMSamples);
	}

	public static AudioInputStream toPCMAudioInputStream(InputStream input) throws UnsupportedAudioFileException, IOException {
		return toPCMAudioInputStream(input, 0);
	}

	/**
	 * Returns the encoded format as MP3SPI reports it, or null when reading fails; the error is
	 * only printed.
	 */
	public static AudioFormat getAudioFormat(InputStream mp3in) {
		MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
		try {
			AudioInputStream in = mpegAudioFileReader.getAudioInputStream(mp3in);
			AudioFormat baseFormat = in.getFormat();
			in.close();
			return baseFormat;

		} catch (UnsupportedAudioFileException e) { e.printStackTrace();
		} catch (IOException e) { e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts every frame by a full scan and multiplies by 1152 samples, then halves the time when
	 * the first header reports MPEG-2 LSF, whose frames carry half as many samples. Throws
	 * UnsupportedAudioFileException when getAudioFormat returns null.
	 */
	public static long getAudioDurationTime(File mp3) throws UnsupportedAudioFileException, IOException {
		long result = 0;
		FileInputStream formatInput = new FileInputStream(mp3);
		AudioFormat format = MP3Utils.getAudioFormat(formatInput);
		formatInput.close();
		if(format == null) {
			throw new UnsupportedAudioFileException(mp3.getAbsolutePath());
		}
		float frequence = format.getSampleRate();
		short[] frames = MP3Utils.countFrameSizes(mp3);
		result = WaveUtils.sampleToMillisecond(frames.length * MP3Utils.SAMPLING_1152, frequence);
		Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
		try {
			Header header = bitstream.readFrame();
			if(header != null && header.version_string().equals("MPEG-2 LSF")) {
				result = result / 2;
			}
		} catch (BitstreamException e) { e.printStackTrace();
		}
		try {
			bitstream.close();
		} catch (BitstreamException e) { e.printStackTrace();
		}
		return result;
	}
	/**
	 * Estimates without a full scan by assuming every frame has the first frame's size: a
	 * 1000000-byte file with no leading offset and a 413-byte frame size gives 1000000 / 417 =
	 * 2398 frames, so variable bit rate files are approximated. If reading the first frame fails,
	 * framelength stays 0 and the result is 0.
	 */
	public static long getAudioDurationTimeQuickly(File mp3) throws UnsupportedAudioFileException, IOException {
		long result = 0;
		Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
		Header header = null;
		int skip = bitstream.header_pos();
		long framelength = 0;
		boolean mpeg2 = false;
		float frequence = 0F;
		try {
			header = bitstream.readFrame();
			if(header.version_string().equals("MPEG-2 LSF" )) {
				mpeg2 = true;
			}
			bitstream.unreadFrame();
			bitstream.close();

			int framesize = header.calculate_framesize();
			frequence = header.frequency();
			framelength = (mp3.length() - skip) / (framesize + MP3_HEADER_BYTES);

		} catch (BitstreamException e) { e.printStackTrace();
		}

		try {
			bitstream.close();
		} catch (BitstreamException e1) { e1.printStackTrace();
		}

		if(framelength > 0) {
			result = WaveUtils.sampleToMillisecond(framelength * SAMPLING_1152, frequence);
		}
		if(mpeg2) {
			result = result / 2;
		}
		return result;
	}

	/**
	 * Wraps the MP3 stream in a conversion to 16-bit signed little-endian PCM whose frame size is
	 * two bytes per channel, then discards skip sample frames before returning the stream.
	 */
	public static AudioInputStream toPCMAudioInputStream(InputStream input,long skip) throws UnsupportedAudioFileException, IOException {
		MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
		log.trace(mpegAudioFileReader);

		AudioInputStream in = mpegAudioFileReader.getAudioInputStream(input);
		AudioFormat baseFormat = in.getFormat();
		log.trace(baseFormat);

		AudioFileFormat baseFileFormat = mpegAudioFileReader.getAudioFileFormat(in);
		long skipbyte=0;
		double fps = 0;
		int bps = 0;
		double frequency = 0;

		// Feeds trace logging only; nothing read here affects decoding.
		if (baseFileFormat instanceof MpegAudioFileFormat) {
			Map props = ((MpegAudioFileFormat) baseFileFormat).properties();
			Object[] keys = props.keySet().toArray();

			for (int i = 0; i < keys.length; i++) {
				log.trace(new StringBuffer().append(keys[i]).append("=").append(props.get(keys[i]).toString()));
			}
		}

		AudioFormat decodedFormat = new AudioFormat(
						AudioFormat.Encoding.PCM_SIGNED,
						baseFormat.getSampleRate(),
						16,
						baseFormat.getChannels(),
						baseFormat.getChannels() * 2,
						baseFormat.getSampleRate(),
						false);

		MpegFormatConversionProvider provider = new MpegFormatConversionProvider();

		AudioInputStream audioInputStream = provider.getAudioInputStream(decodedFormat, in);

		// Bytes to drop are samples times channels times two: 696 samples in stereo drop 696 * 2 *
		// 2 = 2784 bytes, read one at a time.
		long skipping = (skip * baseFormat.getChannels() * 2);
		log.trace(new StringBuffer("pcm-skipping:").append( skipping));

		for (int i = 0; i < skipping; i++) {
			int v = audioInputStream.read();
			log.trace(new StringBuffer().append(v));
		}

		return audioInputStream;
	}

	/**
	 * Runs a full frame scan on every call; callers with many lookups can pass a kept size array
	 * to qucikSearchByte instead.
	 */
	public static long quickFoundFrameAt(File mp3,int frameindex) throws FileNotFoundException {
		short[] frames = countFrameSizes(mp3);
		return qucikSearchByte(mp3, frameindex, frames);
	}

	/**
	 * Starts at the first sync offset and adds size plus header for each preceding frame;
	 * frameindex 0 gives the first frame itself, and an index past the array stops after the last
	 * listed frame with a warning.
	 */
	public static long qucikSearchByte(File mp3, int frameindex, short[] frames) {
		long result = findFirstFrameAt(mp3);
		for (int i = 0; i < frameindex; i++) {
			if(i >= frames.length) {
				log.warn("index over");
				break;// index over
			}
			result += frames[i] + MP3_HEADER_BYTES;
		}
		return result;
	}

	/**
	 * Reads exactly the first frame's bytes from the header_pos offset into memory and decodes
	 * only that buffer, giving the sample count one frame yields. Returns 0 when the file cannot
	 * be opened or the frame cannot be read; a short read is logged but still decoded.
	 */
	public static int countFirstFrame(File mp3) {
		int result = 0;
		try {
			Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
			Header header = null;
			int skip = bitstream.header_pos();
			log.trace(new StringBuffer("skip:").append( skip));
			float currentTime = 0;
			long currentByte = 0;
			boolean searchStart = true;
			double value = MP3Utils.SAMPLING_1152 * 1000;
			try {
				header = bitstream.readFrame();
				bitstream.unreadFrame();
				bitstream.close();

				int framesize = header.calculate_framesize();
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				FileInputStream fileInput = new FileInputStream(mp3);
				fileInput.skip(skip);

				byte[] data = new byte[framesize + MP3Utils.MP3_HEADER_BYTES];
				int readBytes = fileInput.read(data);

				if(readBytes < data.length) {
					log.fatal(new StringBuffer("wrong read byte:").append( readBytes));
				}

				byteOut.write(data);
				fileInput.close();
				byteOut.close();

				ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOut.toByteArray());

				result = MP3Utils.countSampleSize(byteInput);
			} catch (BitstreamException e2) { e2.printStackTrace();
			} catch (IOException e) { e.printStackTrace();
			}
		} catch (FileNotFoundException e) { e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts frames until readFrame yields null or throws, calling closeFrame on each frame before
	 * the next readFrame. Returns 0 when the file cannot be opened.
	 */
	public static int countFrame(File mp3) {
		Bitstream bitstream = null;
		try {
			bitstream = new Bitstream(new FileInputStream(mp3));
		} catch (FileNotFoundException e) { e.printStackTrace();
			return 0;
		}

		Header header = null;
		int frame = 0;
		while(true) {
			try {
				header = bitstream.readFrame();
			} catch (BitstreamException e1) { e1.printStackTrace();
				header = null;
			}
			if(header == null) {
				break;
			}
			bitstream.closeFrame();
			frame++;
		}
		try {
			bitstream.close();
		} catch (BitstreamException e) { e.printStackTrace();
		}
		return frame;
	}

	/**
	 * This decodes the whole stream and returns samples per channel, as bytes / channels / 2. For
	 * example, 4608 bytes in stereo gives 1152.
	 */
	public static int countSampleSize(InputStream input) {
		int result = 0;

		AudioInputStream audioInputStream = null;
		MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();

		try {
			AudioInputStream in = mpegAudioFileReader.getAudioInputStream(input);
			AudioFormat baseFormat = in.getFormat();
			AudioFileFormat baseFileFormat = mpegAudioFileReader.getAudioFileFormat(in);

			AudioFormat decodedFormat = new AudioFormat(
							AudioFormat.Encoding.PCM_SIGNED,
							baseFormat.getSampleRate(),
							16,
							baseFormat.getChannels(),
							baseFormat.getChannels() * 2,
							baseFormat.getSampleRate(),
							false);

			MpegFormatConversionProvider provider = new MpegFormatConversionProvider();

			audioInputStream = provider.getAudioInputStream(decodedFormat, in);
			AudioFormat format = audioInputStream.getFormat();

			long readed = 0;

			// Counting needs no output line: the decoded bytes are only read.
			try {
				int readbytes = 0;
				byte[] bytedata = new byte[1024];
				// Loops until read returns -1; zero-length reads add nothing but do not end the
				// loop.
				while (readbytes != -1) {
					readbytes = audioInputStream.read(bytedata, 0, bytedata.length);

					if (readbytes > 0) {
						readed += readbytes;
					}
				}
			} catch (IOException e) { e.printStackTrace();
			}

			log.trace(new StringBuffer("readed:").append( readed).append("frequency:").append( format.getFrameRate()).append("channel:").append( format.getChannels()).append("bit:").append( format.getSampleSizeInBits()));


			return (int) (readed / format.getChannels() / (format.getSampleSizeInBits() / 8));


		} catch (UnsupportedAudioFileException e1) { e1.printStackTrace();
		} catch (IOException e1) { e1.printStackTrace();
		}

		// Reached only when opening or converting the stream fails, giving 0.
		return result;
	}

	/**
	 * Records one size per frame in file order, cast to short, and stops at the first null header
	 * or decoder error.
	 */
	public static short[] countFrameSizes(File mp3) throws FileNotFoundException {
		ArrayShortList list = new ArrayShortList();
		Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
		int skip = bitstream.header_pos();
		Header header = null;

		try {
			header = bitstream.readFrame();
			log.trace(new StringBuffer("framesize:").append( header.calculate_framesize()));
			// unreadFrame puts the logged probe frame back, so the loop below records it as well.
			bitstream.unreadFrame();
		} catch (BitstreamException e2) { e2.printStackTrace();
		}

		long currentsamples = 0;
		long frame = 0;
		while(true) {
			try {
				header = bitstream.readFrame();
			} catch (BitstreamException e) { e.printStackTrace();
				break;
			}
			if(header == null) {
				break;
			}
			list.add((short)header.calculate_framesize());
			bitstream.closeFrame();
			frame++;
		}
		log.trace(new StringBuffer("fames:").append( frame));
		try {
			bitstream.close();
		} catch (BitstreamException e) { e.printStackTrace();
		}

		return list.toArray();
	}

	/**
	 * Copies from byte skip onward through MP3FixOutputStream. The first limit bytes pass with fix
	 * mode off; from the limit-th byte fix mode is on and 4000 further bytes may follow, so limit
	 * 10 writes at most 4010 bytes. A skip at or past the file length only logs a warning and
	 * copies nothing from the source.
	 */
	public static void copy(File from, File to, long skip, long limit) throws IOException {
		log.trace(new StringBuffer("start:").append(skip).append(" size:").append(limit));
		if(from.length() <= skip) {
			log.warn(new StringBuffer("skip all:").append( from.getAbsolutePath()));
		}

		BufferedInputStream binput = null;
		MP3FixOutputStream e = null;
		try {
			binput = new BufferedInputStream(new FileInputStream(from));
			binput.skip(skip);
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(to));

			// MP3のヘッダーチェック
			e = new MP3FixOutputStream(bout);

			long read = 0;
			int b = 0;
			int margin = 4000;
			int m = 0;
			while ((b = binput.read()) != -1) {
				e.write(b);
				read++;

				if (read < limit) {
					continue;
				}
				e.setFixMode(true);
				if (++m > margin) {
					break;
				}
			}

			log.trace("write:" + read + ",after:" + e.getAfterWrite());
		} catch (IOException ex) { ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if(binput != null) binput.close();
			} finally {
				if(e != null) e.close();
			}
		}
	}

	public static boolean isCleanMP3(File mp3) throws IOException {
		short[] framesizes = countFrameSizes(mp3);
		return isCleanMP3(mp3, framesizes);
	}
	/**
	 * Checks that each listed frame starts with 0xFF followed by a byte of at least 224, the
	 * eleven set sync bits of an MPEG frame header, then skips the remaining size + 4 - 2 bytes to
	 * the next frame. End of file reads -1 and so fails the check. The sizes must come from the
	 * same file, as countFrameSizes produces them.
	 */
	public static boolean isCleanMP3(File mp3, short[] framesizes) throws IOException {
		boolean result = true;
		long header = findFirstFrameAt(mp3);

		FileInputStream finput = new FileInputStream(mp3);
		finput.skip( header);

		for (int i = 0; i < framesizes.length; i++) {
			int b1 = finput.read();
			int b2 = finput.read();

			if(b1 < 255 || b2 < 224) {
				finput.close();
				return false;
			}
			finput.skip(framesizes[i] + MP3_HEADER_BYTES - 2);
		}

		finput.close();
		return result;
	}

	/**
	 * Scans from the header_pos offset for the first 0xFF byte directly followed by a byte of at
	 * least 224. readed counts bytes after the offset, so a pair at the first two bytes gives
	 * readed 2 and result 2 - 2 + header = header. Returns 0 when no pair is found or the file
	 * cannot be read.
	 */
	public static long findFirstFrameAt(File mp3) {

		int b;
		boolean foundSync = false;
		long readed = 0;
		long result = 0;

		try {
			Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
			int header = bitstream.header_pos();
			bitstream.close();

			FileInputStream finput = new FileInputStream(mp3);
			finput.skip( header);
			log.trace(new StringBuffer("header:").append( header));

			while((b = finput.read()) != -1) {
				readed++;

				if (!foundSync) {
					if (b == 255) {
						foundSync = true;// 8bit [0 ~ 255]
					}
					continue;
				}
				if (b >= 224) {// 3bit
					result = readed - 2 + header;
					break;
				}
				foundSync = false;
			}

			finput.close();
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (BitstreamException e) { e.printStackTrace();
		} catch (IOException e) { e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns start and end byte offsets, both frame starts plus header_pos. Times become sample
	 * counts at the first frame's frequency: 1000 ms at 44100 Hz is 44100 samples, and with
	 * 1152-sample frames the start is frame 39, the first whose preceding 44928 samples reach that
	 * count. The end is the first later frame whose preceding samples exceed endsamples and stays
	 * 0 if the file ends first; both stay 0 when no frame can be read.
	 */
	public static long[] searchByteByTime(File file,long startmillisecond,long endmillisecond){
		long[] result = new long[2];
		try {
			Bitstream bitstream = new Bitstream(new FileInputStream(file));
			Header header = null;
			int skip = bitstream.header_pos();
			log.trace(new StringBuffer("skip:").append( skip));
			float currentTime = 0;
			long currentByte = 0;
			boolean searchStart = true;
			double value = MP3Utils.SAMPLING_1152 * 1000;
			try {
				header = bitstream.readFrame();
				// Returns the probe frame to the stream so the loop counts it from sample 0.
				bitstream.unreadFrame();
			} catch (BitstreamException e2) { e2.printStackTrace();
			}
			if(header == null) {
				try {
					bitstream.close();
				} catch (BitstreamException e) { e.printStackTrace();
				}
				return result;
			}
			long currentsamples = 0;
			long startsamples = header.frequency() * startmillisecond / 1000;			/* 開始時間のサンプル数 */
			long endsamples = header.frequency() * endmillisecond / 1000;			/* 終了時間のサンプル数 */
			while(true){
				try {
					header = bitstream.readFrame();
				} catch (BitstreamException e) { e.printStackTrace();
					break;
				}
				if(header == null) {
					break;
				}
				if(searchStart){
					if(currentsamples >= startsamples){
						result[0] = currentByte + skip;
						searchStart = false;
					}
				}else{
					if(currentsamples > endsamples){
						result[1] = currentByte + skip;
						break;
					}
				}
				// MPEG-1 frames hold 1152 samples, MPEG-2 and 2.5 LSF frames hold 576.
				currentsamples += header.version() == Header.MPEG1 ? MP3Utils.SAMPLING_1152 : MP3Utils.SAMPLING_1152 / 2;
				currentByte += MP3Utils.MP3_HEADER_BYTES + header.calculate_framesize();
				bitstream.closeFrame();// この後にcontinueは入れない
			}
			try {
				bitstream.close();
			} catch (BitstreamException e) { e.printStackTrace();
			}
		} catch (FileNotFoundException e) { e.printStackTrace();
		}
		return result;
	}
}

/*
 * Static helpers for WAV audio built on javax.sound.sampled: time labels, conversions between
 * milliseconds, sample frames and byte offsets, generating silence, repeating and concatenating
 * PCM data, and splitting a file into fixed-length pieces. Most writers follow one pattern: raw
 * frame bytes go into a temporary file, which is then wrapped in an AudioInputStream with a known
 * format and a frame count derived from the file length, and written out as WAVE by
 * AudioSystem.write before the temporary file is deleted. splitFile combines these pieces: for
 * each window it cuts the input into one reused temporary file, then concatenates it with optional
 * silence through mixSameFormatWaveFile. Many methods print or log IOExceptions instead of
 * throwing them, so callers are not told about those failures.
 */
package org.fensafen.xucker.commons.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.splitter.JavaSoundWaveAudioCutter;
import org.fensafen.xucker.commons.logging.LogUtils;

public class WaveUtils {

	/**
	 * Shared logger, used mainly to trace temporary file creation, deletion and byte counts.
	 */
	public static Log log = LogFactory.getLog(WaveUtils.class);

	/**
	 * Splits a millisecond count into hours, minutes, seconds and milliseconds and formats them as
	 * hh:mm:ss,ffff. For example, 3723004 gives sml=4, s=3, m=2, h=1, so the result is
	 * "01:02:03,0004". Hours are not wrapped, so 100 hours or more prints three or more hour
	 * digits.
	 */
	public static String toMillisecondLabel(long ml) {
		int sml = (int) ml % 1000;
		ml = ml / 1000;
		int s = (int) (ml % 60);
		ml = ml / 60;
		int m = (int) (ml % 60);
		ml = ml / 60;
		int h = (int) ml;

		return new StringBuffer(toLabel2(h)).append(":").append(
				toLabel2(m)).append(":").append(toLabel2(s)).append(",").append(toLabel4(sml)).toString();

	}
	/**
	 * Left-pads with one zero only when the decimal text is shorter than two characters, so 7
	 * becomes "07" and 123 stays "123".
	 */
	private static String toLabel2(int v){
		String ret = new StringBuffer().append(v).toString();
		if (ret.length() < 2){
			ret = new StringBuffer("0").append(ret).toString();
		}
		return ret;
	}
	/**
	 * Repeats the zero padding until the text is at least four characters long, so 45 becomes
	 * "0045".
	 */
	private static String toLabel4(int v){
		String ret = new StringBuffer().append(v).toString();
		while(ret.length() < 4){
			ret = new StringBuffer("0").append(ret).toString();
		}
		return ret;
	}

	/**
	 * @param millisecond millisec パラメータ
	 * @param samplerate samplerate パラメータ
	 * @return returned value
	 */
	public static long millisecondToSample(long millisecond, float samplerate) {
		// The product is computed in float arithmetic and then truncated toward zero. For example,
		// 1500 ms at 44100 Hz gives 66150 samples.
		return (long)(millisecond * samplerate / 1000.f);
	}

	/**
	 * @param sample sample パラメータ
	 * @param samplerate samplerate パラメータ
	 * @return returned value
	 */
	public static long sampleToMillisecond(long sample, float samplerate) {
		// sample*1000 is computed as a long before the float division. For example, 66150 samples
		// at 44100 Hz gives 1500 ms.
		return (long)(sample * 1000 / samplerate);
	}

	/**
	 * @param file file パラメータ
	 * @return javax.sound.sampled.AudioFormat
	 */
	public static AudioFormat getAudioFormat(File file)
	throws UnsupportedAudioFileException, IOException {
		// The stream is opened only to read the header format and is closed before returning. If
		// opening throws, the exception propagates and there is nothing to close.
		AudioInputStream ainput = AudioSystem.getAudioInputStream(file);
		AudioFormat format = ainput.getFormat();
		ainput.close();
		return format;
	}

	/**
	 * @param input input パラメータ
	 * @return File[]
	 */
	public static File[] splitFile(
			File input, int permillisecond, int expandSample, boolean appendspace,
			AudioProgressListener listener)
	throws IOException {
		long logStart = System.currentTimeMillis();

		JavaSoundWaveAudioCutter cutter = new JavaSoundWaveAudioCutter();
		AudioFormat format = null;
		try {
			format = getAudioFormat(input);
		} catch (UnsupportedAudioFileException e2) {
			// An unrecognised format is reported to the caller as an IOException.
			IOException ioe = new IOException(e2.toString());
			ioe.initCause(e2);
			throw ioe;
		}
		// countAudioMillisecond returns 0 when the file cannot be read. That leads to zero pieces
		// and an empty result array.
		long filelength = countAudioMillisecond(input);
		log.trace(new StringBuffer("file-length(ms):").append(filelength).toString());
		//generate silence
		File silenceFile = null;
		// One silence file of expandSample frames, in the input's format, is reused as padding by
		// every piece that needs it.
		if (appendspace){
			silenceFile = File.createTempFile("silence", ".wav");
			log.trace(new StringBuffer("create tmpFile:").append(silenceFile.getAbsolutePath()).toString());
			createSilenceWaveSample(silenceFile, expandSample, format);
		}

		// Converts the overlap from sample frames to milliseconds. For example, 4410 frames at
		// 44100 Hz gives expand = 100.
		int expand = (int)(expandSample * 1000 / format.getSampleRate());
		log.trace(new StringBuffer("expand:").append(expand).toString());
		//save result
		int splitSize = (int)(filelength / permillisecond);
		// Rounds the piece count up, so a 2500 ms file with permillisecond 1000 gives 2 + 1 = 3
		// pieces. permillisecond must be non-zero; zero makes the division above throw
		// ArithmeticException.
		if ((filelength % permillisecond) > 0){
			splitSize++;
		}
		File[] resultFile = new File[splitSize];
		log.trace(new StringBuffer("splitSize=").append(splitSize).append(",splitmillisecond=").append(permillisecond).toString());

		File tmpMain = null;
		// A single temporary file receives each cut in turn and is overwritten on every iteration.
		// It must therefore be mixed into its result file before the next cut.
		tmpMain = File.createTempFile("main", ".wav");
		log.trace(new StringBuffer("createMain:").append(tmpMain.getAbsolutePath()).toString());
		for (int i = 0; i < splitSize; i++) {
			// Cancellation is checked before each piece. The temporary files are deleted and null
			// is returned, while result files created for earlier pieces stay on disk.
			if (listener != null && listener.isStopped()){
				LogUtils.deleteFileTraceOrWarn(tmpMain, log);
		    	if (silenceFile != null){
				LogUtils.deleteFileTraceOrWarn(silenceFile, log);
				}
				return null;
			}
			File[] mixs = null;
			// The first piece starts at 0, so it has no leading overlap.
			if (i == 0){
				long splitStart = 0;
				long splitEnd = 0;
				// When there is only one piece, it spans the whole file, and silence, if
				// requested, is added on both sides.
				if (i == splitSize -1){
					splitEnd = filelength;
					cutter.cut(input, splitStart, splitEnd, tmpMain);
					// Each result is a new temporary file named with the 1-based piece index. The
					// caller receives the files and is responsible for them.
					resultFile[i] = File.createTempFile(new StringBuffer("split").append(i + 1).append("_").toString(), ".wav");
					if (appendspace){
						mixs = new File[]{silenceFile, tmpMain, silenceFile};
					} else {
						mixs = new File[]{tmpMain};
					}
				} else {
					// The first of several pieces runs expand milliseconds past its boundary, and
					// silence is added only before it.
					splitEnd = permillisecond + expand;
					cutter.cut(input, splitStart, splitEnd, tmpMain);
					resultFile[i] = File.createTempFile(new StringBuffer("split").append(i + 1).append("_").toString(), ".wav");
					if (appendspace){
						mixs = new File[]{silenceFile, tmpMain};
					} else {
						mixs = new File[]{tmpMain};
					}
				}
			} else {
				// The last piece starts expand milliseconds before its boundary and runs to the
				// end of the file, with silence only after it.
				if (i == splitSize -1){
					long splitEnd = filelength;
					long splitStart = (i * permillisecond) - expand;
					cutter.cut(input, splitStart, splitEnd, tmpMain);
					resultFile[i] = File.createTempFile(new StringBuffer("split").append(i + 1).append("_").toString(), ".wav");
					if (appendspace){
						mixs = new File[]{tmpMain, silenceFile};
					} else {
						mixs = new File[]{tmpMain};
					}
				} else {
					// Middle pieces overlap both neighbours and get no silence. With
					// permillisecond 1000 and expand 100, piece i=1 covers 900 to 2100 ms.
					long splitStart = (i * permillisecond) - expand;
					long splitEnd = ((i + 1) * permillisecond) + expand;
					cutter.cut(input, splitStart, splitEnd, tmpMain);
					resultFile[i] = File.createTempFile(new StringBuffer("split").append(i + 1).append("_").toString(), ".wav");
					mixs = new File[]{tmpMain};
				}
			}
			try {
				// An unsupported format here is only printed. The result file stays as created and
				// the loop continues with the next piece.
				mixSameFormatWaveFile(resultFile[i], mixs);
			} catch (UnsupportedAudioFileException e1) {
				e1.printStackTrace();
			}
			if (listener != null){
				// Reports one unit per piece, so a listener sees splitSize units in total.
				listener.worked(1);
			}
		}
		boolean result = tmpMain.delete();
		log.trace(new StringBuffer("deleted:").append(tmpMain.getAbsolutePath()).append(" ").append(result).toString());
    	if (silenceFile != null){
		LogUtils.deleteFileTraceOrWarn(silenceFile, log);
		}
		log.trace(new StringBuffer("parse-time(ms) ").append(System.currentTimeMillis() - logStart).toString());
		return resultFile;
	}
	/**
	 * @param input input パラメータ
	 * @param permillisecond permillisecond パラメータ
	 * @return File[]
	 */
	public static File[] splitFile(File input, int permillisecond)
        throws IOException {
		// Plain split: no overlap, no silence padding, and no listener, so the split cannot be
		// cancelled.
		return splitFile(input, permillisecond, 0, false, null);
	}

	/**
	 * @param output in=inputs[0] out=output
	 * @param inputs inputs[0]: base format
	 */
	public static void mixSameFormatWaveFile(File output, File[] inputs)
	throws UnsupportedAudioFileException, IOException{
		String tmpLog = "";
		// Rejects null entries up front. The message lists the paths of the entries before the
		// first null.
		for(int i = 0; i < inputs.length; i++){
			if (inputs[i] == null){
				throw new IOException(new StringBuffer("inputs contain null ").toString()+tmpLog);
			}
			tmpLog = new StringBuffer(tmpLog).append(inputs[i].getAbsolutePath()).append(",").toString();
		}
		// The first input's format becomes the output format. The other inputs' decoded bytes are
		// appended without conversion, so they must share this format.
		AudioFormat audioFormat = getAudioFormat(inputs[0]);
		AudioInputStream audioInputStream = null;
		// Holds the concatenated raw PCM bytes with no header until the final WAVE write.
		File tmpOut = File.createTempFile("newTmp", ".wav");
		log.trace(new StringBuffer("createTmp:").append(tmpOut).toString());

		log.trace(new StringBuffer("input base:").append(inputs[0]).toString());
		log.trace(new StringBuffer("format:").append(audioFormat).toString());
		FileOutputStream fout = new FileOutputStream(tmpOut);
		int readBytes = 0;
		byte[] bytedata = new byte[10280];
		long readedByte = 0;
		for(int i = 0; i < inputs.length; i++){
			// Inputs that are missing or empty are skipped with a debug log entry instead of
			// raising an error.
			if (inputs[i].exists()){
				readBytes = 0;
				readedByte = 0;
				log.trace(new StringBuffer("read:").append(inputs[i]).toString());
				if (inputs[i].length() > 0){
					AudioInputStream readInput = AudioSystem.getAudioInputStream(inputs[i]);
					while (readBytes != -1) {
						readBytes = readInput.read(bytedata, 0, bytedata.length);
						// The final read returns -1, and this guard keeps that value out of
						// write().
						if (readBytes >= 0){
							fout.write(bytedata, 0, readBytes);
						}
						readedByte += readBytes;
					}
					log.trace(new StringBuffer("written:").append(readedByte).append(" ").append(inputs[i]).toString());
					readInput.close();
				} else {
					log.debug(new StringBuffer("input length: 0").append(inputs[i]).toString());
				}
			} else {
				log.debug(new StringBuffer("input not found:").append(inputs[i]).toString());
			}
		}
		fout.close();
		log.trace(new StringBuffer("output.length:").append(tmpOut.length()).append(",framesize:").append(audioFormat.getChannels() * audioFormat.getFrameSize()).toString());
		// The frame count is the raw byte length divided by the frame size. For example, 176400
		// bytes of 4-byte frames gives 44100 frames. This lets AudioSystem.write produce a correct
		// WAVE header.
		AudioInputStream finalInput = new AudioInputStream(new FileInputStream(tmpOut), audioFormat, tmpOut.length() / audioFormat.getFrameSize());
		long bytes = AudioSystem.write(finalInput, AudioFileFormat.Type.WAVE, output);
		log.trace(new StringBuffer("final write:").append(output.getAbsolutePath()).toString());
		log.trace(new StringBuffer("final write bytes:").append(bytes).toString());
		finalInput.close();
		// The temporary raw file is removed only after finalInput is closed.
		boolean ret = tmpOut.delete();
		log.trace(new StringBuffer("tmp delete:").append(ret).toString());
	}

	/**
	 * @param format format パラメータ
	 * @param millisecond millisecond パラメータ
	 * @return long milliseoncd位置のbyte位置
	 */
	public static long countByteAt(AudioFormat format, long millisecond)
	{
		// A zero duration short-circuits to 0 without reading the format.
		if (millisecond == 0){
			return 0;
		}
		return WaveUtils.countByteAt(
				format.getFrameRate(),
		format.getSampleSizeInBits(),
		format.getChannels(),
		millisecond);
	}
	/**
	 * @param framerate framerate パラメータ
	 * @param samplebit samplebit パラメータ
	 * @param channel channel パラメータ
	 * @param millisecond millisecond パラメータ
	 * @return long milliseoncd位置のbyte位置
	 */
	public static long countByteAt(double framerate, int samplebit, int channel, long millisecond)
	{
		if (millisecond == 0){
			return 0;
		}
		// Whole frames are truncated first and then converted to bytes. For example, 44100 fps, 16
		// bits, 2 channels and 1500 ms gives 66150 frames, then 132300, then 264600 bytes. For
		// whole-byte sample sizes the result is frame-aligned.
		long rateIndex = (long)((framerate/1000d) * millisecond);
		return ((rateIndex * samplebit) / 8) * channel;
	}
	/**
	 * @param output output パラメータ
	 * @param samplelength samplelength パラメータ
	 * @param channel channel パラメータ
	 * @param samplebit samplebit パラメータ
	 */
	public static void appendZero(OutputStream output, long samplelength, int channel, int samplebit)
	{
		// Evaluated left to right in long arithmetic. For example, 4410 samples, 2 channels and 16
		// bits gives 4410*2*16/8 = 17640 bytes.
		long bt = samplelength * channel * samplebit/8;
		appendZero(output, bt);
	}

	/**
	 * @param output パラメータ
	 * @param bt bytes パラメータ
	 */
	public static void appendZero(OutputStream output, long bt)
	{
		try {
			log.trace(new StringBuffer("bytes:").append(bt).toString());
			// Zeros are written in full 10 KB blocks and then a remainder block, relying on Java's
			// zero-initialised arrays. For example, 25000 bytes gives two 10240-byte blocks plus
			// 4520 bytes. The buffer is flushed, not closed, so the caller's stream stays open for
			// further writes.
			int buffersize = 1024*10;
			BufferedOutputStream bout = new BufferedOutputStream(output, buffersize);
			byte[] buff = new byte[buffersize];
			long num = bt/buffersize;
			int mod = (int)(bt % buffersize);
			long writted = 0;
			for(int i = 0; i < num; i++){
				bout.write(buff);
				writted+=buffersize;
			}
			bout.write(new byte[mod]);
			writted+=mod;
			log.trace(new StringBuffer("writted:").append(writted).toString());
			bout.flush();
		} catch (FileNotFoundException e) {
			// I/O errors are printed and swallowed, so the caller cannot tell that fewer zeros
			// were written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param output パラメータ
	 * @param framerate framerate パラメータ
	 * @param samplebit samplebit パラメータ
	 * @param channel channel パラメータ
	 * @param millisecond millisecond パラメータ
	 */
	public static void appendZero(OutputStream output, double framerate, int samplebit, int channel, long millisecond){
		// The silence length in bytes comes from the millisecond duration through countByteAt.
		long bt = countByteAt(framerate, samplebit, channel, millisecond);
		appendZero(output, bt);
	}
	/**
	 * @param inputFile inputFile パラメータ
	 * @param outputFile outputFile パラメータ
	 * @param repeatTime repeatTime パラメータ
	 */
	public static void repeatFile(File inputFile, File outputFile, int repeatTime){
		log.trace(new StringBuffer("input ").append(inputFile.getAbsolutePath()).append(" outputFile ").append(outputFile).append(" repeat ").append(repeatTime).toString());
		try{
			// Copies the whole file byte for byte, header included, repeatTime times, with no
			// audio parsing. A repeatTime of zero or less leaves an empty output file.
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(outputFile));
			byte[] buffer = new byte[10240];
			for(int i = 0; i < repeatTime; i++){
				int read;
				BufferedInputStream binput = new BufferedInputStream(new FileInputStream(inputFile));
				while((read = binput.read(buffer)) != -1){
					bout.write(buffer,0,read);
				}
				binput.close();
			}
			bout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param inputFile inputFile パラメータ
	 * @param outputFile outputFile パラメータ
	 * @param repeatTime repeatTime パラメータ
	 * @param silentmillisecond silentmillisecond パラメータ
	 * @param silencelast silencelast パラメータ
	 */
	public static void repeatWave(File inputFile, File outputFile, int repeatTime, long silentmillisecond, boolean silencelast) throws IOException{
    	try {
			// tmpFile receives the decoded frames of inputFile with no header, so that the copies
			// appended below are pure PCM.
			File tmpFile = File.createTempFile("appendSilence", ".wav");
	        log.trace(new StringBuffer("create tmp:").append(tmpFile.getAbsolutePath()).toString());
	        FileOutputStream fout = new FileOutputStream(tmpFile);
	        InputStream input = new FileInputStream(inputFile);
	    	AudioInputStream audioInputStream = null;
			audioInputStream = AudioSystem.getAudioInputStream(inputFile);
			AudioFormat audioFormat = audioInputStream.getFormat();
			int readBytes = 0;
			byte[] bytedata = new byte[10280];
			long readedByte = 0;
			while (readBytes != -1) {
				readBytes = audioInputStream.read(bytedata, 0, bytedata.length);
				if (readBytes >= 0){
					fout.write(bytedata, 0, readBytes);
				}
			}
			audioInputStream.close();
			input.close();
			fout.close();
			File repeatTmpFile = File.createTempFile("repeatWave", ".wav");
	        log.trace(new StringBuffer("create tmp:").append(repeatTmpFile.getAbsolutePath()).toString());
	        FileOutputStream repeatOut = new FileOutputStream(repeatTmpFile);

	    	for(int i = 0; i < repeatTime; i++){
	    		appendFile(tmpFile, repeatOut);
	    		// Silence follows every copy except the last, unless silencelast is set. For
	    		// example, repeatTime 3 with silencelast false gives A S A S A.
	    		if ( (i != repeatTime -1) || silencelast){
	    			appendZero(repeatOut, audioFormat.getFrameRate(), audioFormat.getSampleSizeInBits(), audioFormat.getChannels(), silentmillisecond);
	    		}
	    	}
	    	repeatOut.close();
	    	// Bytes per frame are derived as channels*bits/8, and the frame count is the file
	    	// length divided by that.
	    	AudioInputStream clipInput = new AudioInputStream(new FileInputStream(repeatTmpFile), audioFormat, (repeatTmpFile.length()/(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8)));

	    	FileOutputStream output = new FileOutputStream(outputFile);
			int writtenBytes = -1;
			writtenBytes = AudioSystem.write(clipInput, AudioFileFormat.Type.WAVE, output);
	        log.trace(new StringBuffer("write:").append(writtenBytes).toString());
	        clipInput.close();
	    	output.close();
	        boolean result = tmpFile.delete();
	        log.trace(new StringBuffer("delte tmp:").append(result).toString());
	        result = repeatTmpFile.delete();
	        log.trace(new StringBuffer("delte repatTmp:").append(result).toString());
		} catch (UnsupportedAudioFileException e) {
			// An unsupported input format is logged as fatal rather than thrown. Other
			// IOExceptions propagate to the caller.
			log.fatal("",e);
		}
	}
	/**
	 * Copies tmpFile into repeatOut one byte at a time through buffered streams, so repeated calls
	 * append in order. Errors are printed and swallowed.
	 */
	private static void appendFile(File tmpFile, FileOutputStream repeatOut){
		try {
			BufferedOutputStream bout = new BufferedOutputStream(repeatOut);
			int b;
			BufferedInputStream binput = new BufferedInputStream(new FileInputStream(tmpFile));
			while((b = binput.read()) != -1){
				bout.write(b);
			}
			// repeatOut stays open for the caller, so only flush the buffer
			bout.flush();
			binput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void appendFile(File tmpFile, File repeatTmpFile){
		try {
			// Opening with append=true adds the data after existing content instead of truncating
			// the file. Here the stream is closed when the copy is done.
			FileOutputStream fout = new FileOutputStream(repeatTmpFile, true);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			int b;
			BufferedInputStream binput = new BufferedInputStream(new FileInputStream(tmpFile));
			while((b = binput.read()) != -1){
				bout.write(b);
			}
			binput.close();
			bout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param outputFile outputFile パラメータ
	 * @param sample サンプル数
	 * @param audioFormat audioFormat パラメータ
	 */
    public static void createSilenceWaveSample(File outputFile, long sample, AudioFormat audioFormat)
    throws IOException {
    	AudioInputStream clipInput;
        // Zeros for the requested number of sample frames go to a temporary file, which is then
        // wrapped and written as WAVE. For example, 4410 frames of 16-bit stereo gives 17640 data
        // bytes.
        File tmpFile = File.createTempFile("appendSilence", ".wav");
        log.trace(new StringBuffer("create tmp:").append(tmpFile.getAbsolutePath()).toString());
        FileOutputStream fout = new FileOutputStream(tmpFile);
        appendZero(fout,sample,audioFormat.getChannels(),audioFormat.getSampleSizeInBits());
        fout.close();
		clipInput =
		new AudioInputStream(new FileInputStream(tmpFile),
				audioFormat,
		(tmpFile.length()/(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8)));
    	// Any existing outputFile is truncated and replaced.
    	FileOutputStream output = new FileOutputStream(outputFile);
		int writtenBytes = -1;
		writtenBytes =
		AudioSystem.write(clipInput, AudioFileFormat.Type.WAVE, output);
        log.trace(new StringBuffer("write:").append(writtenBytes).toString());
        clipInput.close();
    	output.close();
        boolean result = tmpFile.delete();
        log.trace(new StringBuffer("delte tmp:").append(result).toString());
    }

	/**
	 * @param outputFile outputFile パラメータ
	 * @param millisecond millisecond パラメータ
	 * @param audioFormat audioFormat パラメータ
	 */
    public static void createSilenceWave(File outputFile, long millisecond, AudioFormat audioFormat)
    throws IOException {
    	AudioInputStream clipInput;
        File tmpFile = File.createTempFile("appendSilence", ".wav");
        log.trace(new StringBuffer("create tmp:").append(tmpFile.getAbsolutePath()).toString());
        FileOutputStream fout = new FileOutputStream(tmpFile);
        // Same as createSilenceWaveSample, except that the length is a duration in milliseconds
        // converted through countByteAt.
        appendZero(fout,audioFormat.getFrameRate(),audioFormat.getSampleSizeInBits(),audioFormat.getChannels(),millisecond);
        fout.close();
		clipInput =
		new AudioInputStream(new FileInputStream(tmpFile),
				audioFormat,
		(tmpFile.length()/(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8)));
    	FileOutputStream output = new FileOutputStream(outputFile);
		int writtenBytes = -1;
		writtenBytes =
		AudioSystem.write(clipInput, AudioFileFormat.Type.WAVE, output);
        log.trace(new StringBuffer("write:").append(writtenBytes).toString());
        clipInput.close();
    	output.close();
        boolean result = tmpFile.delete();
        log.trace(new StringBuffer("delte tmp:").append(result).toString());
    }
	/**
	 * @param inputFile inputFile パラメータ
	 * @param millisecond millisecond パラメータ
	 */
	public static void appendSilenceWave(File inputFile, long millisecond){
		try {
	    	AudioInputStream clipInput;
	        File tmpFile = File.createTempFile("appendSilence", ".wav");
	        log.trace(new StringBuffer("create tmp:").append(tmpFile.getAbsolutePath()).toString());
	        FileOutputStream fout = new FileOutputStream(tmpFile);
	        FileInputStream ins = new FileInputStream(inputFile);
	    	AudioInputStream audioInputStream = null;
			// Decodes the existing audio into a temporary file and appends silence after it. The
			// result then replaces inputFile in place.
			audioInputStream = AudioSystem.getAudioInputStream(inputFile);
			AudioFormat audioFormat = audioInputStream.getFormat();

			int readBytes = 0;
			byte[] bytedata = new byte[10280];
			long readedByte = 0;
			while (readBytes != -1) {
				readBytes = audioInputStream.read(bytedata, 0, bytedata.length);
				if (readBytes >= 0){
					fout.write(bytedata, 0, readBytes);
				}
			}
			// Both readers of inputFile are closed before inputFile is reopened for writing, so
			// the file is never read and truncated at the same time.
			audioInputStream.close();
			ins.close();
	        appendZero(fout,audioFormat.getFrameRate(),audioFormat.getSampleSizeInBits(),audioFormat.getChannels(),millisecond);
	        fout.close();
			clipInput =
			new AudioInputStream(new FileInputStream(tmpFile),
					audioFormat,
			(tmpFile.length()/(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8)));
	    	// Overwrites the source file. If writing fails at this point, the original audio is
	    	// already gone, and only the temporary copy still holds it.
	    	FileOutputStream output = new FileOutputStream(inputFile);
			int writtenBytes = -1;
			writtenBytes = AudioSystem.write(clipInput, AudioFileFormat.Type.WAVE, output);
	        log.trace(new StringBuffer("write:").append(writtenBytes).toString());
	        clipInput.close();
	    	output.close();
	        boolean result = tmpFile.delete();
	        log.trace(new StringBuffer("delte tmp:").append(result).toString());
		} catch (FileNotFoundException e) {
			// Every failure is logged as fatal and nothing is thrown, so callers cannot detect
			// that the append failed.
			log.fatal("",e);
		} catch (UnsupportedAudioFileException e) {
			log.fatal("",e);
		} catch (IOException e) {
			log.fatal("",e);
		} catch (Exception e) {
			log.fatal("",e);
		}
	}

	/**
	 * @param file file パラメータ
	 * @return long
	 */
	public static long countAudioSamples(File file){
		try {
			AudioInputStream input = AudioSystem.getAudioInputStream(file);
			// Frame count taken from the stream. When the stream cannot report it, javax.sound
			// returns AudioSystem.NOT_SPECIFIED (-1). Read failures are printed and give 0.
			long frames = input.getFrameLength();
			input.close();
			return frames;
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * @param file file パラメータ
	 * @return milliseconds
	 */
	public static long countAudioMillisecond(File file)
	{
		try {
			AudioInputStream input = AudioSystem.getAudioInputStream(file);
			long samples = input.getFrameLength();
			AudioFormat format = input.getFormat();
			input.close();
			// The sample rate is cast to int before the division. For example, 66150 frames at
			// 44100 Hz gives 1500 ms. The 0 returned on failure makes splitFile produce no pieces.
			return samples * 1000 / (int)format.getSampleRate();
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}


}

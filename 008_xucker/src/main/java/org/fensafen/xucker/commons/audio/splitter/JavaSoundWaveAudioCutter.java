/*
 * Copies the range through memory. countByteAt turns both millisecond bounds into byte offsets,
 * the stream is skipped to the start, and bytes are copied in 4096-byte reads up to the range
 * length. The copied bytes are then written as a WAVE file in the input's format. If a stopper
 * reports a stop after a read, that chunk is dropped, but the bytes copied so far are still
 * written.
 */
package org.fensafen.xucker.commons.audio.splitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.WaveUtils;

/**
 * Cuts a millisecond range of a WAV file into a new WAV file of the same format. An end of 0 or
 * past the end of the input cuts to the end.
 */
public class JavaSoundWaveAudioCutter implements AudioCutter {
	public static Log log = LogFactory.getLog(JavaSoundWaveAudioCutter.class);

	StopperOfAudioCutter stopper;

	public void cut(File inputFile, long startmillisecond, long endmillisecond, File outputFile) throws IOException {
		AudioInputStream input;
		try {
			input = AudioSystem.getAudioInputStream(inputFile);
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage());
		}
		AudioFormat format = input.getFormat();
		long start = WaveUtils.countByteAt(format, startmillisecond);
		// An end of 0 means no limit, so copying runs to the end of the stream. Otherwise the
		// length is the end offset minus the start offset.
		long playByte = endmillisecond == 0 ? Long.MAX_VALUE : WaveUtils.countByteAt(format, endmillisecond) - start;
		long skipped = 0;
		// skip may skip fewer bytes than asked, so it repeats. It gives up when skip returns 0,
		// which leaves an empty or short output for a start past the end.
		while (skipped < start) {
			long n = input.skip(start - skipped);
			if (n <= 0) break;
			skipped += n;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytedata = new byte[4096];
		int readBytes;
		while (out.size() < playByte && (readBytes = input.read(bytedata, 0, bytedata.length)) != -1) {
			if (stopper != null && stopper.isStopped()) {
				log.trace("stop");
				break;
			}
			// Trims the last chunk so the output stops exactly at playByte; with playByte 10000
			// and 8192 bytes already kept, a 4096-byte read adds only 1808.
			out.write(bytedata, 0, (int) Math.min(readBytes, playByte - out.size()));
		}
		input.close();
		byte[] data = out.toByteArray();
		log.trace("cut " + inputFile + " " + startmillisecond + "-" + endmillisecond + ":" + data.length);
		// The frame count is the byte count divided by the frame size.
		AudioInputStream cutted = new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
		AudioSystem.write(cutted, AudioFileFormat.Type.WAVE, outputFile);
	}

	public void setStopper(StopperOfAudioCutter stopper) {
		this.stopper = stopper;
	}
}

/*
 * Joins several audio files end to end into one output file of a given type. mixFile converts each
 * input to the target format and appends its raw sample bytes to a temporary file. It then wraps
 * those bytes as one stream and writes it with AudioSystem. The temporary file is deleted in the
 * outer finally, also when a step fails.
 */
package org.fensafen.xucker.rcp.speech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AudioUtils {
	public static Log log = LogFactory.getLog(AudioUtils.class);	
	
	/**
	 * inputFiles must hold at least one entry, since the first one is logged before the loop.
	 * Missing or zero-length inputs are skipped with a debug message rather than an error.
	 */
	public static void mixFile(File output, File[] inputFiles, AudioFileFormat.Type type, AudioFormat format) throws UnsupportedAudioFileException, IOException{
		
		File tmpOut = File.createTempFile("newTmp", ".wav");
		log.trace("createTmp:"+tmpOut);
		try{
		
		log.trace("input base:"+inputFiles[0]);
		log.trace("format:"+format);
		
		// The temporary file receives only headerless sample bytes, with no WAV header, despite
		// its suffix.
		FileOutputStream fout = new FileOutputStream(tmpOut);
		try{
		
		int readBytes = 0;
		byte[] bytedata = new byte[10280];
		long readedByte = 0;
		for(int i = 0; i < inputFiles.length; i++){
			if(inputFiles[i].exists()){
			readBytes = 0;
			readedByte = 0;
			log.trace("read:"+inputFiles[i]);
			if(inputFiles[i].length() > 0){
				AudioInputStream tmpInput = AudioSystem.getAudioInputStream(inputFiles[i]);
				try{

				AudioInputStream readInput = org.fensafen.xucker.commons.audio.AudioUtils.convert(format, tmpInput);				
				// read returns -1 at end of stream; the check below keeps that value from reaching
				// write as a length.
				while(readBytes != -1){
					readBytes = readInput.read(bytedata, 0, bytedata.length);
					if(readBytes >= 0){
						fout.write(bytedata, 0, readBytes);
					}
					readedByte += readBytes;
				}
				log.trace("written:"+readedByte+" "+inputFiles[i]);
				
				readInput.close();
				}finally{
					tmpInput.close();
				}
			}else{
				log.debug("input length: 0"+inputFiles[i]);
			}
			}else{
				log.debug("input not found:"+inputFiles[i]);
			}
		}
		}finally{
			fout.close();
		}

		log.trace("output.length:"+tmpOut.length()+",framesize:"+(format.getChannels()*format.getFrameSize()));
		// The frame count is the byte count divided by the frame size: with 16-bit mono (frame
		// size 2), 22050 bytes give 11025 frames.
		AudioInputStream finalInput = new AudioInputStream(new FileInputStream(tmpOut), format, tmpOut.length() / format.getFrameSize());
		try{
		long bytes = AudioSystem.write(finalInput, type, output);
		log.trace("final write:"+output.getAbsolutePath());
		log.trace("final write bytes:"+bytes);
		}finally{
			finalInput.close();
		}
		}finally{
		boolean ret = tmpOut.delete();
		log.trace("tmp delete:"+ret);
		}
	}
}

/*
 * Turns audio into coarse waveform data by keeping one byte at regular frame intervals of the
 * decoded stream, where splitframe is the seconds per output point. Points are gathered into a
 * list of byte arrays of at most maxByte each, or into a single array. The File overload of
 * toWavValue opens the file through AudioSystem and hands the stream to the AudioInputStream
 * overload, which reads one frame at a time. toWavValue2 and the perms/File variant read
 * one-second blocks, toWavValue3 reads one point's worth of bytes per read, and toWavEmptyValue
 * builds zero-filled arrays of the matching count. Each method that reads audio catches its
 * exceptions, prints them and returns null.
 */
package org.fensafen.xucker.commons.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.collections.primitives.ArrayByteList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WaveFormUtils {
	public static Log log = LogFactory.getLog(WaveFormUtils.class);

	

	/**
	 * Builds as many zero bytes as a reader would give points for a clip of the given length,
	 * split the same way into maxByte arrays plus a shorter last one. Example: 2500 ms at
	 * splitframe 0.01 gives 250 points, and with maxByte 100 that is two arrays of 100 and one of
	 * 50. A maxByte of zero throws ArithmeticException.
	 */
	public static List toWavEmptyValue(double splitframe, long millisecond, int maxByte){
		List list = new ArrayList();
		ArrayByteList samples = new ArrayByteList();
		
		// Seconds divided by seconds per point, truncated by the cast, so a partial last point is
		// dropped.
		int size = (int) (millisecond / (1000 * splitframe)); // pixel size;
		
		int num = size / maxByte;
		int remain = size % maxByte;
		for(int i=0; i < num; i++){
			 list.add(new byte[maxByte]);
		}
		
		if(remain > 0){
			byte[] tmpb = new byte[remain];
			list.add(tmpb);
		}
		
		return list;
	}
	
	/**
	 * Returns null when the file cannot be opened or decoded. A name ending in neither .wav nor
	 * .mp3 leaves inputStream null, and the delegate's getFormat call then throws inside its own
	 * catch, which also yields null.
	 */
	public static List toWavValue(double splitframe, File f, int maxByte){
		log.trace(new StringBuffer("toWavValue:").append(splitframe).append(",").append(f.getAbsolutePath()).append(",").append(maxByte).toString());
		
		InputStream url = null;
		try {
			// AudioSystem needs a stream that supports mark/reset
			url = new BufferedInputStream(new FileInputStream(f));
			AudioInputStream inputStream = null;
			
			if(f.getName().toLowerCase().endsWith(".wav")){
				//wave check
				inputStream = AudioSystem.getAudioInputStream(url);
			}else if(f.getName().toLowerCase().endsWith(".mp3")){
				// Same call as the .wav branch; an mp3 decodes only if an installed AudioSystem
				// provider accepts the stream.
				inputStream = AudioSystem.getAudioInputStream(url);
			}
			// inputStream is typed AudioInputStream, so this resolves to the frame-by-frame
			// overload further down.
			return toWavValue(splitframe, inputStream, maxByte);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(url != null){
				try { url.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return null;
	}
	
	/**
	 * Reads the stream in one-second blocks and takes (int)(1/splitframe) points per block, each
	 * point being byte index 1 of an evenly spaced frame. Points are moved into list every maxByte
	 * bytes.
	 */
	public static List toWavValue2(double splitframe, AudioInputStream inputStream, int maxByte){
		List list = new ArrayList();
		ArrayByteList samples = new ArrayByteList();
		
		try {
			
			
			AudioFormat format = inputStream.getFormat();
	        
	        int readBytes = 0;
	        int perpixel = (int) (format.getFrameRate() * splitframe);
	        
	        log.trace(new StringBuffer("framerate=").append(format.getFrameRate()).append(" minPixelRate=").append(splitframe).toString());
	        
	        log.debug(new StringBuffer("pixel:").append(perpixel).toString());
	        log.debug(new StringBuffer("channel:").append(format.getChannels()).toString());
	        int byteBit = format.getSampleSizeInBits() / 8;
	        log.debug(new StringBuffer("byteBit:").append(byteBit).toString());
	        // One second of audio: 44100 Hz stereo 16-bit gives 2 * 2 * 44100 = 176400 bytes.
	        byte[] bytedata = new byte[format.getChannels() * byteBit * ((int) format.getFrameRate())]; //1sec size
	        float frequency = format.getFrameRate();
	        int per = format.getChannels() * byteBit;
	        long index=0;
	        
	        long parseStart = System.currentTimeMillis();
	        
	        log.trace(new StringBuffer("bytedata:").append(bytedata.length).toString());
	        readLoop:
	        while(readBytes != -1){
	        	readBytes = inputStream.read(bytedata, 0, bytedata.length);
	        	if(readBytes < bytedata.length){
	        		log.trace(new StringBuffer("min readbytes ").append(readBytes).toString());
	        	}
	            
	            
	            if(readBytes >=0){
	            	//caliculate point
		            int px = (int) (1/splitframe);
		            // top up a short read so the block holds a full second where the stream allows
		            while(readBytes < bytedata.length){
		            	int n = inputStream.read(bytedata, readBytes, bytedata.length - readBytes);
		            	if(n == -1) break;
		            	readBytes += n;
		            }
		            
		            for(int i=0; i< px; i++){
		            	
		            	// Point i falls on frame at, and bt is byte index 1 of that frame.
		            	// Example: 44100 Hz, splitframe 0.01 and stereo 16-bit give px 100, at =
		            	// 441 * i and bt = 1764 * i + 1.
		            	int at = (int) ( (frequency / px) * i);
			            int bt = (at * per) + 1;
			            
		            	// After the top-up a block is short only at the end of the stream; the first
		            	// point past its end ends the parse.
		            	if(bt >= readBytes){
		            		log.trace("end parse");
		            		break readLoop;
		            	}
		            	 
		            	samples.add(bytedata[bt]);
		            	// A full chunk is moved into list and a fresh one started, so every array
		            	// except the last holds exactly maxByte bytes.
		            	if(samples.size() == maxByte){
		            		list.add(samples.toArray());
		            		samples = new ArrayByteList();
		            	}
		            }
	            }
	            index++;
	        }
	        log.debug(new StringBuffer("parsetime:").append(System.currentTimeMillis() - parseStart).append("ms").toString());
	        inputStream.close();
			// perpixel, the frames per point, must be at least one: a zero here throws, and the
			// catch returns null.
			log.trace(new StringBuffer("total time=").append(samples.size()/perpixel).toString());
	        log.trace(new StringBuffer("size:").append(samples.size()).toString());
	        // The remainder goes last; a stream with no data leaves list empty.
	        if(samples.size() > 0) list.add(samples.toArray());
	        
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads perpixel frames per read call and keeps byte index 1 of each read, so each read gives
	 * one point. A read shorter than the chunk is logged as a warning but still gives a point
	 * taken from its own start, so point spacing follows the stream's read sizes. Reads of a
	 * single byte give no point.
	 */
	public static List toWavValue3(double splitframe, AudioInputStream inputStream, int maxByte){
		// Logs a warning above 20 ms per point but carries on.
		if(splitframe > 0.02){ 
			log.warn("**maybe mp3 file don't support this split");
		}
		
		List list = new ArrayList();
		ArrayByteList samples = new ArrayByteList();
		
		try {
			
			
			AudioFormat format = inputStream.getFormat();
	        
	        int readBytes = 0;
	        
	        int perpixel = (int) (format.getFrameRate() * splitframe);
	        
	        log.trace(new StringBuffer("framerate=").append(format.getFrameRate()).append(" minPixelRate=").append(splitframe).toString());
	        
	        log.debug(new StringBuffer("pixel:").append(perpixel).toString());
	        log.debug(new StringBuffer("channel:").append(format.getChannels()).toString());
	        int byteBit = format.getSampleSizeInBits() / 8;
	        log.debug(new StringBuffer("byteBit:").append(byteBit).toString());
	        float frequency = format.getFrameRate();
	        int per = format.getChannels() * byteBit;
	        
	        long parseStart = System.currentTimeMillis();
	        int bt;
	        long readed = 0;
	        
	        // Bytes per point: 44100 Hz at 0.01 s is 441 frames, and 441 frames of 4 bytes (stereo
	        // 16-bit) is 1764 bytes.
	        int pat = perpixel * per;
	        byte[] bytes = new byte[pat];
	        
	        log.trace(new StringBuffer("bytes-length:").append(bytes.length).toString());
	        
	        long totalreaded = 0;
	        while((bt = inputStream.read(bytes)) != -1){
	        	if(bt < pat) log.warn(new StringBuffer("readed:").append(bt).toString());
	        	if(bt > 1) {
	        		samples.add(bytes[1]);
	        		if(samples.size() == maxByte){
	        			list.add(samples.toArray());
	        			samples = new ArrayByteList();
	        		}
	        	}
	        	totalreaded = totalreaded + bt;
	        }
	        log.trace(new StringBuffer("total readbyte:").append(totalreaded).toString());
	        log.debug(new StringBuffer("parsetime:").append(System.currentTimeMillis() - parseStart).append("ms").toString());
	        inputStream.close();
	        log.trace(new StringBuffer("reaminsize:").append(samples.size()).toString());
	        
	        // Point count: the full arrays times maxByte, plus the remainder added below.
	        long totalbyte = (list.size() * maxByte);
	        
	        if(samples.size() > 0) {
	        	list.add(samples.toArray());
	        	totalbyte = totalbyte + samples.size();
	        }
	        
	        log.trace(new StringBuffer("total-byte:").append(totalbyte).toString());
	        log.trace(new StringBuffer("total time=").append(((totalbyte*(perpixel))/1000)).append("sec").toString());
	        
	        
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reads one frame per call through a 100 KB buffer and keeps byte index 1 of every
	 * persample-th frame, counting from frame 0. Example: 44100 Hz with splitframe 0.01 gives
	 * persample 441, so frames 0, 441, 882 and so on each give a point, which is 100 per second.
	 * persample must be at least one; a zero makes the modulo throw, and the method returns null.
	 */
	public static List toWavValue(double splitframe, AudioInputStream inputStream, int maxByte){
		
		List list = new ArrayList();
		ArrayByteList samples = new ArrayByteList();
		
		try {
			
			
			AudioFormat format = inputStream.getFormat();
	        
	        int readBytes = 0;
	        
	        int persample = (int) (format.getFrameRate() * splitframe);
	        
	        log.trace(new StringBuffer("framerate=").append(format.getFrameRate()).append(" minPixelRate=").append(splitframe).toString());
	        
	        log.debug(new StringBuffer("pixel:").append(persample).toString());
	        log.debug(new StringBuffer("channel:").append(format.getChannels()).toString());
	        int byteBit = format.getSampleSizeInBits() / 8;
	        log.debug(new StringBuffer("byteBit:").append(byteBit).toString());
	        float frequency = format.getFrameRate();
	        int per = format.getChannels() * byteBit;
	        
	        long parseStart = System.currentTimeMillis();
	        int bt;
	        long readed = 0;
	        
	        long pat = persample * per;
	        // one frame per read
	        byte[] buffer = new byte[per];
	        
	        int index=0;
	        
	        BufferedInputStream binput = new BufferedInputStream(inputStream, 1024 * 100);
	        while((bt = binput.read(buffer)) != -1){
	        	
	        	// A read of one byte cannot supply index 1, so it gives no point, but index still
	        	// advances as if a whole frame had been read.
	        	if(bt > 1) {
	        		// keep one frame out of every persample frames
	        		if(index % persample == 0){
		        		samples.add(buffer[1]);
		        		if(samples.size() == maxByte){
		        			list.add(samples.toArray());
		        			samples = new ArrayByteList();
		        		}
	        		}
	        	}
	        	index++;
	        	readed = readed + bt;
	        }
	        log.debug(new StringBuffer("parsetime:").append(System.currentTimeMillis() - parseStart).append("ms").toString());
	        // Closing the buffered wrapper also closes inputStream and the stream beneath it.
	        binput.close();
			// Divides by persample, so the at-least-one rule applies here as well.
			log.trace(new StringBuffer("total time=").append(samples.size()/persample).toString());
	        log.trace(new StringBuffer("size:").append(samples.size()).toString());
	        if(samples.size() > 0) list.add(samples.toArray());
	        
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Uses the same one-second-block sampling as toWavValue2, with perms as the seconds per point,
	 * but collects every point into one array instead of maxByte chunks. Block and frame sizes
	 * come from WaveUtils.getAudioFormat(f) rather than from the stream's own format. The finally
	 * block closes the file stream on every path.
	 */
	public static byte[] toWavValue(double perms, File f){
		
		ArrayByteList samples = new ArrayByteList();
		
		InputStream url = null;
		try {
			url = new BufferedInputStream(new FileInputStream(f));
			AudioInputStream inputStream = AudioSystem.getAudioInputStream(url);
			
			AudioFormat format = WaveUtils.getAudioFormat(f);
	        
	        int readBytes = 0;
	        int perpixel = (int) (format.getFrameRate() * perms);
	        
	        log.trace(new StringBuffer("framerate=").append(format.getFrameRate()).append(" minPixelRate=").append(perms).toString());
	        
	        log.debug(new StringBuffer("pixel:").append(perpixel).toString());
	        log.debug(new StringBuffer("channel:").append(format.getChannels()).toString());
	        int byteBit = format.getSampleSizeInBits() / 8;
	        log.debug(new StringBuffer("byteBit:").append(byteBit).toString());
	        byte[] bytedata = new byte[format.getChannels() * byteBit * ((int) format.getFrameRate())]; //1sec size
	        float frequency = format.getFrameRate();
	        int per = format.getChannels() * byteBit;
	        long index=0;
	        
	        long parseStart = System.currentTimeMillis();
	        
	        log.trace(new StringBuffer("bytedata:").append(bytedata.length).toString());
	        readLoop:
	        while(readBytes != -1){
	        	readBytes = inputStream.read(bytedata, 0, bytedata.length);
	        	if(readBytes < bytedata.length){
	        		log.trace(new StringBuffer("min readbytes ").append(readBytes).toString());
	        	}else{
	        		log.trace(new StringBuffer("read:").append(readBytes).toString());
	        	}
	            
	            if(readBytes >=0){
	            	//caliculate point
		            int px = (int) (1/perms);
		            // top up a short read so the block holds a full second where the stream allows
		            while(readBytes < bytedata.length){
		            	int n = inputStream.read(bytedata, readBytes, bytedata.length - readBytes);
		            	if(n == -1) break;
		            	readBytes += n;
		            }
		            
		            for(int i=0; i< px; i++){
		            	
		            	int at = (int) ( (frequency / px) * i);
			            int bt = (at * per) + 1;
			            
		            	// Stops all reading at the first point beyond the bytes actually held in
		            	// the block.
		            	if(bt >= readBytes){
		            		log.trace("end parse");
		            		break readLoop;
		            	}
		            	 
		            	samples.add(bytedata[bt]);
		            }
	    	        
	           	
	            }
	            index++;
	        }
	        log.debug(new StringBuffer("parsetime:").append(System.currentTimeMillis() - parseStart).append("ms").toString());
	        inputStream.close();
			log.trace(new StringBuffer("total time=").append(samples.size()/perpixel).toString());
	        log.trace(new StringBuffer("size:").append(samples.size()).toString());
	        // A stream with no data gives an empty array, provided perpixel is nonzero for the log
	        // line above.
	        return samples.toArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(url != null){
				try { url.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return null;
	}
	
}

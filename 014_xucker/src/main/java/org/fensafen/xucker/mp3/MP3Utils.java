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

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MP3Utils {
    public static Log log = LogFactory.getLog(MP3Utils.class);
    
    /**
     * MPEG Sampling rate=SAMPLING_XXX*Frame Per Sec
     */
    public static final int SAMPLING_1152 = 1152;
    /**
     * convert miliseconds to byte
     * @param bps bit per second(byte per second*8)
     * @param millisecond miliseconds time
     * @return byte at miliseconds time
     */
    public static long calculateByteAt(int bps,long millisecond) {
        // bps/8 is truncated before multiplying, e.g. bps=128000 and 1500 ms give 16000*1500/1000
        // = 24000 bytes.
        return (bps/8)*millisecond/1000;
    }

    /**
     * convert a time range to byte positions
     * @param file mp3 file
     * @param startmillisecond start time
     * @param endmillisecond end time
     * @return byte positions of the start and the end time in the mp3
     */
    public static long[] searchByteByTime(File file,long startmillisecond,long endmillisecond) {
    	long[] result=new long[2];
        Bitstream stream;
	try {
	    stream = new Bitstream(new FileInputStream(file));
	    Header header=null;
	    // This offset is added to every returned position, so results are absolute file offsets.
	    int skip=stream.header_pos();
	    log.trace(new StringBuffer("skip:").append(skip).toString());

	    float time = 0;
	    long bytes = 0;
	    boolean searchStart = true;
	    double time_per_frame = SAMPLING_1152;
	    //read first frame
	    try {
		header=stream.readFrame();
		// The frame is pushed back so the loop below reads it again; it is used here only for its
		// frequency.
		stream.unreadFrame();
	    } catch (BitstreamException e1) {
		e1.printStackTrace();
	    }
	    if(header==null){
		closeQuietly(stream);
		return result;
	    }
	    // MPEG-2 and 2.5 LSF frames hold 576 samples.
	    if(header.version()!=Header.MPEG1){
		time_per_frame = SAMPLING_1152/2;
	    }
	    
	    long base_samples=0;
	    // Times become sample counts, e.g. 44100 Hz and 2000 ms give 88200 samples.
	    long start_samples=header.frequency()*startmillisecond/1000;
	    long end_samples=header.frequency()*endmillisecond/1000;

	    //walk the frames until the end position is found
	    do
	    {
		try {
		    header=stream.readFrame();
		    if(header==null){
		    	break;
		    }
		    // The end is tested only after the start is found, and never in the same frame. If the
		    // file ends first, that slot stays 0.
		    if(searchStart){
		    	if(base_samples>=start_samples){
		    		result[0]=bytes+skip;
		    		searchStart=false;
		    	}
		    }
		    else{
		    	if(base_samples>end_samples){
		    		result[1]=bytes+skip;
		    		break;
		    	}
		    }
		    base_samples+=time_per_frame;
		    // The 4 header bytes are added to the frame size.
		    bytes+=4+header.calculate_framesize();
		    stream.closeFrame();
		} catch (BitstreamException e) {
		    e.printStackTrace();
		    break;
		}
	    }
	    while(true);
	    closeQuietly(stream);
	} catch (FileNotFoundException e1) {
	    e1.printStackTrace();
	}
	return result;
    }

    /**
     * find the byte position of the first frame header
     * @param file mp3 file
     * @return byte position of the first frame, or 0 if none was found
     */
    public static long findFirstFrameAt(File file) {
	long result=0;
	try {
	    Bitstream bt = new Bitstream(new FileInputStream(file));
	    long skip=bt.header_pos();
	    bt.close();
	    FileInputStream input = new FileInputStream(file);
	    input.skip(skip);
	    int read;
	    long bytes=0;
	    boolean searched=false;
	    // A frame header is a 0xFF byte followed directly by a byte of at least 0xE0. Returns 0
	    // when none is found or on any error.
	    while((read=input.read())!=-1){
		bytes++;
		if(searched){
		    //find first frame header 
		    if(read>=0xe0){
			// This points back at the 0xFF byte, e.g. a sync pair at the first two bytes after
			// skip gives result = skip.
			result=skip+bytes-2;
			break;
		    }
		}
		searched=(read==0xff);
	    }
	    input.close();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (BitstreamException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	return result;
    }

    /**
     * count the decoded samples per channel
     * @param input mp3 data
     * @return sample count
     */
    public static int countSampleSize(InputStream input) {
        AudioInputStream audioInputStream = null;
        
        int size=0;
	MpegAudioFileReader reader = new MpegAudioFileReader();
        try {
		
	    AudioInputStream in = reader.getAudioInputStream(input);
	    AudioFormat baseFormat = in.getFormat();
	    reader.getAudioFileFormat(in);
	    // The stream is decoded to signed 16-bit little-endian PCM, so each sample takes
	    // channels*2 bytes.
	    AudioFormat decodedFormat = new AudioFormat(
							AudioFormat.Encoding.PCM_SIGNED,
							baseFormat.getSampleRate(), 16,
							baseFormat.getChannels(),
							baseFormat.getChannels() * 2,
							baseFormat.getSampleRate(), false);
	    MpegFormatConversionProvider wavConv = new MpegFormatConversionProvider();
	    audioInputStream = wavConv.getAudioInputStream(decodedFormat,in);
		AudioFormat format = audioInputStream.getFormat();

        long readed=0; 
        try {
		// Counting needs no output line: the decoded bytes are only read.
		int nBytesRead = 0;
		int bufSize=1024;
		byte[] abData = new byte[bufSize];
		while (nBytesRead != -1) {
		    nBytesRead = audioInputStream.read(abData, 0,
						       abData.length);
		    if (nBytesRead >= 0) {
			readed += nBytesRead;
		    }
		}

	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    
	    log.trace(new StringBuffer("readed:").append(readed).append("frequency:")
		      .append(format.getFrameRate()).append("channel:")
		      .append(format.getChannels()).append("bit:")
		      .append(format.getSampleSizeInBits()).toString());
	    // Bytes are turned into samples per channel, e.g. 4608 stereo bytes / 2 / 2 = 1152.
	    size=(int) (readed/format.getChannels()/(format.getSampleSizeInBits()/8));
	} catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
	} catch (IOException e) {
            e.printStackTrace();
	}
	
        return size;
    }

    /**
     * count the samples of the first frame
     * @param file mp3 file
     * @return sample count of the first frame
     */
    public static int countFirstFrame(File file) {
	int first=0;
        Bitstream stream;
	try {
	    stream = new Bitstream(new FileInputStream(file));
	    Header header=null;
	    int skip=stream.header_pos();
	    log.trace(new StringBuffer("skip:").append(skip).toString());

	    float time = 0;
	    long bytes = 0;
	    boolean searchStart = true;
	    double time_per_frame = SAMPLING_1152;
	    //read first frame
	    try {
		header=stream.readFrame();
		stream.unreadFrame();
		stream.close();
		int framesize=header.calculate_framesize();
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		FileInputStream finput = new FileInputStream(file);
		// Exactly one frame (header plus body) is copied from the first header and decoded on its
		// own.
		finput.skip(skip);
		byte[] data=new byte[framesize+4];
		int rb=finput.read(data);
		// A short read is only logged; the rest of the buffer stays zero and is still decoded.
		if(rb<data.length){
			log.fatal(new StringBuffer("wrong read byte:").append(rb).toString());
		}
		bout.write(data);
		finput.close();
		bout.close();
		ByteArrayInputStream binput=new ByteArrayInputStream(bout.toByteArray());
		first=countSampleSize(binput);
	    } catch (BitstreamException e1) {
		e1.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	}

	} catch (FileNotFoundException e1) {
	    e1.printStackTrace();
	}
	return first;
    }

    /**
     * count frame 
     * @param file mp3 file
     * @return frame count
     */
    public static int countFrame(File file) {
	    Bitstream stream=null;
	    try {
			stream = new Bitstream(new FileInputStream(file));
		} catch (FileNotFoundException e4) {
			e4.printStackTrace();
		}
	    int frame=0;
	    Header header=null;
	    // Counting stops at the first null header.
	    while(true){
	    	try {
	    		header=stream.readFrame();
			} catch (BitstreamException e) {
					e.printStackTrace();
					break;
			}
			if(header==null){
				break;
			}
			stream.closeFrame();
			frame++;
	    }
	    closeQuietly(stream);
	    return frame;

    }
    
    /**
     * Copy part of an mp3 file
     * @param file_in source file
     * @param file_out destination file
     * @param start_byte byte position to start copying at
     * @param end_byte number of bytes to copy before switching to fix mode
     */
    public static void copy(File file_in, File file_out,long start_byte,long end_byte)throws IOException{
        log.trace(new StringBuffer("start:").append(start_byte).append(" size:")
		  .append(end_byte).toString());
	// Only a warning is logged; the output file is still created, but it is empty.
	if(file_in.length()<=start_byte){
	       log.warn(new StringBuffer("skip all:").append(file_in.getAbsolutePath()).toString());
	}

	BufferedInputStream input=null;
	MP3FixOutputStream mp3out=null;
	try {
	    input=new BufferedInputStream(new FileInputStream(file_in));
	    input.skip(start_byte);
	    BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file_out));
	    mp3out=new MP3FixOutputStream(bout);
	    int read;
	    long write=0;
	    int mrgin=4000;
	    int after_write=0;
	    // end_byte is a byte count, not a position. After end_byte bytes the stream switches to
	    // fix mode, and up to 4000 more bytes are written, e.g. end_byte=10000 stops at 14000
	    // bytes.
	    while((read=input.read())!=-1){
		mp3out.write(read);
		write++;
		if(write<end_byte){
		    continue;
		}
		mp3out.setFixMode(true);
		after_write++;
		if(after_write>mrgin){
		    break;
		}
	    }
	    log.trace(new StringBuffer("write:").append(write).append(",after:").append(mp3out.getAfterWrite()).toString());
	} catch (IOException e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    try {
		if(input!=null) input.close();
	    } finally {
		if(mp3out!=null) mp3out.close();
	    }
	}

    }

    private static void closeQuietly(Bitstream stream) {
	try {
	    stream.close();
	} catch (BitstreamException e) {
	    e.printStackTrace();
	}
    }
    
}

/*
 * Plays audio through the JavaSound API: the input is decoded with AudioSystem, a SourceDataLine
 * is opened in the decoded format, and bytes are copied from the decoded stream to the line. The
 * File overloads open a FileInputStream and pass it to the matching InputStream overload, which
 * closes it. Both copy loops check an optional AudioStopper before each read, so playback can end
 * early. The ranged overload uses countByteAt to turn millisecond bounds into byte offsets.
 */
package org.fensafen.xucker.commons.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JavaSound APIを使用して音声を再生するプレイヤー。
 */
public class JavaSoundAudioPlayer implements FileAudioPlayer ,InputStreamAudioPlayer{
	
	/**
	 * Checked before every read in both play loops; when it is null, playback runs to the end of
	 * the stream or range.
	 */
	protected AudioStopper stopper;
	/**
	 * JavaSoundAudioPlayerを生成する。
	 */
	public JavaSoundAudioPlayer() {
	}
	public AudioStopper getStopper() {
		return stopper;
	}
	public void setStopper(AudioStopper stopper) {
		this.stopper = stopper;
	}
	
	public static Log log = LogFactory.getLog(JavaSoundAudioPlayer.class);
	
	/**
	 * バッファ・サイズ。
	 */
	protected int buffer = 1024;
	
	public int getBuffer() {
		return buffer;
	}
	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}
	
	public void play(File wavefile) {
		try {
			log.trace("play-file:"+wavefile.getAbsolutePath());
			log.trace("file-lehgth:"+wavefile.length());
			InputStream istream = new FileInputStream(wavefile);
			
			play(istream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startPlaying fires once, just before the first chunk is written, and stopPlaying fires only
	 * after drain, so an exception skips stopPlaying. A negative read falls through to the loop
	 * test, which ends the loop.
	 */
	public void play(InputStream istream) {
		SourceDataLine line = null;
		try{
			AudioInputStream ainstream = AudioSystem.getAudioInputStream(new BufferedInputStream(istream));
			AudioFormat aufmt = ainstream.getFormat();
			
			DataLine.Info dinfo = new DataLine.Info(SourceDataLine.class,aufmt);
			line = (SourceDataLine) AudioSystem.getLine(dinfo);
			line.open(aufmt);
			line.start();
			int readed = 0;
			byte [] bytedata = new byte[1024];
			boolean isStart = false;
			while(readed !=-1){
			    if(this.stopper != null){
			        if(this.stopper.isStopped()){
			            break;
			        }
			    }
				readed = ainstream.read(bytedata,0,bytedata.length);
				if(readed < 0){continue;}
				
				if(!isStart){
				    if(this.audioListener != null){
				        audioListener.startPlaying();
				    }
				    isStart = true;
				}
				line.write(bytedata,0,readed);
			}
			
			line.drain();
			line.close();
			if(this.audioListener != null){
			    this.audioListener.stopPlaying();
			}
			ainstream.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeQuietly(line, istream);
		}
	}
	
	/**
	 * 指定ミリ秒情報を含むバイト数を計算する。
	 * @param finfo KHz値を含む音声情報ファイル・フォーマット
	 * @param millisecond ミリ秒
	 * @return 該当バイト数
	 */
	public static long countByteAt(
	      AudioFormat finfo
	      ,long millisecond){
	    
	    
	    // For 48000 Hz, 16-bit stereo and 500 ms: 48 frames per ms give 24000 frames, then
	    // 24000*16/8 = 48000 bytes, times 2 channels = 96000 bytes. The frame count is truncated
	    // before the multiplication.
	    if(millisecond == 0L){
	        return 0L;
	    }
	    //KHz値にミリ秒をかけあわせたものをフレーム数とする。
	    long rate_base = (int)(finfo.getFrameRate() / 1000F * millisecond);
	    //フレーム数に、bit幅をバイト幅に変換したものとチャネル数をかけあわせたものが対象バイトとなる。
	    return rate_base * finfo.getSampleSizeInBits() / 8L * finfo.getChannels();
	}
	
	public void play(File wavefile,long startmillisecond,long endmillisecond) {
			try {
				play(new FileInputStream(wavefile),startmillisecond,endmillisecond);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}
	
	public void play(InputStream istream,long startmillisecond,long endmillisecond) {
		SourceDataLine line = null;
		try{
			
			AudioInputStream  ainstream = null;
			ainstream = AudioSystem.getAudioInputStream(new BufferedInputStream(istream));
			AudioFormat aufmt = ainstream.getFormat();
			long startByte = countByteAt(aufmt,startmillisecond);
			long endByte = countByteAt(aufmt,endmillisecond);
			long playByte = endByte - startByte;
			
			DataLine.Info dinfo = new DataLine.Info(SourceDataLine.class,aufmt);
			line = (SourceDataLine) AudioSystem.getLine(dinfo);
			line.open(aufmt);
			line.start();
			long skippedByte = 0;
			// skip may return fewer bytes than asked, so it is called again until the start offset
			// is reached; a non-positive result stops skipping early.
			while(skippedByte < startByte){
				long skipped = ainstream.skip(startByte - skippedByte);
				if(skipped <= 0)break;
				skippedByte += skipped;
			}
			int readed = 0;
			int buffersize = 256;
			byte [] bytedata = new byte[buffersize];
			long readedByte = 0;
			
			while(readed !=-1){
			    if(this.stopper != null){
			        if(this.stopper.isStopped()){
			            break;
			        }
			    }
				readed = ainstream.read(bytedata,0,bytedata.length);
				if(readed < 0){continue;}
				
				// The chunk that reaches playByte is cut to fit: with playByte 1000 and 256-byte
				// reads, three whole chunks (768 bytes) are written, then 232 bytes of the fourth,
				// and the loop ends.
				if(readedByte + readed >= playByte ){
					line.write(bytedata,0,Math.min((int)(playByte-readedByte),readed));
						break;
				}
				else{
					line.write(bytedata,0,readed);
					readedByte += readed;
				}
			}
			//無音データを書き込む。
			byte [] tmpbyte = new byte[32768];
			line.write(tmpbyte,0,tmpbyte.length);
			line.drain();
			line.stop();
			line.close();
			// Set to null so the finally block does not close the line a second time; the input
			// stream is still closed there.
			line = null;
			ainstream.close();
			ainstream = null;
			dinfo = null;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeQuietly(line, istream);
		}
	}
	/**
	 * The line is closed only if one was obtained, and the stream is always closed; an IOException
	 * is printed, not thrown.
	 */
	private static void closeQuietly(SourceDataLine line, InputStream istream) {
		if(line != null){
			line.close();
		}
		try{
			istream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	protected AudioListener audioListener;
    public AudioListener getAudioListener() {
        return audioListener;
    }
    
    public void setAudioListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }
}

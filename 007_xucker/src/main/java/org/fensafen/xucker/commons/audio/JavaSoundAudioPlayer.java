/*
 * Plays audio through Java Sound by reading an audio stream in blocks and writing each block to a
 * SourceDataLine opened in the stream's own format. A file is wrapped in a buffered stream and
 * passed to the stream method. A third method plays only the span between two times, using
 * countByteAt to turn milliseconds into byte offsets. Before each block both loops check the
 * optional AudioStopper, so another thread can end playback early. Errors are printed rather than
 * thrown, and the line and audio stream are closed in finally.
 */
package org.fensafen.xucker.commons.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class JavaSoundAudioPlayer implements FileAudioPlayer, InputStreamAudioPlayer{
    
    /**
     * When null, playback runs to the end of the stream.
     */
    private AudioStopper stopper;
    
    public AudioStopper getStopper() {
		return stopper;
	}
    public void setStopper( AudioStopper stopper ) {
		this.stopper = stopper;
	}

	/**
	 * Bytes per block in play(InputStream). The ranged play uses its own fixed 1028-byte block
	 * instead.
	 */
	private int buffer = 1024;
	
	public int getBuffer() {
		return buffer;
	}
	
	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}
	
    public void play(File file) {
        try {
            // A missing file is printed as an exception, and nothing plays.
            play( new BufferedInputStream( new FileInputStream( file ) ) );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void play(java.io.InputStream stream ){
        AudioInputStream inputStream = null;
        SourceDataLine line = null;
        try {
            // Throws unless AudioSystem recognises the stream's format; the exception is then
            // printed and nothing plays.
            inputStream = AudioSystem.getAudioInputStream(stream);
            AudioFormat format = inputStream.getFormat();  //再生するのに最適なフォーマットを取得
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            line = (SourceDataLine)AudioSystem.getLine(info);
            line.open(format);
            
            line.start();
            int readBytes=0;
            byte[] bytedata = new byte[ buffer ];
            // The stopper is checked once per block, so a stop takes effect after at most one more
            // buffer-sized write.
            while(readBytes!=-1 && (stopper==null||!stopper.isStopped())) {
              readBytes = inputStream.read(bytedata, 0, bytedata.length); //audio データを読み込む
              if (readBytes >= 0){
                line.write(bytedata, 0, readBytes);                       //line を経由して出力
              }
            }
            // drain waits until the queued bytes have sounded, so the close in finally does not
            // cut off the tail.
            line.drain();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if (line != null)
                line.close();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
	/**
	 * ミリ秒から何バイト目かを算出します。
	 * @param format 音声フォーマット
	 * @param millisecond ミリ秒
	 * @return バイト位置
	 */
	public static long countByteAt(AudioFormat format, long millisecond){
		if ( millisecond == 0)
			return 0;
		// Frames are counted first, then multiplied by bytes per sample and by channels. For
		// example, 44100 Hz, 16 bits, 2 channels at 1500 ms gives 66150 frames and 66150*2*2 =
		// 264600 bytes.
		long rateIndex = (int)(format.getFrameRate() / 1000f * millisecond);
		return rateIndex * format.getSampleSizeInBits() / 8 * format.getChannels();
	}
    /**
     * 開始ミリ秒から終了ミリ秒までの区間を再生します。
     * @param stream 再生するInputStream
     * @param startmillisecond 再生開始位置(ミリ秒)
     * @param endmillisecond 再生終了位置(ミリ秒)
     */
	public void play(java.io.InputStream stream , long startmillisecond , long endmillisecond) {
		AudioInputStream audioInputStream = null;
		SourceDataLine line = null;
		try {
			audioInputStream = AudioSystem.getAudioInputStream(stream);
			AudioFormat format = audioInputStream.getFormat(); // 再生するのに最適なフォーマットを取得

			long startByte = countByteAt( format , startmillisecond );
			long endByte = countByteAt( format , endmillisecond );
			long playByte = endByte - startByte;
			
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);

			line.start();
			long skippedByte = 0;
			// skip may move less than asked, so it is repeated until the start byte is reached; it
			// stops if nothing more can be skipped.
			while ( skippedByte < startByte ) {
				long skipped = audioInputStream.skip( startByte - skippedByte );
				if ( skipped <= 0 )
					break;
				skippedByte += skipped;
			}
			int readBytes = 0;
			byte[] bytedata = new byte[1028];
			long readedByte = 0;
			outer:
			while (readBytes != -1 && (stopper==null||!stopper.isStopped())) {
				readBytes = audioInputStream.read(bytedata, 0, bytedata.length);
				// At end of stream continue goes back to the loop test, which sees -1 and ends the
				// loop.
				if ( readBytes < 0 )
					continue;
				// The last block is cut so that exactly playByte bytes reach the line. For
				// example, with playByte 3000, 2056 already written and 1028 read, only 944 are
				// written.
				if ( readedByte + readBytes >= playByte ){
					line.write(bytedata, 0, Math.min( (int)( playByte - readedByte ) , readBytes ) );
					break outer;
				}
				else{
					line.write(bytedata, 0, readBytes);
					readedByte += readBytes;
				}
			}
			line.drain();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (line != null)
				line.close();
			if (audioInputStream != null) {
				try {
					audioInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

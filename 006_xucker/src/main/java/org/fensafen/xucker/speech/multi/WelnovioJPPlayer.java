/*
 * Speaks Japanese text through a WelnovioJP engine, either playing it on the audio output or
 * writing it to a file. play and write share a volatile playing flag, so a request that arrives
 * while another is in progress returns at once instead of waiting. An optional PronounceConverter
 * rewrites the text first, and an empty result is skipped. Playback synthesizes into a temporary
 * WAV and streams it to a SourceDataLine. cancel stops playback by setting stopper and deleting
 * the temp file.
 */
package org.fensafen.xucker.speech.multi;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.rcp.jpspeech.WelnovioJP;

public class WelnovioJPPlayer implements MultiTypeTextPlayer{
	
	private boolean enabled = true;
    private PronounceConverter pronounceConverter;

	private WelnovioJP welnovioJP;

	
	
    public WelnovioJP getWelnovioJP() {
		return welnovioJP;
	}

	public void setWelnovioJP(WelnovioJP welnovioJP) {
		this.welnovioJP = welnovioJP;
	}

    public boolean available(MultiTypeText text) {
        boolean ret = enabled && text.getType().equals("jp"); 
        log.trace(""+ret);
        return ret;
    }

	/**
     * textを読み上げる。再生が終わるまで復帰しない。
     * 
     * @param multiTypeText
     */
	public void play(MultiTypeText multiTypeText) {
	    // A call made while play or write is running is dropped, not queued.
	    if(playing){return;}
	    playing = true;
	    String text = multiTypeText.getText();
	    if(pronounceConverter != null){
	        text = pronounceConverter.convert(text);
	    }
		// An empty or null conversion result ends the call and clears playing, so later calls are
		// not blocked.
		if(text == null || text.length() == 0){
		    playing = false;
		    return;
		}
		try {
			this.tmp = File.createTempFile("tmp", ".wav");
			welnovioJP.speak(tmp,text);
			// Clears a stopper left set by an earlier cancel; without this the streaming loop
			// would exit before writing any audio.
			stopper = false;
			// Blocks until the file has been streamed or cancel sets stopper.
			play(tmp);
		} catch (IOException e) {
	        e.printStackTrace();
		} finally {
			// Runs on success and on error, so the temp file is removed and playing is cleared in
			// every case.
			deleteTmp();
			playing = false;
		}
	}

	/**
     * 音声データを書き出し
     * @param multiTypeText
     * @param file
     */
    public void write(MultiTypeText multiTypeText, File file) {
        if(playing){return;}
        playing = true;
        String text = multiTypeText.getText();
        if(pronounceConverter != null){
            text = pronounceConverter.convert(text);
        }
        if(text == null || text.length() == 0){
            playing = false;
            return;
        }
        try {
            // Synthesizes straight into the caller's file; no temp file or audio line is used.
            welnovioJP.speak(file,text);
            stopper = false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            playing = false;
        }
        
    }

	/**
	 * Since play blocks, cancel must come from another thread; volatile makes its write to stopper
	 * visible to the running loop.
	 */
	volatile boolean playing = false;
	volatile boolean stopper;
	private File tmp;

	/**
	 * The engine is told to cancel first, then stopper ends the streaming loop, then the temp file
	 * is deleted.
	 */
	public void cancel() {
		welnovioJP.cancel();
		stopper = true;
		deleteTmp();
	}
    public void dispose() {
        cancel();
    }

    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean bool) {
        enabled = bool;
    }
    public PronounceConverter getPronounceConverter() {
        return pronounceConverter;
    }
    public void setPronounceConverter(PronounceConverter pronounceConverter) {
        this.pronounceConverter = pronounceConverter;
    }
	
	
	
    public static Log log = LogFactory.getLog(WelnovioJPPlayer.class);





    /**
     * Opens a line in the file's own format and copies audio in 256-byte reads until end of stream
     * (-1) or until stopper is set; drain then waits for the buffered audio to finish. Any
     * exception, including an unsupported format, is only printed.
     */
    public void play(File file) {
        try {
            AudioInputStream ais
                = AudioSystem.getAudioInputStream( file );
            
            AudioFormat format = ais.getFormat();
                
            DataLine.Info info 
                = new DataLine.Info( SourceDataLine.class, format );
            SourceDataLine line
                = (SourceDataLine) AudioSystem.getLine( info );
            line.open( format );            
            line.start();            
            int readBytes = 0;
            byte[] bytedata = new byte[256];
            while( readBytes!=-1 && ! stopper){
                readBytes=ais.read(bytedata,0,bytedata.length);
                if(readBytes >= 0){
                    line.write(bytedata, 0, readBytes);
                }
            }
            
            line.drain();        
            line.close();
            ais.close();
        }catch(Exception e){
	        e.printStackTrace();
        }
    }

	/**
	 * Nulls tmp after deleting, so the second call (from cancel and from play's finally) does
	 * nothing.
	 */
	private void deleteTmp() {
		if(tmp != null){
		    tmp.delete();
		    tmp = null;
		}
	}
    
}

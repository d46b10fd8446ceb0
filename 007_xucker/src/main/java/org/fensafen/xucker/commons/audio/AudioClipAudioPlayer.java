/*
 * Plays sound through the applet AudioClip API. A file is turned into a file URL and handed to a
 * new clip, after any clip still held has been stopped. A stream is first copied byte by byte into
 * a temporary .wav file, which is then played the same way. Each stream call deletes the previous
 * temporary file before it creates the next one.
 */
package org.fensafen.xucker.commons.audio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioClipAudioPlayer implements FileAudioPlayer, InputStreamAudioPlayer{
	AudioClip audioClip;
	File tmp;
	public void play(File file) {
		try {
			URL url = new URL( "file:///" + file.getAbsolutePath().replaceAll("\\\\", "/"));
			if ( audioClip != null ){
				audioClip.stop();
				audioClip = null;
			}
			audioClip = Applet.newAudioClip( url );
			audioClip.play();
		}
		catch ( MalformedURLException e ){
			e.printStackTrace();
		}
	}
	public void play(InputStream input) {
		synchronized (this) {
			try {
				if ( tmp != null )
					tmp.delete();
				tmp = File.createTempFile("tmp", ".wav");
				BufferedInputStream binput = new BufferedInputStream ( input );
				BufferedOutputStream bout = new BufferedOutputStream( new FileOutputStream( tmp ) );
				int c;
				while ( (c = binput.read()) != -1 ){
					bout.write( c );
				}
				binput.close();
				bout.close();
				play( tmp );
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}

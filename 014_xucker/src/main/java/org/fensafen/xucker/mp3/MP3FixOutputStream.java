/*
 * Filters bytes written toward an MP3 stream. Everything before the first sync pair, a 0xFF
 * followed by a byte of 224 or more, is dropped, and that pair is written. After it bytes pass
 * straight through, unless fix mode is on: then a later sync pair and every byte after it are
 * dropped, while a 0xFF followed by any other byte is written as is.
 */
package org.fensafen.xucker.mp3;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MP3 stream fixer
 */
public class MP3FixOutputStream extends java.io.OutputStream {

	private OutputStream outputStream;
	private boolean syncByteSeen;
	private boolean first = true;
	private boolean fixMode;
	
	private long afterWrite;
	
	/**
	 * @return Returns the fixMode.
	 */
	public boolean isFixMode() {
		return fixMode;
	}
	/**
	 * @param fixMode The fixMode to set.
	 */
	public void setFixMode(boolean fixMode) {
		this.fixMode = fixMode;
	}
	/**
	 * @param outputStream
	 */
	public MP3FixOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void close() throws IOException {
		outputStream.close();

	}

	private boolean skip;
	public void write(int b) throws IOException{
		// Masking lets a byte passed as a negative int compare in the range 0 to 255.
		b &= 0xFF;
		if (skip){
			return;
		}
		if (first) {
			if (syncByteSeen) {
				if (b >= 224) {
				outputStream.write(255);
				outputStream.write(b);
				first = false;
				syncByteSeen = false;
				}else{
				    syncByteSeen = false;
				}
			} else if (b == 255) {
				syncByteSeen = true;
			} 
		} else {
			if (fixMode){
				
				if (syncByteSeen) {
					if (b >= 224) {
						skip = true;
					} else {
						syncByteSeen = false;
						outputStream.write(255);
						outputStream.write(b);
					}
				} else if (b == 255) {
					syncByteSeen = true;
				} else {
					afterWrite++;
					outputStream.write(b);
				}
			}else
				outputStream.write(b);
		}
		
		
	}

	public long getAfterWrite() {
		return afterWrite;
	}
}

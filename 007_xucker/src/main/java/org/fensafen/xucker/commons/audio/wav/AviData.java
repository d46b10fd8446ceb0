/*
 * The result of AviParser; it holds only the size of the LIST chunk.
 */
package org.fensafen.xucker.commons.audio.wav;

public class AviData{
	
	
	private int chunkSize;
	
	public int getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	

}

/*
 * A chunk holding an ordered list of child chunks. RiffParser adds each child it reads while
 * walking nested RIFF and LIST chunks.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.util.Vector;

/**
 * WAV部分要素
 */
public class ListChunk extends AbstractChunk {
	Vector chunkList = new Vector();

	public ListChunk( String name , long length){
		super(name, length);
	}

	public int countChunk() {
		return chunkList.size();
	}

	public void addChunk( AbstractChunk riffChuckVec ) {
		chunkList.add( riffChuckVec );
	}
	public void removeChunk( AbstractChunk riffChuckVec ) {
		chunkList.remove( riffChuckVec );
	}
	
	public AbstractChunk getChunkAt( int index ){
		return (AbstractChunk)chunkList.get(index);
	}

	/**
	 * Lists only each direct child's name and length, one level deep, under a RiffData label.
	 */
	public String toString(){
		String rets = "";
		int len = chunkList.size();
		for(int i=0;i<len;i++){
			AbstractChunk chunk = (AbstractChunk)chunkList.get(i); 
			String str =  "{ name="+chunk.getName()+" length=" +chunk.getLength()+ "}";
			rets+=str;
		}
		return "RiffData{ subChunk={"+rets+"} }";
	}
}

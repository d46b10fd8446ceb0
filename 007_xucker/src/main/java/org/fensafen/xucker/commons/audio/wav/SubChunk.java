/*
 * A leaf chunk holding its body bytes and a data position; the RIFF parsers set that position to
 * -1.
 */
package org.fensafen.xucker.commons.audio.wav;

/**
 * WAV部分要素
 */
public class SubChunk extends AbstractChunk {
    private byte[] data;
    private long dataPointer;
    public SubChunk(String name,long length) {
        super(name, length);
    }
    
    public byte[] getData() {
        return data;
    }
    public void setData(byte[] data) {
        this.data = data;
    }
    public long getDataPointer() {
        return dataPointer;
    }
    public void setDataPointer(long dataPointer) {
        this.dataPointer = dataPointer;
    }
}

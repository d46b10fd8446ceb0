/*
 * Holds what WavParser reads from a WAV file: the fmt fields (format code, channels, sample rate,
 * bits per sample and block align) and the bytes of the data chunk. The nested SubChunk pairs an
 * id with bytes and is collected by addSubChunk. Inside this class that name refers to the nested
 * type, not the wav package's SubChunk.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.util.Vector;

/**
 * WAVデータ
 */
public class WavData{
    
    public String toString(){
        return "Wave{ size = "+chunkSize+" format="+audioFormat+" channel="+channel+" samplerate="+sampleRate+" samplebits="+sampleBits+"  } ";
    }
    
    private int chunkSize;
    private int audioFormat;
    private int channel;
    private int sampleRate;
    private int sampleBits;
    
    /**
     * 次のサンプルを取得するのに必要なバイト数
     */
    private int blockAlign;
    
    /**
     * The bytes of the data chunk. They are fewer than its header size when the stream ends early.
     */
    private byte[] data;
    private Vector subChunkVec = new Vector();
    
    /**
     * Each call appends, so the same id may appear more than once.
     */
    public void addSubChunk(String id,byte[] bytes){
        SubChunk subChunk = new SubChunk( id,bytes );
        subChunkVec.add(subChunk);
    }
    
    public class SubChunk{
        String id;
        byte[] bytes;
        public SubChunk(String id,byte[] bytes){
            this.id = id;
            this.bytes = bytes;
        }
        public byte[] getBytes() {
            return bytes;
        }
        public String getId() {
            return id;
        }
        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }
        public void setId(String id) {
            this.id = id;
        }
        
    }

    
    public int getChunkSize() {
        return chunkSize;
    }
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }
    public int getAudioFormat() {
        return audioFormat;
    }
    public int getChannel() {
        return channel;
    }
    public byte[] getData() {
        return data;
    }
    public int getSampleBits() {
        return sampleBits;
    }
    public int getSampleRate() {
        return sampleRate;
    }
    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }
    public void setChannel(int channel) {
        this.channel = channel;
    }
    public void setData(byte[] data) {
        this.data = data;
    }
    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
    public int getBlockAlign() {
        return blockAlign;
    }
    public void setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
    }
    
    public int getDataSize(){
    	// Counts the bytes actually held, or 0 when none are set, not the size from the header.
    	int size = data == null ? 0 : data.length;
    	return size;
    }
    
	/**
	 * Neither field is final or assigned here, so both read as 0 until set.
	 */
	public static int WAVE_FORMAT_UNKNOWN;
	public static int WAVE_FORMAT_PCM;

}

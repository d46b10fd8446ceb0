package org.fensafen.xucker.rcp.audio;

/**
 * Holder for conversion parameters. toString lists them all for console and log output.
 */
public class AudioSetting {
	
	
	public String toString(){
		return new StringBuffer("bitrate=")
			.append(bitrate)
			.append(",samplebit=")
			.append(samplebit)
			.append(",sampleRate=")
			.append(samplerate)
			.append(",channel=")
			.append(channel)
			.append(",quality=")
			.append(quality)
			.toString();			
	}
	
	
	/** ビットレート。
	 *  空の場合は 無効扱い。
	 * */
	private int bitrate;	
	/** チャンネル
	 *  空の場合は 無効扱い。
	 * */
	private int channel;	
	/** サンプルビット (8,16など)
	 *  空の場合は 無効扱い。
	 * */
	private int samplebit;
	/**
	 * Sample rate, passed unchanged to oggenc --resample.
	 */
	private int samplerate;
	
	/** クオリティ
	 *  MIN_QUALITY から MAX_QUALITY まで
	 *  空の場合は 無効扱い。
	 * */	
	private int quality;	
	
	
	
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getSamplebit() {
		return samplebit;
	}
	public void setSamplebit(int samplebit) {
		this.samplebit = samplebit;
	}
	public int getSamplerate() {
		return samplerate;
	}
	public void setSamplerate(int samplerate) {
		this.samplerate = samplerate;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}	
	
	/**
	 * Quality bounds. VorbisToolsExecuter passes quality/10 to -q, so 1 to 100 becomes 0.1 to
	 * 10.0.
	 */
	public static final int MIN_QUALITY = 1;
	public static final int MAX_QUALITY = 100;
	
}

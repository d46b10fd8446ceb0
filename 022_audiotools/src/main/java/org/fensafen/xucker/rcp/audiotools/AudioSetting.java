/*
 * Mutable holder for the four parameters of one side of a conversion. Every field is 0 until set,
 * and no setter checks its range.
 */
package org.fensafen.xucker.rcp.audiotools;

public class AudioSetting {
	private int channel;
	private int bitrate;
	private int samplebit;
	private int samplerate;
	
	/**
	 * Fields print in a fixed order that differs from the declaration order, e.g.
	 * bitrate=160000,samplebit=16,sampleRate=44100,channel=2.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("bitrate=").append(bitrate);
		sb.append(",samplebit=").append(samplebit);
		sb.append(",sampleRate=").append(samplerate);
		sb.append(",channel=").append(channel);
		return sb.toString();
	}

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
}

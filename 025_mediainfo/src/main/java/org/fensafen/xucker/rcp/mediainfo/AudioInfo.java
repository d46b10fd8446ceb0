package org.fensafen.xucker.rcp.mediainfo;

public class AudioInfo extends DefaultInfo{
	public static final String SAMPLING_RATE = "Sampling rate";
	public static final String BIT_RATE = "Bit rate";
	public static final String CHANNELS = "Channel(s)";
	
	/**
	 * Returns the last value of the key that passes isDigitValue, parsed as a number and cut to an
	 * int ("44100.0" gives 44100), or 0 when no value passes.
	 */
	private int getDigitOnlyValue(String keyName){
		String[] values = getValues(keyName);
		String result = null;
		for (int cnt = 0; values != null && cnt < values.length; cnt++) {
			if(this.isDigitValue(values[cnt])){
				result = values[cnt];
			}
		}
		return (result != null)? (int) Double.parseDouble(result) : 0;
	}
	/**
	 * get bits per sample (bitrate / (channels * sampling rate)).
	 * 
	 * @return bits per sample, or 0 if bitrate, channels or sampling rate is 0.
	 */
	public int getSampleBit(){
		int bitrate = getBitrate();
		// For example, 1411200 bit/s over 2 channels at 44100 Hz gives 1411200 / 88200 = 16 bits.
		int divisor = getChannels()*getSamplingrate();
		return (bitrate != 0 && divisor != 0)? bitrate / divisor : 0 ;
	}
	
	/**
	 * get sampling rate.
	 * @return get sampling rate.
	 */
	public int getSamplingrate(){
		return getDigitOnlyValue(SAMPLING_RATE);
	}
	/**
	 * get bitrate. <br>
	 * 
	 * @return bitrate
	 */
	public int getBitrate(){
		return getDigitOnlyValue(BIT_RATE);
	}
	/**
	 * get channels. <br>
	 * 
	 * @return channels.
	 */
	public int getChannels(){
		return getDigitOnlyValue(CHANNELS);
	}
}

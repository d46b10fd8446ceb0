/*
 * Declares the contract for audio converters. A converter reports whether it handles a pair of
 * extensions, converts one file into another using separate output and input settings, and exposes
 * a display name.
 */
package org.fensafen.xucker.rcp.audio;

import java.io.File;
import java.io.IOException;

public interface AudioConverter {
	/**
	 * Lowercase extension tokens with no dot. Converters such as WavTools compare them with
	 * equals, so "MP3" would not match.
	 */
	public static final String MP2  = "mp2";
	public static final String AC3  = "ac3";
	public static final String WAV  = "wav";
	public static final String MP3  = "mp3";
	public static final String FLV  = "flv";
	public static final String SWF  = "swf";
	public static final String THREEGP = "3gp";
	public static final String OGG  = "ogg";
	public static final String AVI  = "avi";
	public static final String VOB  = "vob";
	public static final String AU   = "au";
	public static final String M2A  = "m2a";
	public static final String DTS  = "dts";
	
	public abstract boolean canConvert(String input, String output);
	/**
	 * The output settings come before the input settings in the argument order.
	 */
	public abstract void convert(File input, File output, AudioSetting output_set, AudioSetting input_set) throws IOException;
	public abstract String getName();
}

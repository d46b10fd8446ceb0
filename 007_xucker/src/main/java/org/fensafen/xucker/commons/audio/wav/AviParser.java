/*
 * Checks the start of an AVI RIFF stream by reading and matching the ids RIFF, AVI, LIST, hdrl and
 * avih in that order. It skips the RIFF size and keeps the LIST size in an AviData. Any id that
 * does not match, or any short read, throws RiffParseErrorException.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * AVIの解析ルーチン
 */
public class AviParser extends RiffUtil{
	
	/**
	 * avi解析
	 * @return AviData
	 */
	public static AviData parse(InputStream info) throws RiffParseErrorException{
		AviData avidata = new AviData();
		BufferedInputStream bis = new BufferedInputStream( info );
		// The ids are read back to back, so the stream must be at its first byte.
		if(!isValidString(bis,"RIFF")){
			//"RIFFでない"
			throw new RiffParseErrorException("RIFFでない");
		}
		//RIFFのサイズを読み飛ばす
		parseLitteleEndian(bis,4);
		if(!isValidString(bis,"AVI ")){
			//"RIFF-AVIとして読みとれない"
			throw new RiffParseErrorException("RIFF-AVIとして読みとれない");
		}
		if(!isValidString(bis,"LIST")){
			//"LISTがない"
			throw new RiffParseErrorException("LISTがない");
		}
		// A little-endian 4-byte value; sizes of 2^31 or more come out negative.
		avidata.setChunkSize(parseLitteleEndian(bis,4));
		
		if(!isValidString(bis,"hdrl")){
			//"hdrl"がない"
			throw new RiffParseErrorException("hdrl がない");
		}
		if(!isValidString(bis,"avih")){
			//"avih "がない"
			throw new RiffParseErrorException("avih がない");
		}
		
		return avidata;
	}
	
	private static void parseComment(BufferedInputStream bis,AviData data ) {
	}


	private static void parseSubChunks(BufferedInputStream bis,AviData data) throws RiffParseErrorException {
	}
	private static void parseFormat(byte[] bt,WavData data) throws RiffParseErrorException {
		
		if(!isValidString(bt,"fmt ")){
			//"fmt "がない"
			throw new RiffParseErrorException("fmt がない");
		}
	}
	private static void parseData(byte[] dataByte,WavData data) {
	}
}

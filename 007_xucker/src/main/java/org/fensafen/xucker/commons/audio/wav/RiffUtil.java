/*
 * Low-level readers shared by the RIFF, WAV and AVI parsers. They read fixed-size ids and
 * little-endian integers from a stream or a byte array, and turn short reads and IOException into
 * RiffParseErrorException.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * WAV解析ユーティリティクラス
 */
public class RiffUtil {

	public static String toTreeText(AbstractChunk chunk,String indentShort) {
		return chunk.toString();
	}
	
	/**
	 * Little-endian: bytes 0x10 0x27 give 16 + 39*256 = 10000. Four bytes with a top byte of 0x80
	 * or more give a negative int.
	 */
	public static int toNumber(byte[] bt, int start,int len) {
		int ret = 0;
		int multi = 1;
		for(int i=0;i<len;i++){
			ret += (bt[start+i]&0xff) * multi;
			multi *= 256;
		}
		return ret;
	}
	
	public static int parseLitteleEndian(InputStream is,int len) throws RiffParseErrorException{
		try {
			byte[] byteLength = new byte[len];
			// A single read call must return all len bytes; anything fewer throws.
			int readedSize = is.read(byteLength);
			if( readedSize!=len ){
				throw new RiffParseErrorException("Readed Length Error");
			}
			return parseLitteleEndian(byteLength);
		}catch (IOException e) {
			throw new RiffParseErrorException("IOException");
		}
	}
	public static int parseLitteleEndian(byte[] bt) {
		int ret = 0;
		int multi = 1;
		int length = bt.length;
		for(int i=0;i<length;i++){
			ret += (bt[i]&0xff) * multi;
			multi *= 256;
		}
		return ret;
	}

	public static boolean isValidString(InputStream is,String collectString) throws RiffParseErrorException {
		// Consumes the bytes whether or not they match.
		return collectString.equals( readString( is , collectString.length() ) );
	}
	public static String readString(InputStream is,int length) throws RiffParseErrorException {
		try {
			byte[] byteLength = new byte[length];
			int readedSize = is.read(byteLength);
			if( readedSize!=length ){
				throw new RiffParseErrorException("Readed Length Error");
			}
			// Decoded with the platform default charset.
			String value = new String(byteLength);
			return value; 
		} catch (IOException e) {
			throw new RiffParseErrorException("IOException");
		}
		
	}
	public static byte[] readByte(InputStream is,int length) throws RiffParseErrorException {
		if( length<0 ){
			throw new RiffParseErrorException("Readed Length Error");
		}
		try {
			// Reads in 8192-byte pieces, so a large length does not allocate its whole size up
			// front. Ending the stream before length bytes throws.
			ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 8192 ) );
			byte[] buf = new byte[8192];
			int remaining = length;
			while( remaining>0 ){
				int n = is.read( buf, 0, Math.min( buf.length, remaining ) );
				if( n<0 ){
					break;
				}
				out.write( buf, 0, n );
				remaining -= n;
			}
			if( remaining!=0 ){
				throw new RiffParseErrorException("Readed Length Error");
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RiffParseErrorException("IOException");
		}
	}
	
	public static boolean isValidString(byte[] bt,String collectString) {
		if(bt.length<collectString.length()){
			return false;
		}
		for(int i=0;i<collectString.length();i++){
			// Only the first collectString.length() bytes are compared, so a longer array still
			// matches.
			if( (char)bt[i]!=collectString.charAt(i)){
				return false;
			}
		}
		return true;
	}

}

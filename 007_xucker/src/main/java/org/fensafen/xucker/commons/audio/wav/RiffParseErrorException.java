/*
 * Thrown by the RIFF readers on a wrong id, a short read or an IOException.
 */
package org.fensafen.xucker.commons.audio.wav;

public class RiffParseErrorException extends Exception {
	
	public RiffParseErrorException(String mess){
		super(mess);
	}

}

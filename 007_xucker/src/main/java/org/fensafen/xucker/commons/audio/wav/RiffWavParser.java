/*
 * A RiffParser variant that does not load the data chunk. Its bytes are skipped and the chunk gets
 * an empty 100-byte array, while every other chunk is read in full by the base class.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.io.InputStream;

/**
 * WAV解析クラス
 */
public class RiffWavParser extends RiffParser {

        public SubChunk parseSubChunk(String name, int length,
                        InputStream input) throws RiffParseErrorException {
	            if(name.equals( "data" )){
	                SubChunk subchunk = new SubChunk(name,length);
	                try {
		                byte[] byteData = new byte[ 100 ];
		                // the data is passed over, so that the chunks after it are read
		                input.skipNBytes( length );
                        subchunk.setDataPointer( -1 );
	                    subchunk.setData( byteData );
	                    return subchunk;
	                } catch (Exception e) {
	                    throw new RiffParseErrorException("IOException");
	                }
	            }
	            else{
	                return super.parseSubChunk(name,length,input);
	            }
    }
}

package org.fensafen.xucker.commons.audio.wav;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * WAV解析クラス
 */
public class WavParser extends RiffUtil{
    
    /**
     * WAV解析
     * @return WavData
     */
    public static WavData parse(InputStream info) throws RiffParseErrorException{
        WavData wavData = new WavData();
        // Buffering can move the caller's stream beyond the bytes parsed here.
        BufferedInputStream bis = new BufferedInputStream( info );
        try {
            if(!isValidString(bis,"RIFF")){
                //"RIFFでない"
                throw new RiffParseErrorException("RIFFでない");
            }
            //RIFFのサイズを読み飛ばす
            parseLitteleEndian(bis,4);
            if(!isValidString(bis,"WAVE")){
                //"RIFF-WAVEとして読みとれない"
                throw new RiffParseErrorException("RIFF-WAVEとして読みとれない");
            }
            // After the two ids the layout is fixed: the 24-byte fmt chunk read, the data id
            // skipped, then a 4-byte size. No chunk ids are checked in between.
            byte[] bt1 = new byte[24];
            bis.read(bt1);
            parseFormat(bt1, wavData);
            
            int skip = 0;
            bis.skip(skip+4);
            
            byte[] bytesize = new byte[4];
            bis.read(bytesize);
            
            // Sizes of 2^31 or more read as negative and are rejected below.
            int datasize = parseLitteleEndian( bytesize ) ;
            
            if ( datasize < 0 ){
                throw new RiffParseErrorException("Readed Length Error");
            }
            // A stream that ends early gives a shorter array without error, unlike
            // RiffUtil.readByte.
            byte[] byteData = readUpTo( bis, datasize );
            
            wavData.setData(byteData);
            return wavData;
        } catch (IOException e) {
            throw new RiffParseErrorException("IOException");
        }
        
    }
    
    /**
     * Reads at most length bytes in 8192-byte blocks and stops quietly at the end of the stream.
     */
    private static byte[] readUpTo(InputStream in, int length) throws IOException {
        // The initial capacity is capped so that a large declared length is not allocated up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 8192 ) );
        byte[] buf = new byte[8192];
        int remaining = length;
        while ( remaining > 0 ){
            int n = in.read( buf, 0, Math.min( buf.length, remaining ) );
            if ( n < 0 ){
                break;
            }
            out.write( buf, 0, n );
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    private static void parseComment(BufferedInputStream bis,WavData data ) {
    }


    private static void parseSubChunks(BufferedInputStream bis,WavData data) throws RiffParseErrorException {
    }
    private static void parseFormat(byte[] bt,WavData data) throws RiffParseErrorException {
        
        if(!isValidString(bt,"fmt ")){
            //"fmt "がない"
            throw new RiffParseErrorException("fmt がない");
        }
        // After the id and the size: format, channels, rate, bytes a second, block align, bits.
        data.setAudioFormat(toNumber(bt,8,2));
        data.setChannel(toNumber(bt,10,2));
        data.setSampleRate(toNumber(bt,12,4));
        data.setBlockAlign(toNumber(bt,20,2));
        data.setSampleBits(toNumber(bt,22,2));
    }
    private static void parseData(byte[] dataByte,WavData data) {
    }
}

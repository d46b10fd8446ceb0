/*
 * Reads a WAV file into a WavData. It checks the RIFF and WAVE ids, reads the fields of the fmt
 * chunk, then skips any other chunks until it finds data, whose bytes it loads. The fmt chunk must
 * come straight after WAVE. A stream that ends before the data header gives
 * RiffParseErrorException, while a data chunk cut short is returned as far as it goes.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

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
            // After the two ids the first 24 bytes of the fmt chunk are read, the rest of it and
            // any other chunks are skipped up to the data chunk, whose 4-byte size follows its id.
            byte[] bt1 = new byte[24];
            readChunkBytes(bis, bt1);
            parseFormat(bt1, wavData);
            
            // Removes the 16 body bytes already read. A fmt size of 16 skips 0 and a size of 18
            // skips 2. The mask reads the size as unsigned.
            long skip = ( parseLitteleEndian( Arrays.copyOfRange( bt1, 4, 8 ) ) & 0xFFFFFFFFL ) - 16;
            byte[] chunkId = new byte[4];
            
            byte[] bytesize = new byte[4];
            while ( true ){
                // An odd chunk is followed by one pad byte, so a skip of 7 moves 8.
                skipChunkBytes( bis, skip + ( skip & 1 ) );
                readChunkBytes( bis, chunkId );
                readChunkBytes( bis, bytesize );
                // Only a data id ends the loop; any other chunk's size becomes the next skip. With
                // no data chunk, the end of the stream gives EOFException, which is reported as
                // RiffParseErrorException.
                if ( isValidString( chunkId, "data" ) ){
                    break;
                }
                skip = parseLitteleEndian( bytesize ) & 0xFFFFFFFFL;
            }
            
            // Read as a signed int, so sizes of 2^31 or more are negative and rejected below.
            int datasize = parseLitteleEndian( bytesize ) ;
            
            if ( datasize < 0 ){
                throw new RiffParseErrorException("Readed Length Error");
            }
            // If the stream ends first, the shorter array is kept without an error.
            byte[] byteData = readUpTo( bis, datasize );
            
            wavData.setData(byteData);
            return wavData;
        } catch (IOException e) {
            throw new RiffParseErrorException("IOException");
        }
        
    }
    
    private static byte[] readUpTo(InputStream in, int length) throws IOException {
        // The start capacity is capped at 8192, so a large declared size allocates only as bytes
        // arrive.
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
    
    private static void readChunkBytes(InputStream in, byte[] b) throws IOException {
        // DataInputStream adds no buffer of its own, so a fresh wrapper on each call loses no
        // bytes. readFully throws EOFException if the stream ends first.
        new DataInputStream( in ).readFully( b );
    }
    
    private static void skipChunkBytes(InputStream in, long n) throws IOException {
        while ( n > 0 ){
            long s = in.skip( n );
            // skip may return 0 before the end, so one byte is read to tell; at end of stream
            // EOFException is thrown.
            if ( s <= 0 ){
                if ( in.read() < 0 ){
                    throw new EOFException();
                }
                s = 1;
            }
            n -= s;
        }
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

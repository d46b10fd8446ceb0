package org.fensafen.xucker.commons.audio.wav;

import java.io.IOException;
import java.io.InputStream;

/**
 * WAVの解析ルーチン
 */
public class RiffParser {
        
        /**
         * 解析途中のチャンクを保持
         */
        RiffData rootChunk;

        /**
         * WAV解析
         * @return RiffData
         */
        public RiffData parse( InputStream info) throws RiffParseErrorException{
            // The stream must start with RIFF; the bytes read here are consumed even when the
            // check fails.
            if(!RiffUtil.isValidString(info,"RIFF")){
                //"RIFFでない"
                throw new RiffParseErrorException("RIFFでない");
            }
            // Read as a signed int, so a size of 2^31 or more comes out negative, and the root
            // then gets no children.
            int size = RiffUtil.parseLitteleEndian(info , 4);
            rootChunk = new RiffData("RIFF",size);
            // The form type (e.g. WAVE) comes before the chunks and is counted in the size.
            RiffUtil.readString(info,4);
            parse( rootChunk , info , size - 4) ;
            return rootChunk;
        }
    
		protected int currentRead;
        /**
         * リストの要素を解析。
         *
         * @param chunk 解析する先親リストチャンク
         * @param input 入力ストリーム
         * @param size 処理するbyteサイズ(必ずピッタリinputがが必要)
         * @throws RiffParseErrorException
         */
        public long parse( ListChunk chunk ,InputStream input, long size ) throws RiffParseErrorException {
			// Stop
        	if ( size<=0 ){
				// A size of zero or less ends the recursion without reading anything.
				return 0;
			}
        	String name;
        	try {
        		// Each call reads one child chunk header and its body, then the chunks after it, and
        		// returns 0.
        		name = RiffUtil.readString(input,4);
        		// Reset at every call, so after a nested list it holds the count from the most
        		// recent call.
        		currentRead = 4;
				int limitSize = RiffUtil.parseLitteleEndian(input , 4);
				currentRead += 4;
				//リストチャンクの場合,再帰的に読み込み
				if( isListChunk(name) ){
					ListChunk listChunk = new ListChunk(name,limitSize);
					// The list type comes before the list's chunks.
					RiffUtil.readString(input,4);
					parse(listChunk, input, limitSize - 4);
					// A list is added to its parent only after its own children are parsed.
					chunk.addChunk(listChunk);
				}
				//JUNKチャンクは読み飛ばす
				else if(name.equals("JUNK")){
					long needSkipLen = limitSize;
					// skip may return less than requested, so it is repeated until the full length
					// is passed. A 0 return is treated as end of data so the loop cannot spin
					// forever.
					while( needSkipLen>0 ){
						 long skipped = input.skip( needSkipLen );
						 if ( skipped == 0 )
							 throw new IOException("skip 0");
						 needSkipLen -= skipped;
						 currentRead += skipped;
					}
				}
				//サブチャンクの場合
				else{
					//単純な読み込みで間に合わない場合は派生クラスに任せる
					AbstractChunk subChunk = parseSubChunk(name , limitSize,input);
					chunk.addChunk(subChunk);
				}
				// A chunk of odd size is followed by one pad byte.
				input.skip( limitSize % 2 );
				return parse( chunk , input , size - 8 - limitSize - limitSize % 2 );
			} catch (IOException e) {
				// The cause is not chained; only the message survives.
				throw new RiffParseErrorException("IOException");
			}
		}
        
        private boolean isListChunk(String name) {
			return name.equals("RIFF")||name.equals("LIST");
		}
        
        /**
         * Subclasses override this for particular chunk ids; the default reads the whole body into
         * memory.
         */
        public SubChunk parseSubChunk(String name, int length,
                        InputStream input) throws RiffParseErrorException {
            SubChunk subchunk = new SubChunk(name,length);
            byte[] byteData = RiffUtil.readByte(input, length);                
            subchunk.setDataPointer( -1 );
            subchunk.setData( byteData );
            return subchunk;
        }
}

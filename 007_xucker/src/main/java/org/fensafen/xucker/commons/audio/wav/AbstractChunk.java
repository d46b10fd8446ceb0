/*
 * The base for the chunks of a RIFF tree. It holds the chunk's name and the length read from its
 * header, which ListChunk and SubChunk reuse.
 */
package org.fensafen.xucker.commons.audio.wav;

public abstract class AbstractChunk {

        private String name;
        private long length;
        
        public AbstractChunk(String name, long length) {
            this.name = name;
            this.length = length;
        }
        
        public String toString(){
            return "{ name= "+name+" length=" +length + "}";
        }
        
        public long getLength() {
            return length;
        }
        
        public String getName() {
            return name;
        }
        
        public void setLength(long length) {
            this.length = length;
        }
        
        public void setName(String name) {
            this.name = name;
        }
    }

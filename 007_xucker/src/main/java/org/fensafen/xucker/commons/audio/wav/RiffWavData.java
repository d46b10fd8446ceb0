/*
 * A RiffData subtype that adds no fields or behaviour.
 */
package org.fensafen.xucker.commons.audio.wav;

public class RiffWavData extends RiffData {
    
    public RiffWavData(String name,int length) {
        super(name,length);
    }

}

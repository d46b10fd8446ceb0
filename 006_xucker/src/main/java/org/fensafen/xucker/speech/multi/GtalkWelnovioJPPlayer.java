/*
 * Routes each MultiTypeText request to one of two players according to the selected voice: the
 * Welnovio player for WELNOVIO_JP3 and the Gtalk player for every other voice. Both players are
 * injected through setters. gtalkPlayer must be set before any call, while welnovioJPPlayer is
 * needed only while WELNOVIO_JP3 is selected. setVoice and setUseIpadic push their values into the
 * Gtalk player, so they must run after setGtalkPlayer.
 */
package org.fensafen.xucker.speech.multi;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * GtalkとMbrola.jpの選択可能のセリフ
 * 
 *
 */
public class GtalkWelnovioJPPlayer implements MultiTypeTextPlayer{

	private boolean enabled = true;

    private GtalkPlayer gtalkPlayer;
	public boolean isUseIpadic() {
        return useIpadic;
    }

    /**
     * The getter reports this copy, while the Gtalk player's own convertPronounce is what actually
     * controls its pronunciation conversion.
     */
    public void setUseIpadic(boolean useIpadic) {
        this.useIpadic = useIpadic;
        this.gtalkPlayer.setConvertPronounce(useIpadic);
    }

    private WelnovioJPPlayer welnovioJPPlayer;

    /**
     * The Gtalk ids are passed unchanged to Gtalk as speaker names by setVoice.
     */
    public static final String WELNOVIO_JP3 = "welnovio_jp3";
    public static final String GTALK_MALE1 = "male01";
    public static final String GTALK_MALE2 = "male02";
    public static final String GTALK_FEMELE1 = "female01";



    /**
     * Defaults to a Gtalk voice, but that default is not sent to Gtalk until setVoice is called.
     */
    private String voice = GTALK_MALE1;
    private boolean useIpadic;

    public GtalkPlayer getGtalkPlayer() {
        return gtalkPlayer;
    }

    public void setGtalkPlayer(GtalkPlayer gtalkPlayer) {
        this.gtalkPlayer = gtalkPlayer;
    }

    /**
     * True only for the exact string WELNOVIO_JP3; any other voice, including unknown ones, routes
     * to Gtalk.
     */
    public boolean isMbrokaJP(){
        return voice.equals("welnovio_jp3");
    }

	public WelnovioJPPlayer getWelnovioJPPlayer() {
        return welnovioJPPlayer;
    }
	public void setWelnovioJPPlayer(WelnovioJPPlayer welnovioJPPlayer) {
        this.welnovioJPPlayer = welnovioJPPlayer;
    }



    /**
     * The enabled flag is checked only here; play, write and cancel route by voice regardless of
     * it.
     */
    public boolean available(MultiTypeText text) {
        if(isEnabled()){
            if(isMbrokaJP()){
                return welnovioJPPlayer.available(text);
            }
            return gtalkPlayer.available(text);
            
        }
        return false;
    }

    public void play(MultiTypeText text) {
        if(isMbrokaJP()){
            welnovioJPPlayer.play(text);
        }else{
            gtalkPlayer.play(text);
        }
    }

    public void write(MultiTypeText text, File file) {
        if(isMbrokaJP()){
            welnovioJPPlayer.write(text,file);
        }else{
            gtalkPlayer.write(text,file);
        }
        
    }

    /**
     * Only the engine selected by the current voice is cancelled.
     */
    public void cancel() {
        if(isMbrokaJP()){
            welnovioJPPlayer.cancel();
        }else{
            gtalkPlayer.cancel();
        }
    }

    /**
     * Disposes both engines whatever the voice; gtalkPlayer is not null-checked and must be set.
     */
    public void dispose() {
        gtalkPlayer.dispose();
        if(welnovioJPPlayer != null){
            welnovioJPPlayer.dispose();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean bool) {
        log.trace("enabled:"+bool);
        this.enabled = bool;
    }


    public String getVoice() {
        return voice;
    }

    /**
     * Only Gtalk voices are forwarded as the Gtalk speaker, so choosing WELNOVIO_JP3 leaves the
     * previous Gtalk speaker in place. gtalkPlayer must already be set.
     */
    public void setVoice(String voice) {
        log.trace(voice);
        this.voice = voice;
        if(!voice.equals(GtalkWelnovioJPPlayer.WELNOVIO_JP3)){
            gtalkPlayer.getGtalk().setSpeaker(voice);
        }
    }
    
    public static Log log = LogFactory.getLog(GtalkWelnovioJPPlayer.class);
}

/*
 * Speaks or saves MultiTypeText through a Gtalk engine, handling texts typed "jp" and, when readUS
 * is set, "us". play and write prepare text the same way. "us" text is first turned into kana by
 * AlphaToKana and split by the plugin's tagger tools. Other text is either split for pronunciation
 * with its spaces protected, or passed whole. Each resulting piece is wrapped in the header and
 * footer tags from the Japanese voice settings view before it goes to Gtalk. The convertPronounce
 * flag picks the tagger mode for both paths.
 */
package org.fensafen.xucker.speech.multi;

import AllaNia.AllaNiaPlugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.rcp.speech.views.JapaneseVoiceSettingView;
import org.fensafen.xucker.speech.AlphaToKana;

import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;

public class GtalkPlayer implements MultiTypeTextPlayer{

	private boolean enabled = true;
	
	
	/**
	 * When set, available also accepts "us" texts; play and write convert "us" text to kana
	 * whatever this flag holds.
	 */
	private boolean readUS;
    public boolean isReadUS() {
        return readUS;
    }

    public void setReadUS(boolean readUS) {
        this.readUS = readUS;
    }
    private Gtalk gtalk = new Gtalk();
    private boolean convertPronounce;

    public Gtalk getGtalk() {
		return gtalk;
	}

    public void setGtalk(Gtalk gtalk) {
		this.gtalk = gtalk;
	}

    /**
     * Returns false whenever disabled; the type is compared case-sensitively, so a type "JP" is
     * rejected.
     */
    public boolean available(MultiTypeText text) {
        boolean ret = false;
        if(readUS){
            ret = (enabled && (text.getType().equals("jp") || text.getType().equals("us"))); 
        }else{
            ret = (enabled && text.getType().equals("jp")); 
        }
        log.trace(""+ret);
        return ret;
    }

    public void play(MultiTypeText text) {
        log.trace("play:"+text.getText());
        String[] texts = null;
        try {
            // Only the exact type "us" takes the kana route; any other type, including ones
            // available rejects, is treated as Japanese.
            if(text.getType().equals("us")){
                String kana = AlphaToKana.toKane(text.getText());
                log.trace("kana='"+kana+"'");
                // The tagger mode string picks the readings, "pronunciation" when convertPronounce
                // is set and "base" otherwise, and maxlength (55) goes along as the split's length
                // argument.
                if(convertPronounce){
                    texts = AllaNiaPlugin.getDefault().getStringTaggerTools().split(kana,maxlength,"pronunciation");
                }else{
                    texts = AllaNiaPlugin.getDefault().getStringTaggerTools().split(kana,maxlength,"base");
                }            
                log.trace("textlength:"+ texts.length);
                gtalk.play(toTaggedText(texts));
            }else{
                if(convertPronounce){
                    texts = convertJPPronounceText(text);
                }else{
                    texts = convertJPText(text);
                }            
                gtalk.play(toTaggedText(texts));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gtalk用のタグで囲む
     */
    private String[] toTaggedText(String[] text) {
        // Without the settings view the input array itself is returned untagged; otherwise each
        // piece becomes header + piece + footer, e.g. header "[h]", piece "あい", footer "[/h]"
        // gives "[h]あい[/h]".
        JapaneseVoiceSettingView japaneseSetting = JapaneseVoiceSettingView.getDefaultView();
        if(japaneseSetting != null){
            String[] returnText = new String[text.length];
            String header = japaneseSetting.getGtalkHeaderTag();
            String footer = japaneseSetting.getGtalkFooterTag();
            for (int i = 0; i < text.length; i++) {
                returnText[i] = header + text[i] + footer;
            }
            return returnText;
        }
        return text;
    }

    /**
     * 空白を保ったまま発音読みに変換する
     */
    private String[] convertJPPronounceText(MultiTypeText text) throws IOException {
        String[] texts = null;
        // Spaces are swapped for ESCAPE_SPACE so they survive the tagger's split, then restored in
        // each piece; the marker holds only letters and underscores, so replaceAll treats it as a
        // literal pattern.
        String newText = text.getText().replaceAll(" ", ESCAPE_SPACE);
        texts = AllaNiaPlugin.getDefault().getStringTaggerTools().split(newText,maxlength,"pronunciation");
        unescapeSpace(texts);
        return texts;
    }
    
    
    
    
    /**
     * 辞書読みに何も変換せず読み上げる
     */
    private String[] convertJPText(MultiTypeText text) {
        String[] texts = null;
        // Without pronunciation conversion the whole text is sent as a single piece, with no
        // length split.
        texts = new String[] { text.getText() };
        return texts;
    }

    private int maxlength =55;
    private String ESCAPE_SPACE = "__SSPPAACCEE__";

    /**
     * Rewrites the given array in place; every element must be non-null.
     */
    public void unescapeSpace(String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].replaceAll(ESCAPE_SPACE," ");
        }
    }

    @SuppressWarnings("unused")
    private int maxKana = 60;
    
    
	/**
	 * Mirrors play step for step but hands the tagged pieces to Gtalk.writeWav with the target
	 * file instead of playing them.
	 */
	public void write(MultiTypeText text, File file) {
        log.trace("write:"+text.getText());
        String[] texts = null;
        try {
            if(text.getType().equals("us")){
                String kana = AlphaToKana.toKane(text.getText());
                log.trace("kana='"+kana+"'");
                if(convertPronounce){
                    texts = AllaNiaPlugin.getDefault().getStringTaggerTools().split(kana,maxlength,"pronunciation");
                }else{
                    texts = AllaNiaPlugin.getDefault().getStringTaggerTools().split(kana,maxlength,"base");
                }            
                log.trace("textlength:"+ texts.length);
                gtalk.writeWav(toTaggedText(texts),file);
            }else{
                if(convertPronounce){
                    texts = convertJPPronounceText(text);
                }else{
                    texts = convertJPText(text);
                }            
                log.trace("textlength:"+ texts.length);
                gtalk.writeWav(toTaggedText(texts),file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the current Gtalk instance, so after setGtalk the new instance is the one
     * stopped or released.
     */
    public void cancel() {
        gtalk.cancel();
    }

    public void dispose() {
        gtalk.dispose();
    }
    public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean bool) {
		enabled = bool;
	}
	/**
	 * These four accessors forward to the Gtalk instance, so the values belong to it and change if
	 * setGtalk swaps it.
	 */
	public String getGtalkBaseDir() {
		return gtalk.getGtalkBaseDir();
	}
	public String getGtalkSettringPath() {
		return gtalk.getGtalkSettringPath();
	}
	public void setGtalkBaseDir(String arg0) {
		gtalk.setGtalkBaseDir(arg0);
	}
	public void setGtalkSettringPath(String arg0) {
		gtalk.setGtalkSettringPath(arg0);
	}
	public boolean isConvertPronounce() {
		return convertPronounce;
	}
	public void setConvertPronounce(boolean convertPronounce) {
		this.convertPronounce = convertPronounce;
	}
    public static Log log = LogFactory.getLog(GtalkPlayer.class);
}

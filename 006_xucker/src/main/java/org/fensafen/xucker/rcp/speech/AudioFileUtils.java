/*
 * Supplies the audio formats offered in save dialogs and maps a chosen dialog label back to a file
 * extension. Every public method rebuilds the format list through getAudioTypeFormats, which puts
 * the format named by the "export.type" preference first. The filter names and the extensions are
 * therefore both built from one list in the same order.
 */
package org.fensafen.xucker.rcp.speech;

import java.util.ArrayList;
import java.util.List;

import org.fensafen.xucker.rcp.audio.FileDialogLabelBuilder;
import org.fensafen.xucker.rcp.audio.format.AudioTypeFormat;
import org.fensafen.xucker.rcp.audio.format.OggAudioTypeFormat;
import org.fensafen.xucker.rcp.audio.format.WavAudioTypeFormat;

public class AudioFileUtils {
    /**
     *  Open FileDialog時のFilter用の拡張子一覧
     *
     */
    public static String[] createFileDialogExtension(){
        AudioTypeFormat [] audioFormats = getAudioTypeFormats();
        String [] fileDialogLabel = FileDialogLabelBuilder.createFilterExtensions(audioFormats, true, true);
        return fileDialogLabel;
    }
    /**
     * Reads SpeechPlugin's preference store, so the plugin must already be started. If no format's
     * name equals the preference, the order stays WAV then OGG; if OGG's name matched, it would
     * become OGG, WAV.
     */
    public static AudioTypeFormat [] getAudioTypeFormats(){
        AudioTypeFormat [] audioFormats = {new WavAudioTypeFormat(), new OggAudioTypeFormat()};
        String defaultType = SpeechPlugin.getDefault().getPreferenceStore().getString("export.type");
        
        List<AudioTypeFormat> tmpList = new ArrayList<AudioTypeFormat>();
		
		// default typeを先頭に
		for(int i = 0; i < audioFormats.length; i++){
			if(audioFormats[i].getName().equals(defaultType)){
				tmpList.add(audioFormats[i]);
				// Only the first match goes to the front; the second loop then skips every format
				// carrying that name, so none is listed twice.
				break;
			}
		}
		// default type以外を次に
		for(int i = 0; i < audioFormats.length; i++){
			if(!audioFormats[i].getName().equals(defaultType)){
				tmpList.add(audioFormats[i]);
			}
		}
		audioFormats = tmpList.toArray(new AudioTypeFormat[tmpList.size()]);
        return audioFormats;
    }
    public static String [] createFileDialogName(){
        AudioTypeFormat [] audioFormats = getAudioTypeFormats();
        String [] fileDialogLabel = FileDialogLabelBuilder.createFilterNames(audioFormats, true, true);
        return fileDialogLabel;
    }
    /**
     * Returns the first extension of the first format whose dialog label equals item. It returns
     * null when no label matches or that format has no extensions, because the break ends the
     * search at the first matching label either way.
     */
    public static String getExtensionByFileDialogName(String item){
        AudioTypeFormat [] audioFormats = getAudioTypeFormats();
        for(int i = 0; i < audioFormats.length; i++){
            String fldItem = audioFormats[i].getFileDialogLabel();
            if(fldItem.equals(item)){
                String [] ext =  audioFormats[i].getExtension();
                if(ext !=null && ext.length > 0){
                    return ext[0];
                }
                break;
            }
        }
        return null;
    }
}

/*
 * Picks an audio converter from the two file names' extensions. Only a WAV input paired with an
 * OGG output yields a VorbisToolsExecuter, set up with ValmelixPlugin's oggenc and oggdec paths.
 */
package org.fensafen.xucker.rcp.speech;

import java.io.File;

import valmelix.ValmelixPlugin;

import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.ogg.VorbisToolsExecuter;

public class AudioConverterBuilder {
	public static AudioConverter getConvert(File inputFile, File outputFile){
		AudioConverter ret = null;

		// The match ignores case, so "A.WAV" to "b.Ogg" qualifies; any other pair leaves ret null
		// and returns null.
		if(inputFile.getName().toLowerCase().endsWith(".wav") && outputFile.getName().toLowerCase().endsWith(".ogg")){
			File oggenc = ValmelixPlugin.getDefault().getOGGEncFile();
			File oggdec = ValmelixPlugin.getDefault().getOGGDecFile();
	        VorbisToolsExecuter executer = new VorbisToolsExecuter();
	        executer.setOggdecPath(oggdec.getAbsolutePath());
	        executer.setOggencPath(oggenc.getAbsolutePath());
	        ret = executer;
		}

		return ret;
	}
}

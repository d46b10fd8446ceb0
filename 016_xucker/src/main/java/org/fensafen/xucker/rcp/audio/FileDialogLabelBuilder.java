/*
 * Builds the parallel pattern and label arrays for a file dialog's filter list from a set of audio
 * formats. Each method gives one entry per format in order. Next comes an optional combined entry
 * when mixed is set, and then an optional match-everything entry when all is set. Calling both
 * methods with the same arguments therefore yields arrays whose indexes line up.
 */
package org.fensafen.xucker.rcp.audio;

import org.fensafen.xucker.rcp.audio.format.AudioTypeFormat;

public class FileDialogLabelBuilder {

	public static String[] createFilterExtensions(AudioTypeFormat[] audios, boolean mixed, boolean all){
		
		
				
		int len = audios.length;
		if(mixed)len++;
		if(all)len++;
		String[] ret = new String[len];
		
		int i = 0;
		String extsAll = "";
		for(;i<audios.length;i++){
			AudioTypeFormat format = audios[i];
			String exp = "";
			String[] exts = format.getExtension();
			
			for(int j=0;j<exts.length;j++){
				String ext = exts[j];
				String addExt = new StringBuffer("*.")
					.append(ext)
					.append(";")
					.toString();
				
				exp = new StringBuffer(exp).append(addExt).toString();
				extsAll = new StringBuffer(extsAll).append(addExt).toString();
			}
			// Drops the trailing ';', so extensions wav and wave give "*.wav;*.wave". A format
			// with no extensions makes substring throw StringIndexOutOfBoundsException.
			ret[i] = exp.substring(0, exp.length() - 1);
		}
		
		if(mixed){
			ret[i] = extsAll.substring(0, extsAll.length() - 1);
			i++;
		}
		if(all){
			ret[i] = "*.*";
			i++;
		}					
		return ret;
	}	
	
	public static String[] createFilterNames(AudioTypeFormat[] audios, boolean mixed, boolean all){
		
		int len = audios.length;		
		if(mixed)len++;
		if(all)len++;
		String[] ret = new String[len];
		
		int i = 0;
		String expLabel = "";
		
		for(;i<audios.length;i++){
			AudioTypeFormat format = audios[i];
			
			String[] exts = format.getExtension();	
			
			for(int j=0;j<exts.length;j++){
				String ext = exts[j];
				
				String addExt = new StringBuffer("*.")
				.append(ext)
				.append(" ")
				.toString();
				
				// expLabel collects every format's patterns separated by spaces and feeds only the
				// combined label; per-format names come from getFileDialogLabel.
				expLabel = new StringBuffer(expLabel).append(addExt).toString();
			}
			
			ret[i] = format.getFileDialogLabel();
		}		

		if(mixed){
			// With formats wav and ogg, this gives "All Supported Audio Files (*.wav *.ogg)".
			ret[i] = new StringBuffer("All Supported Audio Files (")
				.append(expLabel.substring(0, expLabel.length() - 1))
				.append(")")
				.toString();			
			i++;
		}
		if(all){
			ret[i] = "All Files";
			i++;
		}
			
		return ret;		
	}	
}

/*
 * Sorts each line of encoder output into one of three abstract printers: the bitrate
 * initialisation failure message goes to printError, progress lines go to printProgress, and
 * everything else goes to printLine. The error check runs first, so a line that matches both goes
 * to printError.
 */
package org.fensafen.xucker.rcp.audio.ogg;

import org.fensafen.xucker.rcp.audio.AudioConsole;

public abstract class AbstractOggAudioConsole implements AudioConsole{

	public void println(String line) {
		if(isError(line)){
			this.printError(line);
		}else if(isProgress(line)){
			this.printProgress(line);
		}else{
			this.printLine(line);
		}		
	}
	
	
	public abstract void printError(String line);
	public abstract void printProgress(String line);
	public abstract void printLine(String line);

	public void errorln(String line) {
		
	}
	

	public boolean isProgress(String line){
		if((line.indexOf("remaining]") != -1) 
			|| (line.indexOf("%]") != -1)
			|| (line.indexOf("Done encoding file")!= -1)
		){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isError(String line){
		if(line.indexOf("Mode initialisation failed: invalid parameters for bitrate") != -1){
			return true;
		}
		return false;
	}
	
}

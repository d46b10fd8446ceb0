/*
 * Converts between WAV and Ogg Vorbis by running the external oggenc or oggdec programs, whose
 * paths are set through the setters. convert encodes when the input extension is wav and decodes
 * otherwise. It builds the argument array from the two AudioSetting objects, echoes the command to
 * the console, and starts the process. It then reads standard error to its end, followed by
 * standard output, passes each line to the console, and returns once both streams close.
 */
package org.fensafen.xucker.rcp.audio.ogg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.rcp.audio.AudioConsole;
import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.audio.AudioUtils;
import org.fensafen.xucker.rcp.audio.EmptyAudioConsole;

public class VorbisToolsExecuter implements AudioConverter {

	private String oggencPath = "";
	public String getOggdecPath() {
		return oggdecPath;
	}

	public void setOggdecPath(String oggdecPath) {
		this.oggdecPath = oggdecPath;
	}

	private String oggdecPath = "";
	
	public String getOggencPath() {
		return oggencPath;
	}

	public void setOggencPath(String oggencPath) {
		this.oggencPath = oggencPath;
	}
	
    /**
     * Only the exact lowercase pairs wav to ogg and ogg to wav are accepted, because the
     * comparison is case-sensitive.
     */
    public boolean canConvert(String fromExt, String toExt) {
    	if(fromExt.equals("wav")  && toExt.equals("ogg")){
    		return true;
    	}else if(fromExt.equals("ogg") && toExt.equals("wav")){
    		return true;
    	}else{
        	return false;
    	}		
	}
    
	public String[] toDecodeArgs(File input, File output, AudioSetting outputSetting, AudioSetting inputSetting){
		List argList = new ArrayList();
		
		argList.add(this.getOggdecPath());
		
		String inputExt = AudioUtils.getExtension(input.getName());
		String outputExt = AudioUtils.getExtension(output.getName());
		// Only wav output is accepted here; any other extension throws a RuntimeException before a
		// process is started.
		if(!outputExt.equals("wav"))throw new RuntimeException("current support wav only");
		if(outputSetting != null){
			// Sample bit 16 adds -b 16, and 8 adds -b 8 with -s 0 for unsigned samples. Any other
			// value, or a null outputSetting, keeps oggdec's defaults, and inputSetting is never
			// consulted.
			if(outputSetting.getSamplebit() == 16){
				argList.add("-b");
				argList.add("16");
			}else if(outputSetting.getSamplebit() == 8){
				argList.add("-b");
				argList.add("8");
				
				argList.add("-s");
				argList.add("0");				
			}
		}
		argList.add(input.getAbsolutePath());
		
		argList.add("-o");
		argList.add(output.getAbsolutePath());
		
		return (String[])argList.toArray(new String[argList.size()]);		
	}
	
	public String[] toEncodeArgs(File input, File output, AudioSetting outputSetting, AudioSetting inputSetting){
		List argList = new ArrayList();
		
		argList.add(this.getOggencPath());
		
		String inputExt = AudioUtils.getExtension(input.getName());
		String outputExt = AudioUtils.getExtension(output.getName());
		if(!inputExt.equals("wav"))throw new RuntimeException("current support wav only");
		if(outputSetting != null){
			// Adds --resample when there is no input setting or the rates differ. For example,
			// input 48000 with output 44100 gives --resample 44100, while equal rates add nothing.
			if(inputSetting == null || (inputSetting.getSamplerate() != outputSetting.getSamplerate())){
				argList.add("--resample");//samplerate
				argList.add(new StringBuffer().append(outputSetting.getSamplerate()).toString());
			}
			
			// Bitrate wins over quality. Bitrate is in bits per second and -M takes thousands, so
			// 128000 becomes "128". Quality 50 becomes -q "5.0".
			if(outputSetting.getBitrate() > 0){
				argList.add("-M");
				argList.add(new StringBuffer().append(outputSetting.getBitrate()/1000).toString());
			}else if(outputSetting.getQuality() > 0){
				argList.add("-q");
				// Dividing as a double keeps the fraction, so quality 55 gives "5.5" and quality 5
				// gives "0.5".
				argList.add(new StringBuffer().append((double)outputSetting.getQuality()/10).toString());				
			}		
		}
		argList.add(input.getAbsolutePath());
		
		argList.add("-o");
		argList.add(output.getAbsolutePath());
		
		return (String[])argList.toArray(new String[argList.size()]);
	}    
	
	public static  Log log = LogFactory.getLog(VorbisToolsExecuter.class);
	
	/**
	 * Receives the echoed command line and every line the process prints.
	 */
	private AudioConsole audioConsole = new EmptyAudioConsole();
	
	public void convert(File input, File output, AudioSetting outputSetting, AudioSetting inputSetting) throws IOException {
		Runtime r = Runtime.getRuntime();
		
		String[] args = null;
		// Any input that is not wav, including an unknown type, takes the decode path, where a
		// non-wav output throws.
		if(AudioUtils.getExtension(input).equals("wav")){
			args = this.toEncodeArgs(input, output, outputSetting, inputSetting);
		}else{
			args = this.toDecodeArgs(input, output, outputSetting, inputSetting);
		}
		
		String atext = "";
		for(int i=0;i<args.length;i++){
			// The text is only for display: toArg quotes arguments that contain spaces, while exec
			// receives the unquoted array.
			atext = new StringBuffer(atext).append(this.toArg(args[i])).append(" ").toString();
		}
		this.audioConsole.println(atext);
		
		// The working directory is the folder holding oggenc even when decoding. If that path has
		// no parent, getParentFile is null and exec uses the current directory.
		File pathFile = new File(this.getOggencPath());
		
		Process proc = r.exec(args , null, pathFile.getParentFile());

	    readProcessOutput(proc);
	}
	
	private String toArg(String in){
		if(in.indexOf(" ") != -1){
			return new StringBuffer("\"").append(in).append("\"").toString();
		}else{
			return in;
		}
	}
	

    /**
     * Stderr is read to its end before stdout is read. Stderr lines go to errorln and stdout lines
     * go to println.
     */
    private void readProcessOutput(Process proc) throws IOException
    {
        InputStream in = null;
        BufferedReader r1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        String s;
        while((s = r1.readLine()) != null)  {
        	this.audioConsole.errorln(s);
        }
        r1.close();

        BufferedReader r2 = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        while((s = r2.readLine()) != null) {
        	this.audioConsole.println(s);
        }

        r2.close();
    }

	public String getName() {
		return "OggTools";
	}
}

/*
 * Runs an external media-info program on one file and turns its text output into Info sections.
 * parse creates the list and hands it to execute. execute starts the program with "-f" and the
 * file's absolute path and reads standard output line by line. Each header line opens a new
 * section, and each key/value line is added to the current section. A line starting with "using
 * MediaInfoLib" is kept as version text, which getMediaInfoInfomation returns after parse.
 */
package org.fensafen.xucker.rcp.mediainfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaInfo Parser.
 */
public class MediaInfoParser {

	private String mediaInfoPath = null;
	private String result;
	private String mediaInfoInfomation;

	/**
	 * create instance.
	 * 
	 * @param mediaInfoPath media info path.
	 */
	public MediaInfoParser(String mediaInfoPath) {
		this.mediaInfoPath = mediaInfoPath;
	}

	/**
	 * parse media info
	 * @param file target file.
	 * @return parse result.
	 * @throws IOException
	 */
	public Info[] parse(File file) throws IOException{
		List infoList = new ArrayList();
		execute(infoList, file);
		return (Info[]) infoList.toArray(new Info[infoList.size()]);
	}

	/**
	 * execute mediainfo and get result.
	 * <p/>
	 * 
	 * @param file file object.
	 * @throws IOException
	 */
	public void execute(List infoList, File file) throws IOException{
		StringBuffer buffer = new StringBuffer();
		String path = mediaInfoPath;

		Runtime runtime = Runtime.getRuntime();
		String[] commandArray = new String[]{
				path,
				"-f",
				file.getAbsolutePath()
		};

		try {
			Process proc = runtime.exec(commandArray);

			// 標準出力を読み取る
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			try {
			
			String line;
			Info info = null;
			
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				// The split is on the first colon only, so "Duration : 00:01:02" gives key
				// "Duration " and value " 00:01:02" before trimming.
				int headerLength = line.indexOf(":");
				
				// This is checked before the colon test, so the version line is never stored as a
				// pair or a section. The field changes only when such a line appears.
				if(line.startsWith("using MediaInfoLib")){
					mediaInfoInfomation = line;
					continue;
				}
				if(headerLength == -1){
					if(line.equals("")) continue;
					// A header starting with "Audio" becomes an AudioInfo, so its rate and channel
					// helpers apply. Any other header gets a plain DefaultInfo.
					if(line.startsWith("Audio")) info = new AudioInfo();
					else info = new DefaultInfo();
					
					info.setName(line);
					infoList.add(info);
				}else{
					// A pair that arrives before any header has no section to go to, so parsing
					// stops with an IOException.
					if(info == null){
						throw new IOException("info parse failed");
					}
					String key = line.substring(0, headerLength);
					String value = line.substring(headerLength + 1);
					key = this.chopEnd(key);
					value = this.chopStart(value);
					info.addValue(key, value);
				}
			}
			} finally {
				try {
					reader.close();
				} finally {
					proc.getErrorStream().close();
				}
			}
			result = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private String chopStart(String string) {
		for (;;) {
			
		    if (string.length() > 0 && Character.isWhitespace(string.charAt(0))) {
		    	string = string.substring(1);
		    	
		    	} else {
		      break;
		    }
		  }
		  return string;
	}
	
	private String chopEnd(String string) {
		for (;;) {
		    if (string.length() > 0 && Character.isWhitespace(string.charAt(string.length() - 1))) {
		    	string = string.substring(0, string.length() - 1);
		      } else {
			        break;
			      }
			    }
		  return string;
	}

	/**
	 * get mediainfo version string.
	 * @return mediainfo version string.
	 */
	public String getMediaInfoInfomation() {
	    return mediaInfoInfomation;
    }
	/**
	 * set mediainfo version string.
	 * 
	 * @param mediaInfoInfomation set mediainfo version string.
	 */
	public void setMediaInfoInfomation(String mediaInfoInfomation) {
	    this.mediaInfoInfomation = mediaInfoInfomation;
    }

}

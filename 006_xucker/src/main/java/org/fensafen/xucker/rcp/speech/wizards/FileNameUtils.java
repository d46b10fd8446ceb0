/*
 * Static helpers for turning text into file names. replaceNonFileName swaps characters that are
 * not allowed in file names and caps the length. avoidSameName renames duplicates by adding
 * numeric suffixes before the extension.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import java.io.IOException;
import java.util.HashMap;

public class FileNameUtils {
	public static char[] NON_FILENAME = new char[]{'\\','/',':','*','?','<','>','|'};

	public static String replaceNonFileName(String base,String replaceText,int maxlength){
		StringBuffer result=new StringBuffer();
		// Only the first maxlength characters of base are read, and each forbidden one becomes
		// replaceText, so the result can exceed maxlength when replaceText is longer than one
		// character; e.g. "a/b?c" with "_" and 4 gives "a_b_".
		for(int i=0;i<base.length()&& i < maxlength;i++) {
			if(isNonFileNameChar(base.charAt(i))) {
				result.append(replaceText);
			}else {
				result.append(base.charAt(i));
			}
		}
		return result.toString();
	}

	public static boolean isNonFileNameChar(char ch) {
		for(int i=0;i<NON_FILENAME.length;i++) {
			if(NON_FILENAME[i]==ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ファイル名とファイル名の衝突を避ける。
	 */
	public static String[] avoidSameName(String[] filenames,String[] otherNames) throws IOException {
		int max = 999999;
		String[] result=new String[filenames.length];

		// Map keys act as a set of taken names; names in otherNames and every name already
		// assigned in this call are reserved.
		HashMap map = new HashMap();
		if(otherNames != null) {
			for(int i=0;i < otherNames.length;i++) {
				map.put(otherNames[i],"");
			}
		}

		NEXT_FILENAME:
		for(int i=0;i < result.length;i++) {
			String newname = filenames[i];
			//拡張子の位置を探す
			int last = filenames[i].lastIndexOf(".");
			String head = null;
			String foot = null;
			if(last != -1) {
				head = filenames[i].substring(0,last);
				foot = filenames[i].substring(last);
			}else{
				head = filenames[i];
				foot = "";
			}

			// Tries the name itself first, then head_1 plus the extension, then head_2, and so on;
			// e.g. if "a.txt" is taken, the next tries are "a_1.txt" and "a_2.txt". If no free
			// name is found within the suffix limit, the IOException below is thrown.
			int suffix = 1;
			do {
				if(map.get(newname) == null){
					result[i] = newname;
					map.put(newname,"");
					continue NEXT_FILENAME;
				}
				newname = new StringBuffer(head).append("_").append(suffix).append(foot).toString();
				suffix++;
			}while(suffix <= max);
			throw new IOException("can't filename renamed");//これをキャッチしたらファイル名を変えなさい。
		}
		return result;
	}

}

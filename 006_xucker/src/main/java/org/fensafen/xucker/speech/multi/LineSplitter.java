/*
 * Splits a string into one MultiTypeText per line, all tagged with the same type id, which is "us"
 * unless another id is passed to the constructor.
 */
package org.fensafen.xucker.speech.multi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class LineSplitter implements MultiTypeTextSplitter{

	private String defaultID = "us";
	public LineSplitter() {
		super();
	}
	public LineSplitter(String id) {
		super();
		defaultID = id;
	}

	/**
	 * readLine breaks on \n, \r or \r\n and drops a trailing terminator, so "a\n\nb\n" gives three
	 * entries with an empty middle one, and "" gives an empty array.
	 */
	public MultiTypeText[] split(String text) {
		List multi = new ArrayList();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		try {
			String line;
			while((line = reader.readLine()) != null ){
				multi.add(new MultiTypeText(line,defaultID));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return (MultiTypeText[]) multi.toArray( new MultiTypeText[multi.size()] );
	}
}

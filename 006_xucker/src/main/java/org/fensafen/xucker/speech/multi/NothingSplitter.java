/*
 * Splitter that does no splitting: it returns the whole input as one segment typed "us".
 */
package org.fensafen.xucker.speech.multi;

public class NothingSplitter implements MultiTypeTextSplitter {


	public MultiTypeText[] split(String text) {
		return new MultiTypeText[] { new MultiTypeText(text,"us") };
	}


}

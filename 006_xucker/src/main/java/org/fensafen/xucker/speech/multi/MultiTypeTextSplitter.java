/*
 * Contract for breaking one text string into an array of typed text segments.
 */
package org.fensafen.xucker.speech.multi;

public interface MultiTypeTextSplitter {

	public MultiTypeText[] split(String text);


}

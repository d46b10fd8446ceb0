/*
 * Single-method contract that maps one input string to a converted output string.
 */
package org.fensafen.xucker.speech.multi;

public interface PronounceConverter {

	public String convert(String text);

}

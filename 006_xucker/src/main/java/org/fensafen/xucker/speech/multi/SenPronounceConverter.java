/*
 * Converts written text into its pronunciation through the AllaNia plugin's string tagger, and
 * returns null when that lookup throws an IOException.
 */
package org.fensafen.xucker.speech.multi;

import AllaNia.AllaNiaPlugin;

import java.io.IOException;

public class SenPronounceConverter implements PronounceConverter {

	public String convert(String hyoki) {
		try {
			return AllaNiaPlugin.getDefault().getStringTaggerTools().getPronunciation(hyoki);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

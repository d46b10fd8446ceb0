package org.fensafen.xucker.commons.util;

import java.util.regex.Pattern;

/**
 * TEMP copy (owned by helper linkcheck): a pattern with "*" (any run) and "?" (one character)
 * matched against a whole string, case ignored.
 */
public class WildCard {
	private Pattern pattern;

	public WildCard(String wildCard) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < wildCard.length(); i++) {
			char c = wildCard.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	public boolean match(String text) {
		return pattern.matcher(text).matches();
	}
}

package org.fensafen.xucker.commons.util;

/**
 * A pattern with the wildcards * (any run of characters) and ? (any one character), matched
 * against a whole string.
 */
public class WildCard {
	private final String pattern;

	public WildCard(String pattern) {
		this.pattern = pattern;
	}

	public boolean match(String text) {
		return match(0, text, 0);
	}

	private boolean match(int p, String text, int t) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int i = t; i <= text.length(); i++) {
					if (match(p + 1, text, i)) {
						return true;
					}
				}
				return false;
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t))) {
				return false;
			}
			p++;
			t++;
		}
		return t == text.length();
	}
}

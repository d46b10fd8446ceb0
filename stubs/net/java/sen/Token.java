package net.java.sen;

/**
 * Stand-in for Sen's morpheme (see StringTagger): surface form, reading and pronunciation.
 */
public class Token {
	private final String surface;
	private final String reading;
	private final String pronunciation;

	Token(String surface, String reading, String pronunciation) {
		this.surface = surface;
		this.reading = reading;
		this.pronunciation = pronunciation;
	}

	public String getReading() {
		return reading;
	}

	public String getPronunciation() {
		return pronunciation;
	}

	public String toString() {
		return surface;
	}
}

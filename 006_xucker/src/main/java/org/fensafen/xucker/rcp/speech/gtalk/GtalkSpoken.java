package org.fensafen.xucker.rcp.speech.gtalk;

/**
 * One phoneme report that Gtalk prints while it saves speech, such as
 * "rep Speak.pho = a[120] i[80]": the line as reported.
 */
public class GtalkSpoken {
	private final String line;

	public GtalkSpoken(String line) {
		this.line = line;
	}

	public String toString() {
		return line;
	}
}

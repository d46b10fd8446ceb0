package org.fensafen.xucker.speech.multi;

/**
 * One piece of text and its type: "us" (English) or "jp" (Japanese), which picks the player.
 */
public class MultiTypeText {
	private String text;
	private String type;

	public MultiTypeText(String text, String type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}
}

/*
 * A mutable bean with a no-argument constructor and setters, so a reader can fill one subtitle
 * field by field. toString prints start, end and text, for example 1000-2500:Hello.
 */
package org.fensafen.xucker.subtitle;

/**
 * One subtitle: its start and end time in milliseconds and its text.
 */
public class StandardSubObject {
	private long startTime;
	private long endTime;
	/**
	 * Starts empty rather than null, so a new object prints as 0-0: and not 0-0:null.
	 */
	private String text = "";

	public StandardSubObject() {
	}

	public StandardSubObject(long startTime, long endTime, String text) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.text = text;
	}

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String toString() {
		return startTime + "-" + endTime + ":" + text;
	}
}

package org.fensafen.xucker.subplayer;

/**
 * A marked subtitle of the project, known by its start and end time in milliseconds.
 */
public class Mark {
	private long startTime;
	private long endTime;

	public Mark() {
	}

	public Mark(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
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
}

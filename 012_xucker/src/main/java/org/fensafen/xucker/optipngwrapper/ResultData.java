package org.fensafen.xucker.optipngwrapper;

/**
 * Outcome of optimizing one file: its name, folder and the sizes before and after.
 */
public class ResultData {
	private String file;
	private String directory;
	private long before;
	private long after;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setSize(long before, long after) {
		this.before = before;
		this.after = after;
	}

	/**
	 * Decrease in percent of the size before, e.g. 1000 to 750 bytes gives 25.
	 */
	public int getPercent() {
		return before == 0 ? 0 : (int) ((before - after) * 100 / before);
	}

	/**
	 * Bytes saved.
	 */
	public long getBytes() {
		return before - after;
	}
}

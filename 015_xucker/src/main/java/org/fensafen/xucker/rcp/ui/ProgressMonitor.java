package org.fensafen.xucker.rcp.ui;

/**
 * Progress of a long task, told in units of work, that the task polls for cancellation.
 */
public interface ProgressMonitor {
	public void worked(int work);

	public boolean isCanceled();
}

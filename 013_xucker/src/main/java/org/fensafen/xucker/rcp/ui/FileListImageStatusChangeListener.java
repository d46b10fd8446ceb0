package org.fensafen.xucker.rcp.ui;

/**
 * Told when a FileListImage switches between its image and its file table.
 */
public interface FileListImageStatusChangeListener {
	public void imageMode();

	public void fileMode();
}

package org.fensafen.xucker.rcp.ui;

/**
 * Told when a path is added to or removed from a file list or a file chooser. The one listener
 * type for both the rcp.ui and the commons.swt.ui widgets.
 */
public interface FileStatusChangeListener {
	public void addList(FileStatusChangeEvent event);

	public void removeList(FileStatusChangeEvent event);
}

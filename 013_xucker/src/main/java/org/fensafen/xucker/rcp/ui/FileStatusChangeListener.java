package org.fensafen.xucker.rcp.ui;

/**
 * TEMP copy (owned by helper linkcheck): told when a file is added to or removed from a widget.
 */
public interface FileStatusChangeListener {
	public void addList(FileStatusChangeEvent event);
	public void removeList(FileStatusChangeEvent event);
}

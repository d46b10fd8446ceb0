package org.fensafen.xucker.rcp.audio.format;

/**
 * One audio file type: its name (the "export.type" preference value), its extensions and the label
 * that a file dialog shows for it.
 */
public interface AudioTypeFormat {
	public String getName();
	public String[] getExtension();
	public String getFileDialogLabel();
}

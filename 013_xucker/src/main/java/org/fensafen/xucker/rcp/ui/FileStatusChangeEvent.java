package org.fensafen.xucker.rcp.ui;

import java.util.EventObject;

import org.eclipse.swt.widgets.Widget;

/**
 * A path added to or removed from a file list; widget and item are the control it happened in.
 */
public class FileStatusChangeEvent extends EventObject {
	public Widget widget;
	public Widget item;
	public String path;

	public FileStatusChangeEvent(Object source, String path) {
		super(source);
		this.path = path;
	}
}

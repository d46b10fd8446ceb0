package org.fensafen.xucker.rcp.ui;

import java.util.EventObject;

import org.eclipse.swt.widgets.Widget;

/**
 * TEMP copy (owned by helper linkcheck): the path added or removed, and the widget it concerns.
 */
public class FileStatusChangeEvent extends EventObject {
	public Widget widget;
	public Widget item;
	private String path;

	public FileStatusChangeEvent(Object source, String path) {
		super(source);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}

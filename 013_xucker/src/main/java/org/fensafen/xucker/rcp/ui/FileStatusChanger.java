package org.fensafen.xucker.rcp.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Widget;

/**
 * TEMP copy (owned by helper linkcheck): keeps the listeners, fires add and remove events, and
 * hands dropped files and folders to addFilePath / addDirectoryPath.
 */
public class FileStatusChanger {
	private List listeners = new ArrayList();

	private DropTargetListener monitor = new DropTargetAdapter() {
		public void drop(DropTargetEvent event) {
			if (event.data instanceof String[]) {
				String[] paths = (String[]) event.data;
				for (int i = 0; i < paths.length; i++) {
					if (new File(paths[i]).isDirectory()) {
						addDirectoryPath(paths[i]);
					} else {
						addFilePath(paths[i]);
					}
				}
			}
		}
	};

	public DropTargetListener getMonitor() {
		return monitor;
	}

	protected void addFilePath(String path) {
	}

	protected void addDirectoryPath(String path) {
	}

	public synchronized void addFileListChangeListener(FileStatusChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeFileListChangeListener(FileStatusChangeListener listener) {
		listeners.remove(listener);
	}

	private synchronized FileStatusChangeListener[] listeners() {
		return (FileStatusChangeListener[]) listeners.toArray(new FileStatusChangeListener[listeners.size()]);
	}

	public void fireAddFile(Widget widget, String path) {
		FileStatusChangeEvent event = new FileStatusChangeEvent(widget, path);
		event.widget = widget;
		FileStatusChangeListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].addList(event);
		}
	}

	public void fireRemoveFile(Widget widget, String path) {
		FileStatusChangeEvent event = new FileStatusChangeEvent(widget, path);
		event.widget = widget;
		FileStatusChangeListener[] l = listeners();
		for (int i = 0; i < l.length; i++) {
			l[i].removeList(event);
		}
	}
}

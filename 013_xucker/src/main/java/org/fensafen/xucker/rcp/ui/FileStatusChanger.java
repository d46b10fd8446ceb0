package org.fensafen.xucker.rcp.ui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Keeps the FileStatusChangeListeners of a file list or chooser and tells them of added and
 * removed paths. Dropped paths go to addFilePath / addDirectoryPath, which subclasses override
 * (or addFile / addDirectory, which those call).
 */
public class FileStatusChanger {
	private List listeners = new Vector();

	/**
	 * Made with the object, so drops reach subclass overrides through it. The drop data must be a
	 * String array, as SWT's FileTransfer supplies.
	 */
	private DropTargetListener monitor = new DropMonitor(this);

	public DropTargetListener getMonitor() {
		return monitor;
	}

	public synchronized void addFileListChangeListener(FileStatusChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeFileListChangeListener(FileStatusChangeListener listener) {
		listeners.remove(listener);
	}

	public void addDragAndDropFile(String path) {
		// A path that doesn't exist isn't a folder, so it goes to addFilePath.
		if (new File(path).isDirectory()) {
			addDirectoryPath(path);
		} else {
			addFilePath(path);
		}
	}

	protected void addFilePath(String path) {
		addFile(path);
	}

	protected void addDirectoryPath(String path) {
		addDirectory(path);
	}

	public void addFile(String path) {
	}

	public void addDirectory(String path) {
	}

	public void fireAddFile(String path) {
		fireAddFile(null, path);
	}

	public void fireRemoveFile(String path) {
		fireRemoveFile(null, path);
	}

	public void fireAddFile(Widget widget, String path) {
		FileStatusChangeListener[] list = copyListeners();
		for (int i = 0; i < list.length; i++) {
			// Each listener gets its own event, so one listener changing its fields can't affect
			// the next.
			list[i].addList(createEvent(widget, path));
		}
	}

	public void fireRemoveFile(Widget widget, String path) {
		FileStatusChangeListener[] list = copyListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].removeList(createEvent(widget, path));
		}
	}

	/**
	 * The snapshot is taken under the lock, and callbacks then run outside it. A listener may add
	 * or remove listeners during a callback without disturbing the loop.
	 */
	private synchronized FileStatusChangeListener[] copyListeners() {
		return (FileStatusChangeListener[]) listeners.toArray(new FileStatusChangeListener[listeners.size()]);
	}

	private FileStatusChangeEvent createEvent(Widget widget, String path) {
		FileStatusChangeEvent event = new FileStatusChangeEvent(this, path);
		event.widget = widget;
		// Both widget and item are set to the same control, which may be null from the
		// one-argument fire methods.
		event.item = widget;
		return event;
	}

	public static class DropMonitor extends CopyDropTargetAdapter {
		final FileStatusChanger owner;

		public DropMonitor(FileStatusChanger owner) {
			this.owner = owner;
		}

		public void drop(DropTargetEvent event) {
			String[] files = (String[]) event.data;
			for (int i = 0; i < files.length; i++) {
				owner.addDragAndDropFile(files[i]);
			}
		}
	}
}

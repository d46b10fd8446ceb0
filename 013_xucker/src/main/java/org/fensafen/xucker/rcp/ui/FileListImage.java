/*
 * Shows either a placeholder image or a file table in the same area, using a StackLayout to put
 * one of them on top. The image shows first; dropping files on it adds them to the table and
 * switches to the table, and a removal that empties the table switches back to the image. Each
 * switch is reported to the registered FileListImageStatusChangeListeners.
 */
package org.fensafen.xucker.rcp.ui;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FileListImage extends Canvas implements FileStatusChangeListener {
	
	/**
	 * Guarded by this object's monitor in add, remove and both fire methods.
	 */
	private List eventListener = new Vector();
	private DropTargetListener monitor = new DropMonitor(this);
	ImageCanvas imageCanvas ;
	FileListTable fileListTable;
	StackLayout layout = new StackLayout();
	
	
	public synchronized void removeFileListImageStatusChangeListener(FileListImageStatusChangeListener listener) {
		eventListener.remove(listener);
	}

	public synchronized void addFileListImageStatusListener(FileListImageStatusChangeListener listener){
		eventListener.add(listener);
	}
	
	public void fireImageMode() {
		// The snapshot is taken under the same lock as add and remove; listeners run while the
		// lock is still held.
		synchronized(this){
			//copy the registered listeners into an array
			FileListImageStatusChangeListener listener[] = (FileListImageStatusChangeListener[]) eventListener.toArray(new FileListImageStatusChangeListener[eventListener.size()]);
			//Iterate all listener
			for(int i=0;i<listener.length;i++){
				listener[i].imageMode();
			}
		
		}
	}
	public void fireFileMode() {
		synchronized(this){
			//copy the registered listeners into an array
			FileListImageStatusChangeListener listener[] = (FileListImageStatusChangeListener[]) eventListener.toArray(new FileListImageStatusChangeListener[eventListener.size()]);
			//Iterate all listener
			for(int i=0;i<listener.length;i++){
				listener[i].fileMode();
			}
		
		}
	}
	
	public FileListTable getFileListTable(){
		return this.fileListTable;
	}
	public void setFileListTable(FileListTable fileListTable){
		this.fileListTable =  fileListTable;
	}
	public ImageCanvas getImageCanvas(){
		return this.imageCanvas;
	}
	public void setImageCanvas(ImageCanvas imageCanvas){
		this.imageCanvas =  imageCanvas;
	}
	
	public FileListImage(Composite parent,int style){
		
		super(parent,style);
		
		this.setLayout(layout);
			
		this.fileListTable = new FileListTable(this,SWT.NONE);
		// The canvas listens to the table so that a removal can switch back to the image when the
		// table empties.
		this.fileListTable.addFileListChangeListener(this);
		this.imageCanvas = new ImageCanvas(this);
		// Runs while the listener list is still empty, so this first switch notifies nobody.
		imageMode();
		
		////////////Drag and Drop/////////////////////////////////////////////////////////
		Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		int operations = DND.DROP_COPY;
		
		// Only the image canvas gets a drop target here; the table sets up its own drop target.
		DropTarget dimage = new DropTarget(imageCanvas,  operations);
		dimage.setTransfer(types);
		dimage.addDropListener(new DropMonitor(this));
		
	}
	
	public static class DropMonitor extends CopyDropTargetAdapter{
		final FileListImage fileListImage;
		public DropMonitor(FileListImage fileListImage){
			this.fileListImage = fileListImage;
		}

		/**
		 * event.data holds the dropped paths as a String array from FileTransfer; after all are
		 * passed on, checkMode shows the table if it now holds any row.
		 */
		public void drop(DropTargetEvent event) {
			String[] file = (String[])event.data;
			for(int i=0;i<file.length;i++){
				fileListImage.fileListTable.addDragAndDropFile(file[i]);
			}
			this.fileListImage.checkMode();
		}

	}
	
	public void setImage(Image img){
		this.imageCanvas.setImage(img);
	}
	/**
	 * Table shown when it has at least one row, image when it has none.
	 */
	public void checkMode(){
		if(this.fileListTable.getFileCount()>0){
			this.fileMode();
		}else{
			this.imageMode();
		}
	}
	public void imageMode(){
		this.layout.topControl = imageCanvas;
		// StackLayout only changes what is visible after layout() runs.
		layout();
		this.fireImageMode();
	}
	public void fileMode(){
		this.layout.topControl = fileListTable.getTable();
		layout();
		this.fireFileMode();
	}

	public void removeList(FileStatusChangeEvent event) {
		this.checkMode();		
	}

	/**
	 * Adding needs no switch here; drops on the image call checkMode themselves.
	 */
	public void addList(FileStatusChangeEvent event) {
		
		
	}

}

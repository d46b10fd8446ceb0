/*
 * Wraps an SWT Table that lists chosen files and folders, each row holding one path with a file or
 * folder icon. It is not a control itself; it extends FileStatusChanger, and the add and delete
 * methods here fire an add or remove event with the table as source. Rows come from a right-click
 * menu with file and folder dialogs, a drop target, or a semicolon-separated path string, and
 * leave through the menu, the Delete key, or delete-all. The extension list, when set, both
 * filters the open dialog and decides which file paths are kept.
 */
package org.fensafen.xucker.rcp.ui;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class FileListTable extends FileStatusChanger  implements  KeyListener,MouseListener,SelectionListener{

	private Menu menu1;
	private MenuItem addfile;
	private MenuItem addfolder;
	private MenuItem separatemenu3;
	private MenuItem deletefile;
	private MenuItem deleteAll;
	
	private Table table;
	private Image fileIcon;
	private Image folderIcon;
	private String[] fileExtension;

	/**
	 * Forwards to the wrapped table, since this class is not a Control.
	 */
	public void setLayoutData(Object layoutData) {
		table.setLayoutData(layoutData);
	}
	
    public FileListTable(Composite parent,int style){
    	// Both icons are loaded on the calling thread's display, so the table must be built on the
    	// UI thread; they are disposed together with the table.
    	fileIcon =  loadIcon("org/fensafen/xucker/commons/resource/file.png");
    	folderIcon =  loadIcon("org/fensafen/xucker/commons/resource/folder.png");
    	
    	table = new Table(parent,style);
    	table.addDisposeListener(new DisposeListener() {
    		public void widgetDisposed(DisposeEvent e) {
    			fileIcon.dispose();
    			folderIcon.dispose();
    		}
    	});
        
		table.addMouseListener(this);
		table.addKeyListener(this);
		
    	menu1 = new Menu (table);
    	table.setMenu(menu1);
    	
		this.addfile = new MenuItem(menu1,SWT.PUSH);
		addfile.setText(org.fensafen.xucker.commons.util.Messages.getString("FileListTable.addfile"));
		addfile.addSelectionListener(this);
		
		this.addfolder = new MenuItem(menu1,SWT.PUSH);
		addfolder.setText(org.fensafen.xucker.commons.util.Messages.getString("FileListTable.adddir"));
		addfolder.addSelectionListener(this);
		
		separatemenu3 = new MenuItem(menu1,SWT.SEPARATOR);
		
		deletefile = new MenuItem(menu1,SWT.PUSH);
		deletefile.setText(org.fensafen.xucker.commons.util.Messages.getString("FileListTable.delete_selection"));
		deletefile.addSelectionListener(this);
		
		MenuItem seprate2 = new MenuItem(menu1,SWT.SEPARATOR);
		seprate2.setText("");
		
		deleteAll = new MenuItem(menu1,SWT.PUSH);
		deleteAll.setText(org.fensafen.xucker.commons.util.Messages.getString("FileListTable.deleteall"));
		deleteAll.addSelectionListener(this);
		
    	Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		int operations = DND.DROP_COPY;
		DropTarget dlist = new DropTarget(table,  operations);
		dlist.setTransfer(types);
		dlist.addDropListener(new DropMonitor(this));
    }
    
    /**
     * Reads a classpath image and closes the stream whether or not the Image constructor succeeds;
     * a close failure is ignored.
     */
    private static Image loadIcon(String resource) {
    	InputStream in = FileListTable.class.getClassLoader().getResourceAsStream(resource);
    	try {
    		return new Image(Display.getCurrent(), in);
    	} finally {
    		if (in != null) {
    			try { in.close(); } catch (IOException e) { }
    		}
    	}
    }
    
    /**
     * Separate checks compare the event source with each menu item; only one can match a given
     * event.
     */
    public void widgetSelected(SelectionEvent event) {
		Object obj = event.getSource();
		if (obj == this.menu1) {
			do_menu1();
		}
		if (obj == this.addfile) {
			execAddFile();
		}
		if (obj == this.addfolder) {
			execAddFolder();
		}
		if (obj == this.deletefile) {
			execDeleteFile();
		}
		if (obj == deleteAll) {
			execDeleteAll();
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}
    
	public void do_menu1() {
		System.out.println("menu1");
	}

	/**
	 * fileExtension holds bare extensions, so each gets a wildcard prefix for the dialog, e.g. pdf
	 * becomes *.pdf; the chosen path still goes through addFilePath and its suffix check.
	 */
	public void execAddFile() {
		FileDialog dialog = new FileDialog(table.getShell(),SWT.OPEN);
		if(this.fileExtension!=null){
			String[] ext = new String[this.fileExtension.length];
			for(int i = 0;i<ext.length;i++){
				ext[i]="*."+this.fileExtension[i];
			}
			dialog.setFilterExtensions(ext);
		}
		
		String res = dialog.open();
		if (res != null) {
			this.addFilePath(res);
		}
	}

	public void execAddFolder() {
		// A cancelled dialog returns null and adds nothing.
		DirectoryDialog dialog = new DirectoryDialog(table.getShell(),SWT.OPEN);
		String res = dialog.open();
		if (res != null) {
			this.addDirectoryPath(res);
		}
	}
	
	/**
	 * getSelectionIndex gives -1 with no selection; the row is removed before the event is fired,
	 * so a listener counting rows, such as FileListImage.checkMode, sees the new count.
	 */
	public void execDeleteFile() {
		int index = table.getSelectionIndex();
		if (index != -1) {
			String path = table.getItem(index).getText();
			table.remove(index);
			this.fireRemoveFile(table,path);
		}
	}

	/**
	 * Walks from the last row down so each remove leaves the lower indexes valid; one remove event
	 * fires per row, and the last one sees an empty table.
	 */
	public void execDeleteAll() {
		int count = table.getItemCount();
		for (int i = count - 1; i >= 0; i--) {
			String path = table.getItem(i).getText();
			table.remove(i);
			this.fireRemoveFile(table,path);			
		}
	}

	public Table getTable() {
		return table;
	}


	public void setTable(Table fileList) {
		this.table = fileList;
	}
    /**
     * Splits on semicolons, the format getFileListText produces; null or empty input adds nothing.
     */
    public void setFileListText(String files){
    	if(files!=null&&files.length()>0){
    		String[] path = files.split(";");
    		for(int i=0;i<path.length;i++){
    			this.addDragAndDropFile(path[i]);
    		}
    	}
    }
    public String[] getFiles(){
    	String[] path =  new String[this.table.getItemCount()];
    	for(int i=0;i<path.length;i++){
    		path[i]=this.table.getItem(i).getText();
    	}
    	return path;
    }

	public int getFileCount() {
		return this.table.getItemCount();
	}
    /**
     * Joins paths with semicolons, e.g. rows a and b give a;b; an empty table gives an empty
     * string.
     */
    public String getFileListText(){
    	String[] files = this.getFiles();
    	String text = "";
    	for(int i=0;i<files.length;i++){
    		text = text+files[i];
    		if(i!=(files.length-1)){
    			text = text+";";
    		}
    	}
    	return text;
    }
    
    /**
     * With no extension list every file is added; with one, a path with no matching suffix adds no
     * row and fires nothing.
     */
    protected void addFilePath(String filePath) {
    	if(fileExtension!=null){
    		
    		for(int i=0;i<fileExtension.length;i++){
	    		// The path is lowercased before matching, so entries must be lowercase to match.
	    		// The first matching entry adds one row. fireAddFile is reached only when a row
	    		// was added.
	    		if(filePath.toLowerCase().endsWith(fileExtension[i])){
	    			TableItem item = new TableItem(table,SWT.NONE);
	    			item.setText(filePath);
	    			item.setImage(this.fileIcon);
	    			this.fireAddFile(table,filePath);
	    			break;
	    		}
	    	}
    	}else{
    		TableItem item = new TableItem(table,SWT.NONE);
			item.setText(filePath);  			
			item.setImage(this.fileIcon);
			this.fireAddFile(table,filePath);
    	}
    }
    /**
     * Folders skip the extension check and get the folder icon.
     */
    protected void addDirectoryPath(String filePath) {
    	TableItem item = new TableItem(table,SWT.NONE);
		item.setText(filePath);  
		item.setImage(this.folderIcon);
    	this.fireAddFile(table,filePath);
    }
    
    
	public void mouseDoubleClick(MouseEvent event) {

	}

	public void mouseDown(MouseEvent event) {
		 	// A left click on empty space clears the selection, so a later Delete key or menu
		 	// delete acts on nothing.
		 	if(event.button==1){
				TableItem item = table.getItem(new Point(event.x, event.y));
				if(item==null){
					table.setSelection(-1);
				}
			}
		// On a right mouse press, delete-selection is enabled only when a row is selected.
		if (event.button == 3) {			
			if (table.getSelectionIndex() != -1) {
				deletefile.setEnabled(true);
			} else {
				this.deletefile.setEnabled(false);
			}
		}
	}

	public void mouseUp(MouseEvent event) { 
		}

	public void keyPressed(KeyEvent event) { 

	}

	public void keyReleased(KeyEvent event) { 
		// The Delete key removes the selected row, the same as the menu item.
		if (event.keyCode == SWT.DEL) {
			execDeleteFile();
		}
	}

	public String[] getFileExtension() {
		return fileExtension;
	}

	/**
	 * Used as bare suffixes: the dialog puts *. in front of each, and addFilePath compares them
	 * with the path's end.
	 */
	public void setFileExtension(String[] extension) {
		this.fileExtension = extension;
	}
}

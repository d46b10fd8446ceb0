/*
 * Builds a one-line path picker: a label, a read-only text field, a browse button and, when asked,
 * a reset button, laid out in one grid row. The browse button opens a file-open, file-save or
 * directory dialog chosen by the type given at construction, and a drop onto the button or field
 * is handed to the shared FileStatusChanger's monitor. A path taken from a dialog or from addFile
 * or addDirectory goes through inSetText, which writes the field and fires an add event to the
 * registered FileStatusChangeListeners; reset and removePath fire a remove event. setFile and
 * setFilePath change the field without firing anything.
 */
package org.fensafen.xucker.rcp.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.util.WildCard;

public class FileDirChoicer extends Composite implements SelectionListener {

    /**
     * Values for the type argument: FILE opens a file-open dialog, DIR a directory dialog, SAVE a
     * save dialog.
     */
    public static final int FILE = 0;
    public static final int DIR = 1;
    public static final int SAVE = 2;
    Layout gridLayout;
    GridData labelLayoutData;
    GridData textLayoutData;
    GridData buttonLayoutData;
    private Button button;
    private Label label;
    private Text text;
    private int type;
    /**
     * Patterns passed unchanged to the file dialogs and also matched as WildCard patterns in
     * isAllowFile; null means no filtering.
     */
    private String[] filterExtensions;
    private String[] filterNames;
    // routes dropped paths into this chooser
    FileStatusChanger fileListChanger = new FileStatusChanger() {
        // Forwards a file path from the changer to addFile, which applies the type and filter
        // checks.
        protected void addFilePath(String path) {
            addFile(path);
        }

        // Forwards a folder path from the changer to addDirectory, which applies the type check.
        protected void addDirectoryPath(String path) {
            addDirectory(path);
        }
    };
    private Button resetButton;
    private GridData resetButtonLayoutData;
    	

	public GridData getButtonLayoutData() {
		return buttonLayoutData;
	}
	public void setButtonLayoutData(GridData buttonData) {
		this.buttonLayoutData = buttonData;
		
	}
	/**
	 * Null when the chooser was built with empty or null label text, since the layout data is only
	 * created for a non-empty label.
	 */
	public GridData getLabelLayoutData() {
		return labelLayoutData;
	}
	public void setLabelLayoutData(GridData labelestData) {
		this.labelLayoutData = labelestData;
	}
	public GridData getResetButtonLayoutData() {
		return resetButtonLayoutData;
	}
	public void setResetButtonLayoutData(GridData resetButtonData) {
		this.resetButtonLayoutData = resetButtonData;
	}
	public GridData getTextLayoutData() {
		return textLayoutData;
	}
	public void setTextLayoutData(GridData textLayoutData) {
		this.textLayoutData = textLayoutData;
	}
	/**
	 * Changes the width hint of the text field's layout data; SWT applies it on the next layout of
	 * this composite.
	 */
	public void setPathWidth(int i) {
    	this.textLayoutData.widthHint=i;
	}
	
	public Text getTextComposite(){
		return text;
	}
	/**
	 * Disabling a Composite does not gray its children on every platform, so each child is
	 * switched explicitly; resetButton exists only when the reset flag was true.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
		if(this.resetButton!=null){
			resetButton.setEnabled(enabled);
		}
	
	}
	public void removeFileListChangeListener(FileStatusChangeListener listener){
		
		fileListChanger.removeFileListChangeListener(listener);
	}
	
	public void addFileListChangeListener(FileStatusChangeListener listener){
		fileListChanger.addFileListChangeListener(listener);
	}
	
    /**
     * Builds a chooser without the reset button.
     */
    public FileDirChoicer(Composite parent, int style, int type, String labelText) {
    	this(parent,style,type,labelText,false);
    }
    
    /**
     * Ignored unless the chooser is in FILE mode and isAllowFile accepts the path; an accepted
     * path replaces the current one and fires an add event.
     */
    public void addFile(String path){
    	if(type==FILE && this.isAllowFile(path)){
    		this.inSetText(path);
    	}
    }
    /**
     * Ignored unless the chooser is in DIR mode, so neither this nor addFile accepts a path in
     * SAVE mode.
     */
    public void addDirectory(String path){
    	if(type==DIR){
    		this.inSetText(path);
    	}
    }
    
    public void setBrowseButtonText(String buttonText){
    	this.button.setText(buttonText);
    }
    
    public String getBrowseButtonText(){
    	return button.getText();
    }
    public FileDirChoicer(Composite parent, int swtstyle, int type, String labelText,boolean reset) {
        super(parent, swtstyle);
        this.type = type;
        // The reset button adds a fourth column, so the grid has 4 columns with it and 3 without.
        if(reset){
        	this.setLayout(new GridLayout(4,false));
        	
        }else{
        	this.setLayout(new GridLayout(3, false));
        }
        
        // The label is created even without text so the text field and buttons keep their columns.
        label = new Label(this, SWT.NONE);
        if (labelText != null&&!labelText.equals("")) {
            label.setText(labelText);
            labelLayoutData = new GridData();
            labelLayoutData.widthHint = 50;
            label.setLayoutData(labelLayoutData);
        }

        // Read-only: the path changes only through the dialogs, the add methods and the setters.
        text = new Text(this, SWT.READ_ONLY);
        textLayoutData = new GridData(GridData.FILL_BOTH);
        textLayoutData.widthHint = 140;
        
        text.setLayoutData(textLayoutData);
        text.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        button = new Button(this, SWT.NONE);
        button.setText(Messages.getString("browse"));
        buttonLayoutData = new GridData();
        buttonLayoutData.widthHint=50;
        button.setLayoutData(buttonLayoutData);
        // The chooser handles clicks from both buttons itself; widgetSelected tells them apart by
        // event source.
        button.addSelectionListener(this);
        if(reset){
        	resetButton = new Button(this, SWT.NONE);
        	resetButton.setText(Messages.getString("reset"));
        	resetButtonLayoutData = new GridData();
        	resetButtonLayoutData.widthHint=50;
        	resetButton.setLayoutData(resetButtonLayoutData);
        	resetButton.addSelectionListener(this);
        }
        
        // Both the browse button and the text field accept file drops as copies; FileTransfer
        // delivers the dropped paths as a String array to the changer's monitor.
        Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		int operations = DND.DROP_COPY;
		
		DropTarget target1 = new DropTarget(this.button,  operations);
		target1.setTransfer(types);
		target1.addDropListener(fileListChanger.getMonitor());
		DropTarget target2 = new DropTarget(this.text,  operations);
		target2.setTransfer(types);
		target2.addDropListener(fileListChanger.getMonitor());
    }

    /**
     * Any type other than FILE and SAVE, including DIR, opens the directory dialog.
     */
    public void widgetSelected(SelectionEvent event) {
    	if (event.getSource() == button) {
            if (type == FILE) {
                openFileDialog();
            } else if(type==SAVE){
            	openSaveDialog();
            }else {
                openDirectoryDialog();
            }
        }
    	// Reset clears the field and fires a remove event carrying the previous text, which is an
    	// empty string if nothing was chosen.
    	if (event.getSource() == resetButton) {
    		String pre = text.getText();
    		this.text.setText("");
    		fileListChanger.fireRemoveFile(this,pre);
    	}

        
    }

    private void openDirectoryDialog() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        // open returns null when the user cancels, leaving the current path and listeners
        // untouched.
        String dir = dialog.open();
        if (dir != null) {
            inSetText(dir);
        }
    }
	/**
	 * Writes the field first and then notifies listeners with this chooser as source, so a
	 * listener reading the field sees the new path.
	 */
	public void inSetText(String path) {
		text.setText(path);
		fileListChanger.fireAddFile(this,path);
	}

    private void openFileDialog() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        // A null array leaves that part of the dialog unset; names and extensions are set
        // independently of each other.
        if(filterExtensions!=null){
        	dialog.setFilterExtensions(this.filterExtensions);
        }  
        if(filterNames!=null){
        	dialog.setFilterNames(filterNames);
        }
        String filePath = dialog.open();
        if (filePath != null) {
        	inSetText(filePath);
        
        }
    }
    private void openSaveDialog() {
        // Same as openFileDialog but in SWT.SAVE mode, so the returned path may name a file that
        // does not exist yet.
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        if(filterExtensions!=null){
        	dialog.setFilterExtensions(this.filterExtensions);
        }  
        if(filterNames!=null){
        	dialog.setFilterNames(filterNames);
        }
        String filePath = dialog.open();
        if (filePath != null) {
        	inSetText(filePath);
        }
    }
    private void setFilePathLabel(String filePath) {
        if (filePath != null) {
            text.setText(filePath);
            fileListChanger.fireAddFile(this,filePath);
        }
    }
    
    /**
     * Unlike the reset button, fires a remove event only when a path is present; an empty field
     * does nothing.
     */
    public void removePath(){
    	String text2 = this.text.getText();
    	if(!text2.equals("")){
    		this.fileListChanger.fireRemoveFile(this,text2);
    		this.text.setText("");
    	}
    }

    public void widgetDefaultSelected(SelectionEvent event) {
    }

    /**
     * Writes the absolute path, or clears the field for null, without firing any event.
     */
    public void setFile(File file) {
        if (file != null) {
            text.setText(file.getAbsolutePath());
        } else {
            text.setText("");
        }
    }

    /**
     * Returns null for an empty field; otherwise the text is used as is, with no existence check.
     */
    public File getFile() {
        File file = null;
        if (!text.getText().equals("")) {
            file = new File(text.getText());
        }
        return file;
    }
    /**
     * Returns an empty string rather than null when no path is set.
     */
    public String getAbsoluteFilePath(){
    	if(this.getFile()==null){
    		return "";
    	}else{
    		return getFile().getAbsolutePath();
    	}
    	
    }
    /**
     * Null and empty strings both clear the field; nothing is fired either way.
     */
    public void setFilePath(String path){
    	if(path!=null&&!path.equals("")){
    		this.setFile(new File(path));
    	
    	}else{
    		this.setFile(null);
    	}
    }

    /**
     * Returns true when no filter is set, true on the first pattern that matches, and false when
     * none match; an empty array rejects every path.
     */
    private boolean isAllowFile(String path){
    	if(this.filterExtensions==null) return true;
    	if(this.filterExtensions!=null){
    		File f = new File(path);
    		for(int i=0;i<this.filterExtensions.length;i++){
 	    		// Each pattern is matched against the full path string, not only the file name.
 	    		WildCard wildCard = new WildCard(filterExtensions[i]);
	    		if(wildCard.match(path)){
	    			return true;
	    		}
	    	}
	    	return false;
	    }else{
	    	return false;
	    }
    	
    }
	public String[] getFilterExtensions() {
		return filterExtensions;
	}
	public void setFilterExtensions(String[] alowExtentions) {
		this.filterExtensions = alowExtentions;
	}
	public String[] getFilterNames() {
		return filterNames;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}




}

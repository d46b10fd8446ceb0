/*
 * Gives a file-based application its open and save file choosers, a yes/no/cancel save prompt and
 * an exit, all as SWT dialogs parented on the active workbench window's shell. Filter names,
 * filter patterns and start directories are optional: each is passed to the dialog only when
 * non-null, so an unset one leaves the dialog default. Chosen paths come back as File, or null
 * when the dialog is cancelled.
 */
package org.fensafen.xucker.rcp.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.commons.util.AbstractBasicFileApplication;

/**
 * RCPエディタを作成する場合などにおいて、
 * 標準ファイルダイアログでのファイルの読み込み・保存機能を有する<br>
 * スーパークラスです。ファイルフィルタの設定は任意です。
 */
public abstract class RCPFileApplication extends AbstractBasicFileApplication {

	/**
	 * Dialog titles, fixed in this class.
	 */
	private String openText = "Open File";
    private String saveText = "Save File";
	
	/**
	 * Set names and extensions as equal-length arrays, for example from FileDialogBuilder, since
	 * the dialog pairs them by index.
	 */
	private String[] openFilterNames;
    private String[] openFilterExtensions;
	
	private String[] saveFilterNames;
	private String[] saveFilterExtensions;
    
	private String openDirectory;
	private String saveDirectory;
	
	public String[] getOpenFilterExtensions() {
		return openFilterExtensions;
	}
	public void setOpenFilterExtensions(String[] openFilterExtensions) {
		this.openFilterExtensions = openFilterExtensions;
	}
    
	public String[] getOpenFilterNames() {
		return openFilterNames;
	}
	public void setOpenFilterNames(String[] openFilterNames) {
		this.openFilterNames = openFilterNames;
	}
	
	public String[] getSaveFilterExtensions() {
		return saveFilterExtensions;
	}
	public void setSaveFilterExtensions(String[] saveFilterExtensions) {
		this.saveFilterExtensions = saveFilterExtensions;
	}
    
	public String[] getSaveFilterNames() {
		return saveFilterNames;
	}
	public void setSaveFilterNames(String[] saveFilterNames) {
		this.saveFilterNames = saveFilterNames;
	}
    
	protected File execChooseOpenFile(){
		// Needs an active workbench window; the dialog is modal to its shell.
		Shell shell =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FileDialog dialog = new FileDialog(shell);
		dialog.setText(openText);
		if (openFilterNames != null)
			dialog.setFilterNames(openFilterNames);
		if (openFilterExtensions != null)
			dialog.setFilterExtensions(openFilterExtensions);
		if (openDirectory != null) dialog.setFilterPath(openDirectory);
        
		// open blocks until the user picks a file or cancels, and a cancel returns null.
		String path = dialog.open();
		if (path == null)
			return null;
		return new File(path);
	}
	
    protected File execChooseSaveFile(){
		Shell shell =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// SWT.SAVE opens the dialog in save mode, so the returned path may name a file that does
		// not exist yet.
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(saveText);
		if (saveFilterNames != null)
			dialog.setFilterNames(saveFilterNames);
		if (saveFilterExtensions != null)
			dialog.setFilterExtensions(saveFilterExtensions);
		if (saveDirectory != null) dialog.setFilterPath(saveDirectory);
        
		String path = dialog.open();
		if (path == null)
			return null;
		return new File(path);
	}
	
    /**
     * 保存確認のダイアログを表示する.
     * @return	はい:0、いいえ:1、それ以外:2
     */
    protected int executeAskSave(String title, String message){
        
		Shell shell =
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    	
		MessageBox box = new MessageBox(shell,
			SWT.YES | SWT.NO | SWT.CANCEL);
    	
		box.setText(title);
		box.setMessage(message);
		// Any result other than YES or NO, including CANCEL, maps to 2.
		int result = box.open();
		if (result == SWT.YES)
			return 0;
		else if (result == SWT.NO)
			return 1;
		return 2;
	}
    
	protected void execExit(){
		// Closes the whole workbench, not just the active window.
		PlatformUI.getWorkbench().close();
	}
	
}

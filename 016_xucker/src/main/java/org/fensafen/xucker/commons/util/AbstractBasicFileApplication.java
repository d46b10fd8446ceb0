/*
 * Runs the open, new and save workflow of a document editor, while subclasses supply the dialogs,
 * file I/O and title refresh through abstract hooks. Two pieces of state are shared by every step:
 * the current file, where null means an untitled document named by defaultFileName, and the
 * needSave dirty flag. When the flag is set, openFile and newFile first call askSave. A YES answer
 * runs saveFile and stops if that save fails, CANCEL stops, and any other answer continues without
 * saving. Successful opens, saves and new documents finish by calling updateTitle.
 */
package org.fensafen.xucker.commons.util;

import java.io.File;

public abstract class AbstractBasicFileApplication {
	
	private String fileExtension;
	
	public String getFileExtension() {
		return fileExtension;
	}


	public void setFileExtension(String defaultExtension) {
		this.fileExtension = defaultExtension;
	}
	
	/**
	 * Appends the configured extension unless the label already ends with it, comparing without
	 * case. With extension "ogg", "song.OGG" is kept and "song" becomes "song.ogg". With no
	 * extension set, the label is returned unchanged.
	 */
	public String fixFileExtension(String fileLabel){
		if(this.getFileExtension() == null) return fileLabel;
		if(fileLabel.toLowerCase().endsWith(new StringBuffer(".").append(this.getFileExtension().toLowerCase()).toString())){
			return fileLabel;			
		}else{
			return new StringBuffer(fileLabel)
				.append(".")
				.append(this.getFileExtension())
				.toString();
		}
	}	

	public String getDefaultFileName() {
		return defaultFileName;
	}
	public void setDefaultFileName(String defaultFileName) {
		this.defaultFileName = defaultFileName;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getFileSaveTitle() {
		return fileSaveTitle;
	}
	public void setFileSaveTitle(String fileSaveTitle) {
		this.fileSaveTitle = fileSaveTitle;
	}
	public String getHeadFileSaveMessage() {
		return headFileSaveMessage;
	}
	public void setHeadFileSaveMessage(String headFileSaveMessage) {
		this.headFileSaveMessage = headFileSaveMessage;
	}
	public String getTailFileSaveMessage() {
		return tailFileSaveMessage;
	}
	public void setTailFileSaveMessage(String tailFileSaveMessage) {
		this.tailFileSaveMessage = tailFileSaveMessage;
	}
	
	/**
	 * Names a document that has no file, both in getFileName and in the save prompt.
	 */
	protected String defaultFileName = "無題";
	private boolean needSave;
	
	public boolean isNeedSave() {
		return needSave;
	}
	public void setNeedSave(boolean needSave) {
		this.needSave = needSave;
	}
	private File file;
	protected String headFileSaveMessage = "ファイル ";
	protected String tailFileSaveMessage = " は保存されていません。保存しますか?";
	protected String fileSaveTitle = "ファイル保存の確認";
	
	public void openFile(){
		if(this.isNeedSave()){
			int ret = this.askSave();
			if(ret == AbstractBasicFileApplication.YES){
				if(!saveFile())return;
			}else if(ret == AbstractBasicFileApplication.CANCEL){
				return;
			}
		}
		
		// When the chooser returns null, nothing is loaded and the dirty flag stays as it was, but
		// the title is still refreshed.
		File tmpFile = this.execChooseOpenFile();
		if(tmpFile != null){
			this.file = tmpFile;
			this.execOpen();
			// The flag is cleared only if file is still non-null after execOpen; if execOpen calls
			// setFile(null), the document stays marked dirty.
			if(this.file != null)this.needSave = false;
		}
		this.updateTitle();		
	}
	
	protected abstract void execOpen();
	protected abstract File execChooseOpenFile();
	/**
	 * @return whether the file was written
	 */
	protected abstract boolean execSave();
	protected abstract void updateTitle();
	protected abstract File execChooseSaveFile();	
	
	public String getFileName(){
		if(this.file == null){
			return this.defaultFileName;
		}else{
			return this.file.getName();
		}
	}
	
	/**
	 * Builds the prompt as head message, then file name, then tail message. Callers test the
	 * result only against YES and CANCEL, so any other value from executeAskSave acts like NO.
	 */
	public int askSave(){
		return executeAskSave(this.fileSaveTitle, new StringBuffer(this.headFileSaveMessage)
			.append(this.getFileName())
			.append(this.tailFileSaveMessage).toString()
		);
	}
	public static final int YES = 0;
	public static final int NO = 1;
	public static final int CANCEL = 2;
	
	protected abstract int executeAskSave(String title, String message);	
	
	/**
	 * With no current file, asks for a target first. Returns false when none is chosen or the
	 * file can't be written, leaving the dirty flag as it was.
	 */
	public boolean saveFile(){
		if(file == null){
			// The chosen target stays in file even when the following execSave fails, so a retry
			// writes there without asking again.
			file = this.execChooseSaveFile();
		}
		if(file != null && execSave()){
			this.needSave = false;
			this.updateTitle();	
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The current file is replaced only when a target is chosen, so cancelling keeps the previous
	 * one. Returns false when none is chosen or the file can't be written.
	 */
	public boolean saveAsFile(){
		File tmpFile = this.execChooseSaveFile();
		if(tmpFile != null){
			file = tmpFile;
			if(!execSave())return false;
			this.needSave = false;
			this.updateTitle();
			return true;
		}else{
			return false;
		}			
	}
	
	public void newFile(){
		if(this.isNeedSave()){
			int ret = this.askSave();
			if(ret == AbstractBasicFileApplication.YES){
				if(!saveFile())return;	
			}else if(ret == AbstractBasicFileApplication.CANCEL){
				return;
			}
		}
		// execNew runs before file is cleared, so it can still read the previous file through
		// getFile.
		this.execNew();
		
		file = null;
		this.needSave = false;	
		this.updateTitle();		
	}	
	
	protected abstract void execNew();
	protected abstract void execExit();
}

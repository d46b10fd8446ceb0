/*
 * Wizard that cuts text taken from the play-text view into pieces and writes each piece to its own
 * file in a chosen directory through the plugin's speech object. Its three pages hold the
 * delimiter, file-name and directory choices. The page composites reach the wizard through the
 * static current field to read the text and those choices. updateTable sends a refresh to all
 * three pages. performFinish repeats the split and naming used by the previews, asks about
 * overwrites, then writes the kept pairs in one call.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;
import org.fensafen.xucker.rcp.ui.FileOverwriteControler;

public class MultiOutput extends Wizard implements INewWizard  {

	private MultiOutputWizardDelimiterPage delimiterPage;
	private MultiOutputWizardFileNamePage fileNamePage;
	private MultiOutputWizardDirectoryPage directoryPage;
	private ISelection selection;
	/**
	 * Set in each constructor call, so it refers to the most recently created wizard; the page
	 * composites read the text and choices through it.
	 */
	public static MultiOutput current;

	public String getExtension() {
		// Puts a dot before the directory page's extension, e.g. "txt" gives ".txt".
		return new StringBuffer(".").append(directoryPage.getCurrentExtension()).toString();
	}
	public String getLineDelimiter() {
		return this.delimiterPage.getLineDelimiter();
	}
	public String[]  getFileNames(String[] texts) {
		return this.fileNamePage.getFileNames(texts);
	}

	public String getOutputDir() {
		return directoryPage.getOutputDir();
	}


	public void updateTable() {
		delimiterPage.updateTable();
		fileNamePage.updateTable();
		directoryPage.updateTable();
	}

	private String text;
	public MultiOutput() {
		super();
		setNeedsProgressMonitor(true);
		current = this;
	}
	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		delimiterPage = new MultiOutputWizardDelimiterPage(selection);
		addPage(delimiterPage);
		fileNamePage = new MultiOutputWizardFileNamePage(selection);
		addPage(fileNamePage);
		directoryPage = new MultiOutputWizardDirectoryPage(selection);
		addPage(directoryPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. Writes each split text to its own file,
	 * asking before overwriting existing files.
	 */
	public boolean performFinish() {
		
		FileOverwriteControler controler = new FileOverwriteControler(getShell());
		// Recomputes texts and names exactly as the previews do, so the written files match what
		// the user saw.
		String[] texts = LineDelimiterChoose.split(MultiOutput.current.getText(),MultiOutput.current.getLineDelimiter());
		String[] fileNames = MultiOutput.current.getFileNames(texts);
		File dir = new File(MultiOutput.current.getOutputDir());
		
		List fileList = new ArrayList();
		List textList = new ArrayList();
		for(int i =0;i <fileNames.length;i++) {
			// Asks about each file in turn; a file refused for overwrite is skipped together with
			// its text, so the two lists stay paired.
			File tmp = new File(dir,fileNames[i]);
			boolean add = controler.canOverwrite(tmp);
			if(add) {
				fileList.add(tmp);
				textList.add(texts[i]);
			}
			// Cancel stops the loop, and the method returns false below, which keeps the wizard
			// open and writes nothing.
			if(controler.isCanceled()) {
				break;
			}
		}
		if(controler.isCanceled()) {
			return false;
		}
		try {
			
			// A write failure is reported to the user, and the wizard stays open.
			SpeechPlugin.getDefault().getSpeech().write((File[])fileList.toArray(new File[fileList.size()]),(String[])textList.toArray(new String[textList.size()]));
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error", String.valueOf(e.getMessage()));
			return false;
		}
		return true;
	}


	public boolean canFinish() {
		// Finish needs both a non-empty output directory and non-empty text.
		if(directoryPage.getOutputDir().length() > 0 && text.length() > 0){
			return true;
		}else {
			return false;
		}
		
	}
	/**
	 * Stores the selection and takes the text from the PlayTextView.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		this.selection = selection;
		// The text comes from the view registered under PlayTextView.VIEW_ID in the active
		// workbench page.
		PlayTextView playTextView =
		(PlayTextView) PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage()
			.findView(PlayTextView.VIEW_ID);
		text = playTextView.getText();
	}
	/**
	 * @return
	 * テキストを取得する。
	 */
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

}

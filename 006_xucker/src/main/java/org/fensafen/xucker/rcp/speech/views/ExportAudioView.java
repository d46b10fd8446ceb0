/*
 * Builds a view with two buttons that export speech audio. One writes the text of the open
 * PlayTextView to a single file picked in a save dialog; the other opens the MultiOutput wizard.
 * Each listener is a static nested class that reaches the workbench through PlatformUI, so it
 * needs an active workbench window at click time. The class-level log records the playing state
 * just before a single-file write.
 */
package org.fensafen.xucker.rcp.speech.views;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.speech.AudioFileUtils;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.speech.wizards.MultiOutput;
import org.fensafen.xucker.rcp.ui.FileOverwriteControler;

public class ExportAudioView extends ViewPart {

	public ExportAudioView() {
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		Button button =  new Button(parent, SWT.NONE);
		button.setText(SpeechPlugin.getResourceString("save_file"));
		// Each button gets its own listener instance; the local button variable is reused for the
		// second button.
		ExportFile export = new ExportFile();
		button.addSelectionListener(export);
		button =  new Button(parent, SWT.NONE);
		button.setText(SpeechPlugin.getResourceString("save_multi"));
		ExportMulti exportMulti = new ExportMulti();
		button.addSelectionListener(exportMulti);
	}

	public static class ExportMulti implements SelectionListener {
		public void widgetSelected(SelectionEvent arg0) {
			MultiOutput multiOutput = new MultiOutput();
			// The wizard is initialised with the workbench and a null selection before it is
			// handed to the dialog.
			multiOutput.init(PlatformUI.getWorkbench(), null);
			WizardDialog wd = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), multiOutput);
			try{
				wd.open();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void widgetDefaultSelected(SelectionEvent arg0) {
			
		}
	}

	public static class ExportFile implements SelectionListener {
		public void widgetSelected(SelectionEvent arg0) {
			PlayTextView textView = (PlayTextView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().findView(PlayTextView.VIEW_ID);
			// With no PlayTextView in the active page, or with empty text, the click does nothing
			// and no dialog appears.
			if(textView==null){
				return;
			}
			String text = textView.getText();
			if(text.length()==0){
				return;
			}
			FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), SWT.SAVE);

			String path = SpeechPlugin.getDefault()
					.getPreferenceStore().getString("export.directory");
			// A non-empty export.directory preference sets the dialog's starting folder; an empty
			// one keeps the dialog's own default.
			if (path.length() > 0) {
				fileDialog.setFilterPath(path);
			}
			fileDialog.setFilterExtensions(AudioFileUtils
					.createFileDialogExtension());
			fileDialog.setFilterNames(AudioFileUtils.createFileDialogName());
			String filePath = fileDialog.open();
			// A null path means the user cancelled the dialog, which ends the export.
			if (filePath != null) {
				File file = new File(filePath);
				FileOverwriteControler overrideControler = new FileOverwriteControler(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell());
				// When canOverwrite returns false for the chosen file, the export stops before
				// anything is written.
				if(!overrideControler.canOverwrite(file)){
					return;
				}
				filePath = file.getAbsolutePath();
				log.trace("playing:"+SpeechPlugin.getDefault().getSpeech().isPlaying());
				// Export is skipped while speech is playing, and the user gets no message. A
				// failed write is printed and reported to the user.
				if(!SpeechPlugin.getDefault().getSpeech().isPlaying()){
					try {
						SpeechPlugin.getDefault().getSpeech().write(new File(filePath), text);
					} catch (IOException e) {
						e.printStackTrace();
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								SpeechPlugin.getResourceString("save_file"), e.toString());
					}
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent arg0) {
			
		}
	}

	public static final String VIEW_ID = ExportAudioView.class.getName();

	public static Log log = LogFactory.getLog(ExportAudioView.class);
	public void setFocus() {
		
	}

}

package org.fensafen.xucker.commons.swt.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.util.AbstractBasicFileApplication;

/**
 * AbstractBasicFileApplication for a plain SWT program: the file dialogs and the save question
 * open on the subclass's shell, and the file extension, when set, filters the dialogs.
 */
public abstract class SWTBasicFileApplication extends AbstractBasicFileApplication {

	protected Shell shell;

	private String[] getFilterExtensions() {
		if (getFileExtension() == null) {
			return new String[] { "*" };
		}
		return new String[] { "*." + getFileExtension(), "*" };
	}

	/**
	 * Returns the chosen file, or null when the dialog is cancelled.
	 */
	protected File execChooseOpenFile() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterExtensions(getFilterExtensions());
		String path = dialog.open();
		if (path == null)
			return null;
		return new File(path);
	}

	/**
	 * Returns the chosen file with the file extension added when it lacks it, or null when the
	 * dialog is cancelled.
	 */
	protected File execChooseSaveFile() {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(getFilterExtensions());
		String path = dialog.open();
		if (path == null)
			return null;
		return new File(fixFileExtension(path));
	}

	/**
	 * @return YES, NO, or CANCEL for any other answer
	 */
	protected int executeAskSave(String title, String message) {
		MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
		box.setText(title);
		box.setMessage(message);
		int result = box.open();
		if (result == SWT.YES)
			return YES;
		else if (result == SWT.NO)
			return NO;
		return CANCEL;
	}
}

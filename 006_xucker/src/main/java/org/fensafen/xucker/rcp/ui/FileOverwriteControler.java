package org.fensafen.xucker.rcp.ui;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.swt.ui.ConfirmFileOverwriteDialog;

/**
 * Asks, with ConfirmFileOverwriteDialog, before files that already exist are overwritten, and
 * remembers "all yes", "all no" and cancel across the files of one run.
 */
public class FileOverwriteControler {
	private Shell shell;
	private boolean allYes;
	private boolean allNo;
	private boolean canceled;

	public FileOverwriteControler(Shell shell) {
		this.shell = shell;
	}

	/**
	 * True when the file does not exist or the user lets it be overwritten.
	 */
	public boolean canOverwrite(File file) {
		if (!file.exists()) {
			return true;
		}
		if (canceled || allNo) {
			return false;
		}
		if (allYes) {
			return true;
		}
		ConfirmFileOverwriteDialog dialog = new ConfirmFileOverwriteDialog(shell);
		dialog.setFilePath(file.getAbsolutePath());
		int select;
		try {
			select = dialog.open();
		} catch (IOException e) {
			return false;
		}
		switch (select) {
		case ConfirmFileOverwriteDialog.YES:
			return true;
		case ConfirmFileOverwriteDialog.ALL_YES:
			allYes = true;
			return true;
		case ConfirmFileOverwriteDialog.ALL_NO:
			allNo = true;
			return false;
		case ConfirmFileOverwriteDialog.CANCELL:
			canceled = true;
			return false;
		default:
			return false;
		}
	}

	public boolean isCanceled() {
		return canceled;
	}
}

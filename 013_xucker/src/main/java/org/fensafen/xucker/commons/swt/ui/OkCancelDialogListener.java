package org.fensafen.xucker.commons.swt.ui;

/**
 * Told when the OK button of an OkCancelDialog is pressed; the values are read from the dialog.
 */
public interface OkCancelDialogListener {
	public void clickOkButton(OkCancelDialog dialog);
}

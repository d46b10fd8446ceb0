/*
 * Opens the overwrite dialog with a file path and presses its "all yes" button from a timer,
 * because open() blocks until the dialog closes. The timer also records which button holds the
 * focus and the text of the dialog's labels, so both are checked after open returns.
 */
package org.fensafen.xucker.commons.swt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ConfirmFileOverwriteDialogTest {
	@Test
	public void returnsTheButtonPressed() throws Exception {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		StringBuilder message = new StringBuilder();
		try {
			ConfirmFileOverwriteDialog dialog = new ConfirmFileOverwriteDialog(parent);
			dialog.setFilePath("/tmp/song.wav");
			// presses "all yes" in the open dialog
			StringBuilder focused = new StringBuilder();
			// Queued before open(), this runs inside the dialog's own event loop 300 ms later; if
			// the dialog were not up by then, the shell lookup below would fail.
			display.timerExec(300, () -> {
				focused.append(((Button) display.getFocusControl()).getText());
				// Labels are gathered only until the all-yes button is found, so a label placed
				// after that button would not reach the message.
				for (Control control : parent.getShells()[0].getChildren()) {
					if (control instanceof Label) {
						message.append(((Label) control).getText());
					}
					if (control instanceof Button
							&& ((Button) control).getText().equals(ConfirmFileOverwriteDialog.ALL_YES_LABEL)) {
						control.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			});
			assertEquals(ConfirmFileOverwriteDialog.ALL_YES, dialog.open());
			assertTrue(message.toString(), message.toString().contains("/tmp/song.wav"));
			// Return declines: いいえ has the focus
			assertEquals(ConfirmFileOverwriteDialog.NO_LABEL, focused.toString());
		} finally {
			// Disposing the parent in finally also removes the dialog shell if an assertion fails.
			parent.dispose();
		}
	}
}

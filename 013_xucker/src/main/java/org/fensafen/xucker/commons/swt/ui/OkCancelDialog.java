/*
 * The constructor calls beforeInit, sets a RowLayout and calls afterInit. All of this runs before
 * a subclass constructor's body, so those hooks see its fields unset. Nothing here calls
 * createGUI; createOkCancellButton should come after the subclass's controls.
 */
package org.fensafen.xucker.commons.swt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog in a given shell: subclasses build their controls in createGUI and answer getValue;
 * createOkCancellButton adds OK, which tells the listener and closes, and Cancel, which closes.
 */
public abstract class OkCancelDialog implements SelectionListener {
	protected Shell shell;

	protected OkCancelDialogListener listener;

	protected Button okButton;

	protected Button cancelButton;

	public OkCancelDialog(OkCancelDialogListener listener, Shell shell) {
		this.listener = listener;
		this.shell = shell;
		beforeInit();
		shell.setLayout(new RowLayout());
		afterInit();
	}

	public Shell getShell() {
		return shell;
	}

	public abstract void createGUI();

	protected abstract void beforeInit();

	protected abstract void afterInit();

	protected abstract void do_other_ui(SelectionEvent event);

	public abstract Object getValue(String key);

	public void createOkCancellButton() {
		okButton = createButton("OK");
		cancelButton = createButton("キャンセル");
		// pack sizes the shell to every control added so far, which is why the buttons belong
		// last.
		shell.pack();
	}

	private Button createButton(String text) {
		Button button = new Button(shell, SWT.NONE);
		button.setText(text);
		button.setLayoutData(new RowData(80, SWT.DEFAULT));
		// The dialog listens to its own buttons. Subclasses may register it on other controls,
		// whose events reach do_other_ui.
		button.addSelectionListener(this);
		return button;
	}

	public void widgetSelected(SelectionEvent event) {
		if (event.getSource() == okButton) {
			// The listener runs before close, so it can read getValue while the controls still
			// exist.
			listener.clickOkButton(this);
			shell.close();
		} else if (event.getSource() == cancelButton) {
			shell.close();
		} else {
			do_other_ui(event);
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}
}

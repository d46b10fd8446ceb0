package org.fensafen.xucker.rcp.subplayer.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LibralyView extends ViewPart {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = LibralyView.class.getName();

	/**
	 * This is a callback that will allow us to create the part's controls.
	 */
	public void createPartControl(Composite parent) {
		// Puts a single button on the parent and prints this class's name to standard output when
		// the part is created.
		Button bt = new Button(parent, SWT.NONE);
		bt.setText("text");
		System.out.println(this.getClass().getName());
	}

	private void hookContextMenu() {
	}

	public void setFocus() {
	}
}

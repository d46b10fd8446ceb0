package org.fensafen.xucker.rcp.ui;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop listener for targets that only read the dropped files: the drop is taken as a copy, so a
 * file manager never moves the files away.
 */
public class CopyDropTargetAdapter extends DropTargetAdapter {
	public void dragEnter(DropTargetEvent event) {
		takeAsCopy(event);
	}

	public void dragOver(DropTargetEvent event) {
		takeAsCopy(event);
	}

	private static void takeAsCopy(DropTargetEvent event) {
		if ((event.operations & DND.DROP_COPY) != 0) {
			event.detail = DND.DROP_COPY;
		}
	}
}

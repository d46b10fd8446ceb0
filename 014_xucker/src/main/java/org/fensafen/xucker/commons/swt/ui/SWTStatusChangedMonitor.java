/*
 * Tracks whether any watched SWT widget has been edited since the last update. A Selection or
 * Modify event on a watched item sets the changed flag, and every enable control is enabled or
 * disabled to match it. A Selection on an update control first reports the flag to the status
 * listener and then clears it, which disables the enable controls again.
 */
package org.fensafen.xucker.commons.swt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.fensafen.xucker.commons.property.StatusChangeListener;
import org.fensafen.xucker.commons.property.StatusChangeMonitor;

/**
 * StatusChangeMonitor for SWT widgets: selectable items are watched for SWT.Selection, modifiable
 * items for SWT.Modify, update controls for SWT.Selection, and enable controls follow the changed
 * state.
 */
public class SWTStatusChangedMonitor implements StatusChangeMonitor {

	private boolean changed;

	private StatusChangeListener statusChangeListener;

	private List<Control> enableControls = new ArrayList<Control>();

	/**
	 * One listener instance is shared by all selectable and modifiable items, so an event from any
	 * of them marks the state changed.
	 */
	private Listener changeListener = new Listener() {
		public void handleEvent(Event event) {
			setChanged(true);
		}
	};

	private Listener updateListener = new Listener() {
		public void handleEvent(Event event) {
			if (statusChangeListener != null) {
				statusChangeListener.statusChanged(changed);
			}
			// Cleared only after the listener has seen the value; swapping these two steps would
			// always report false.
			setChanged(false);
		}
	};

	public void addSelectableItem(Object item) {
		((Widget) item).addListener(SWT.Selection, changeListener);
	}

	public void addModifiableItem(Object item) {
		((Widget) item).addListener(SWT.Modify, changeListener);
	}

	public void addUpdateControlItem(Object item) {
		((Widget) item).addListener(SWT.Selection, updateListener);
	}

	public void addEnableControlItem(Object item) {
		Control control = (Control) item;
		enableControls.add(control);
		// A control added after an edit starts enabled, matching the current flag.
		control.setEnabled(changed);
	}

	public void setStatusChangeListener(StatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
		for (Control control : enableControls) {
			// Disposed controls stay in the list but are skipped, because SWT throws on setEnabled
			// for a disposed widget.
			if (!control.isDisposed()) {
				control.setEnabled(changed);
			}
		}
	}
}

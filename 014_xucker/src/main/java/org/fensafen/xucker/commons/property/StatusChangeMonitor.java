package org.fensafen.xucker.commons.property;

/**
 * Watches settings controls: selecting or editing one marks the settings changed and enables the
 * enable-controls; pressing an update-control hands the changed state to the listener and marks
 * them unchanged again. The items are the toolkit's controls, passed as Object.
 */
public interface StatusChangeMonitor {

	public void addSelectableItem(Object item);

	public void addModifiableItem(Object item);

	public void addUpdateControlItem(Object item);

	public void addEnableControlItem(Object item);

	public void setStatusChangeListener(StatusChangeListener listener);

	public void setChanged(boolean changed);
}

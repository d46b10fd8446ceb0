package org.fensafen.xucker.commons.property;

/**
 * Told by a StatusChangeMonitor when the user asks to apply the watched settings; statusChanged
 * says whether any of them changed since the last apply.
 */
public interface StatusChangeListener {

	public void statusChanged(boolean statusChanged);
}

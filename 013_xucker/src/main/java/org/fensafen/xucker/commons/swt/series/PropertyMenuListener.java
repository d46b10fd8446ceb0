package org.fensafen.xucker.commons.swt.series;

/**
 * Opens the settings of a program when its settings menu is chosen.
 */
public interface PropertyMenuListener {
	public void openProperty();
}

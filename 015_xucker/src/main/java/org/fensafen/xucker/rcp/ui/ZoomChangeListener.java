package org.fensafen.xucker.rcp.ui;

/**
 * Told when a zoom steps up or down; zoomChange follows every step.
 */
public interface ZoomChangeListener {
	public void zoomUp(Zoom zoom);

	public void zoomDown(Zoom zoom);

	public void zoomChange(Zoom zoom);
}

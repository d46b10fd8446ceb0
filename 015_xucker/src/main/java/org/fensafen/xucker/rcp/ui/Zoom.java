package org.fensafen.xucker.rcp.ui;

/**
 * A zoom factor, 1 being the natural size.
 */
public interface Zoom {
	public double getZoom();
}

package org.fensafen.xucker.rcp.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps through a fixed list of zoom factors, starting at 1. With wrap on, zooming up past the
 * largest factor goes to the smallest and zooming down past the smallest goes to the largest.
 */
public class DefaultZoom implements Zoom {
	private double[] zooms = { 0.25, 0.5, 1, 2, 4, 8 };
	private int zoomIndex = 2;
	private boolean wrap;
	private List listeners = new ArrayList();

	public double getZoom() {
		return zooms[zoomIndex];
	}

	public int countZooms() {
		return zooms.length;
	}

	public double getZoomValue(int index) {
		return zooms[index];
	}

	public void setZoomIndex(int index) {
		zoomIndex = index;
		fireZoomChange();
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public void addZoomChangeListener(ZoomChangeListener listener) {
		listeners.add(listener);
	}

	public void zoomUp() {
		if (zoomIndex < zooms.length - 1)
			zoomIndex++;
		else if (wrap)
			zoomIndex = 0;
		else
			return;
		for (int i = 0; i < listeners.size(); i++)
			((ZoomChangeListener) listeners.get(i)).zoomUp(this);
		fireZoomChange();
	}

	public void zoomDown() {
		if (zoomIndex > 0)
			zoomIndex--;
		else if (wrap)
			zoomIndex = zooms.length - 1;
		else
			return;
		for (int i = 0; i < listeners.size(); i++)
			((ZoomChangeListener) listeners.get(i)).zoomDown(this);
		fireZoomChange();
	}

	private void fireZoomChange() {
		for (int i = 0; i < listeners.size(); i++)
			((ZoomChangeListener) listeners.get(i)).zoomChange(this);
	}
}

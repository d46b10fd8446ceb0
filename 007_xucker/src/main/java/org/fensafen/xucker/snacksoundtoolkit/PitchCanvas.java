package org.fensafen.xucker.snacksoundtoolkit;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.fensafen.xucker.snack.ESPS;

/**
 * Draws the pitch curve of a list of ESPS frames across the whole width: time runs left to
 * right, 0 to PITCH_MAX Hz bottom to top, and only voiced frames are drawn.
 */
public class PitchCanvas extends Canvas implements PaintListener {
	/** the highest pitch shown, the pitch script's (snack's) default maxpitch */
	public static final double PITCH_MAX = 400;

	private List espsList;

	public PitchCanvas(Composite parent) {
		super(parent, SWT.BORDER);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(this);
	}

	public void setEspsList(List espsList) {
		this.espsList = espsList;
	}

	public void paintControl(PaintEvent e) {
		if (espsList == null || espsList.size() == 0) {
			return;
		}
		GC gc = e.gc;
		Rectangle area = getClientArea();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		gc.setLineWidth(2);
		int lastX = -1, lastY = -1;
		for (int i = 0; i < espsList.size(); i++) {
			ESPS esps = (ESPS) espsList.get(i);
			if (!esps.isVoicing()) {
				lastX = -1;
				continue;
			}
			int x = i * area.width / espsList.size();
			int y = area.height - 1 - (int) (Math.min(esps.getPitch(), PITCH_MAX) * (area.height - 1) / PITCH_MAX);
			if (lastX < 0) {
				gc.drawPoint(x, y);
			} else {
				gc.drawLine(lastX, lastY, x, y);
			}
			lastX = x;
			lastY = y;
		}
	}
}

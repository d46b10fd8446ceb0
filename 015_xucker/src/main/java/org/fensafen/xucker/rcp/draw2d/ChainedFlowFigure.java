package org.fensafen.xucker.rcp.draw2d;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.ToolbarLayout;

/**
 * Lays its figures out one after the other from left to right, scaling the ScalableFigures among
 * them together.
 */
public class ChainedFlowFigure extends Figure {

	public ChainedFlowFigure() {
		ToolbarLayout layout = new ToolbarLayout(true);
		layout.setStretchMinorAxis(true);
		setLayoutManager(layout);
	}

	public void setScale(double w, double h) {
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof ScalableFigure)
				((ScalableFigure) children.get(i)).setScale(w, h);
		}
		revalidate();
		repaint();
	}
}

package org.fensafen.xucker.rcp.ui;

import org.eclipse.swt.graphics.GC;

/**
 * Paints a ruler (a line with ticks, every fifth a main tick with its label) along one edge of a
 * graph. A horizontal ruler runs right from (x, y); a vertical one runs up from (x, y), its
 * bottom. With graphPlus the ticks point right or down from the line, else left or up.
 */
public class SimpleGraphMemoryPainter {
	private double perMain = 50;
	private boolean graphPlus;
	private boolean verticalGraph;
	private FigureMemoryComposite.LabelProvider labelProvider;

	public void draw(GC gc, int x, int y, int length) {
		int sign = graphPlus ? 1 : -1;
		double per = getPerMain() / 5;
		int count = (int) (length / per);
		for (int i = 0; i <= count; i++) {
			int at = (int) Math.round(i * per);
			int size = i % 5 == 0 ? 8 : 3;
			String label = i % 5 == 0 && labelProvider != null ? labelProvider.getLabel(i / 5) : "";
			if (verticalGraph) {
				gc.drawLine(x, y - at, x + sign * size, y - at);
				if (label.length() > 0)
					gc.drawString(label, graphPlus ? x + 10 : x - 10 - gc.textExtent(label).x, y - at - 6, true);
			} else {
				gc.drawLine(x + at, y, x + at, y + sign * size);
				if (label.length() > 0)
					gc.drawString(label, x + at + 2, graphPlus ? y + 4 : y - 8 - gc.getFontMetrics().getHeight() + 4, true);
			}
		}
		if (verticalGraph)
			gc.drawLine(x, y, x, y - length);
		else
			gc.drawLine(x, y, x + length, y);
	}

	public double getPerMain() {
		return perMain;
	}

	public void setPerMain(double perMain) {
		this.perMain = perMain;
	}

	public void setGraphPlus(boolean graphPlus) {
		this.graphPlus = graphPlus;
	}

	public void setVerticalGraph(boolean verticalGraph) {
		this.verticalGraph = verticalGraph;
	}

	public void setLabelProvider(FigureMemoryComposite.LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
}

package org.fensafen.xucker.rcp.ui;

/**
 * Labels the main ticks of a ruler with numbers: tick i shows i times perMain, up to the tick
 * max; later ticks have no label.
 */
public class NumberLabelProvider implements FigureMemoryComposite.LabelProvider {
	private int perMain;
	private int max;

	public NumberLabelProvider(int perMain, int max) {
		this.perMain = perMain;
		this.max = max;
	}

	public String getLabel(int index) {
		return index > max ? "" : String.valueOf((long) index * perMain);
	}
}

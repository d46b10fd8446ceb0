/*
 * Builds a two-column grid: a blank corner cell, the top ruler, the left ruler and a draw2d
 * FigureCanvas whose contents are a ScalableLayeredPane. Each ruler moves its painter's origin by
 * the canvas viewport's view location when it paints. Both rulers are redrawn whenever either
 * scroll range model changes, so the ticks stay aligned with the figures. The max values and
 * verticalMemoryStart are read on each paint, but their setters do not redraw, so they take effect
 * at the next paint.
 */
package org.fensafen.xucker.rcp.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A scrolling draw2d canvas with rulers ("memori") along its top and left edges that follow the
 * scrolling. The left ruler counts up from verticalMemoryStart, the bottom row of the figures.
 */
public class FigureMemoryComposite extends Composite {

	/** Label of the main tick of a ruler with the given index. */
	public interface LabelProvider {
		/**
		 * index counts main ticks from 0, so index 2 is the third main tick along the ruler.
		 */
		public String getLabel(int index);
	}

	/** A ruler canvas, painted by its GraphMemoryPainter. */
	public abstract static class AbstractMemoryCanvas extends Canvas implements PaintListener {
		/**
		 * Each ruler has its own painter; the outer constructor switches the left one to vertical
		 * mode.
		 */
		protected SimpleGraphMemoryPainter painter = new SimpleGraphMemoryPainter();
		protected LabelProvider labelProvider;

		public AbstractMemoryCanvas(Composite parent) {
			super(parent, SWT.DOUBLE_BUFFERED);
			addPaintListener(this);
		}

		public SimpleGraphMemoryPainter getGraphMemoryPainter() {
			return painter;
		}

		/**
		 * The stored label provider is handed to the new painter, so replacing the painter keeps
		 * the labels.
		 */
		public void setGraphMemoryPainter(SimpleGraphMemoryPainter painter) {
			this.painter = painter;
			painter.setLabelProvider(labelProvider);
			redraw();
		}

		public void setLabelProvider(LabelProvider labelProvider) {
			this.labelProvider = labelProvider;
			painter.setLabelProvider(labelProvider);
			redraw();
		}
	}

	private FigureCanvas canvas;
	private ScalableLayeredPane scalableLayeredPane = new ScalableLayeredPane();
	private AbstractMemoryCanvas horizontalMemoryCanvas;
	private AbstractMemoryCanvas verticalMemoryCanvas;
	private int maxVerticalValue;
	private int maxHorizontalValue;
	private int verticalMemoryStart;

	public FigureMemoryComposite(Composite parent, int style, final int graphTop, final int graphLeft) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		// Zero margins and spacing keep the rulers flush against the canvas, so ruler offset 0
		// lines up with figure pixel 0.
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = layout.verticalSpacing = 0;
		setLayout(layout);
		// GridLayout places children in creation order, two per row. This order therefore gives a
		// first row of corner and top ruler and a second row of left ruler and canvas.
		Canvas corner = new Canvas(this, SWT.NONE);
		corner.setLayoutData(new GridData(graphLeft, graphTop));
		horizontalMemoryCanvas = new AbstractMemoryCanvas(this) {
			public void paintControl(PaintEvent e) {
				// canvas is read at paint time, after the constructor has assigned it. The offset
				// is negated: scrolled 120 px right, the ruler starts at x = -120, so its tick 120
				// sits at the left edge.
				int x = -canvas.getViewport().getViewLocation().x;
				// graphTop - 1 draws the ruler line on the bottom pixel row of the top ruler.
				painter.draw(e.gc, x, graphTop - 1, maxHorizontalValue);
			}
		};
		GridData hdata = new GridData(GridData.FILL_HORIZONTAL);
		hdata.heightHint = graphTop;
		horizontalMemoryCanvas.setLayoutData(hdata);
		verticalMemoryCanvas = new AbstractMemoryCanvas(this) {
			public void paintControl(PaintEvent e) {
				// The ruler's bottom is verticalMemoryStart in figure coordinates, shifted up by
				// the vertical scroll. For example, a start of 512 scrolled down by 100 puts the
				// bottom at 412.
				int bottom = verticalMemoryStart - canvas.getViewport().getViewLocation().y;
				painter.draw(e.gc, graphLeft - 1, bottom, maxVerticalValue);
			}
		};
		// Only the left ruler runs vertically, counting up from its bottom.
		verticalMemoryCanvas.getGraphMemoryPainter().setVerticalGraph(true);
		GridData vdata = new GridData(GridData.FILL_VERTICAL);
		vdata.widthHint = graphLeft;
		verticalMemoryCanvas.setLayoutData(vdata);
		canvas = new FigureCanvas(this);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		canvas.setContents(scalableLayeredPane);
		// One listener serves both range models; any scroll redraws both rulers, which reread the
		// view location.
		PropertyChangeListener scrolled = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				horizontalMemoryCanvas.redraw();
				verticalMemoryCanvas.redraw();
			}
		};
		canvas.getViewport().getHorizontalRangeModel().addPropertyChangeListener(scrolled);
		canvas.getViewport().getVerticalRangeModel().addPropertyChangeListener(scrolled);
	}

	public Control getCanvas() {
		return canvas;
	}

	public ScalableLayeredPane getScalableLayeredPane() {
		return scalableLayeredPane;
	}

	public SimpleGraphMemoryPainter getVerticalGraphPainter() {
		return verticalMemoryCanvas.getGraphMemoryPainter();
	}

	public SimpleGraphMemoryPainter getHorizontalGraphPainter() {
		return horizontalMemoryCanvas.getGraphMemoryPainter();
	}

	public Canvas getVerticalMemoryCanvas() {
		return verticalMemoryCanvas;
	}

	public void setVscrollLabelProvider(LabelProvider labelProvider) {
		verticalMemoryCanvas.setLabelProvider(labelProvider);
	}

	public void setHscrollLabelProvider(LabelProvider labelProvider) {
		horizontalMemoryCanvas.setLabelProvider(labelProvider);
	}

	public void setMaxVerticalValue(int maxVerticalValue) {
		this.maxVerticalValue = maxVerticalValue;
	}

	public void setMaxHorizontalValue(int maxHorizontalValue) {
		this.maxHorizontalValue = maxHorizontalValue;
	}

	public void setVerticalMemoryStart(int verticalMemoryStart) {
		this.verticalMemoryStart = verticalMemoryStart;
	}
}

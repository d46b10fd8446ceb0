/*
 * Shows a ScalableLayeredPane in a scrolling canvas with separate horizontal and vertical zoom.
 * setScale gives the zoom of the base axis to the whole pane and passes the ratio for the other
 * axis to each direct ScalableFigure child. The Resized listener restores the scroll position as a
 * fraction of the scrollable range when the pane's size changes. prevDimension, shared by both,
 * holds the size to compare against.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class IndepentScalebleLayerdPaneCanvas extends FigureCanvas {
    ScalableLayeredPane scalableLayeredPane;
    /**
     * Pane size recorded just before the last setScale and refreshed after each size change;
     * Resized compares against it to keep the scroll position proportional.
     */
    Dimension prevDimension; 
    /**
     * Refers to the canvas itself, set in the constructor, so the inner listener can reach the
     * scroll bars.
     */
    IndepentScalebleLayerdPaneCanvas lws;
    
    public double getHorizontalScale() {
        return horizontalScale;
    }

    public void setHorizontalScale(double horizontalScale) {
        this.horizontalScale = horizontalScale;
    }

    public ScalableLayeredPane getScalableLayeredPane() {
        return scalableLayeredPane;
    }

    public void setScalableLayeredPane(ScalableLayeredPane scalableLayeredPane) {
        this.scalableLayeredPane = scalableLayeredPane;
    }

    public double getVerticalScale() {
        return verticalScale;
    }

    public void setVerticalScale(double verticalScale) {
        this.verticalScale = verticalScale;
    }

    private double horizontalScale = 1.0;
    private double verticalScale = 1.0;
    /**
     * When true, the vertical scale is the pane scale and the horizontal one a per-figure ratio;
     * when false, the roles swap.
     */
    private boolean baseHorizontal = true;
    
    public boolean isBaseHorizontal() {
        return baseHorizontal;
    }

    public void setBaseHorizontal(boolean baseHorizontal) {
        this.baseHorizontal = baseHorizontal;
    }

    public IndepentScalebleLayerdPaneCanvas(Composite parent) {
        super(parent);
        lws = this;
        setLayout(new FillLayout());

        scalableLayeredPane = new ScalableLayeredPane();
        scalableLayeredPane.addFigureListener(new Resized());
        setContents(scalableLayeredPane);
    }
    
    /**
     * Scales the pane along one base axis and scales the child figures
     * along the other axis relative to it.
     * @param newW horizontal scale
     * @param newH vertical scale
     */
    public void setScale(double newW, double newH) {
    	double wchanged = newW / horizontalScale;
    	double hchanged = newH / verticalScale;
    	System.out.println("hzoom="+verticalScale+",newH="+newH+",hchanged="+hchanged);
    	lws.getHorizontalBar().getSelection();
    	lws.getVerticalBar().getSelection();
    	System.out.println("y-max:"+lws.getVerticalBar().getMaximum());
    	
    	System.out.println(scalableLayeredPane.getSize());

    	IFigure[] figures = null;
    	synchronized (this) {
            figures = (IFigure[])scalableLayeredPane.getChildren().toArray(new IFigure[scalableLayeredPane.getChildren().size()]);
    	}
        // The size before rescaling is stored so Resized can compute the old scroll fraction once
        // the pane changes size.
        prevDimension = scalableLayeredPane.getSize();

        if (baseHorizontal) {
            // Example: newW 2 and newH 0.5 give the pane scale 0.5 and each child a horizontal
            // factor of 4, so widths show at 2 times and heights at 0.5 times the defaults.
            double inW = newW / newH;
            for (int i = 0; i < figures.length; i++) {
                if (figures[i] instanceof ScalableFigure) {
                    ((ScalableFigure)figures[i]).setScale(inW, 1);
                }
            }
            scalableLayeredPane.setScale(newH);
        } else {
            // Mirror case: the pane takes newW and children get newH / newW vertically;
            // ScalableFigure passes these factors on to its own descendants.
            double inH = newH / newW;
            for (int i = 0; i < figures.length; i++) {
                if (figures[i] instanceof ScalableFigure) {
                    ((ScalableFigure)figures[i]).setScale(1, inH);
                }
            }
            scalableLayeredPane.setScale(newW);
        }
        horizontalScale = newW;
        verticalScale = newH;

        System.out.println("y-max-resized:"+lws.getVerticalBar().getMaximum());
        System.out.println(scalableLayeredPane.getSize());
        // Revalidating and laying out recompute the pane size and scroll ranges from the rescaled
        // figures.
        scalableLayeredPane.revalidate();
        layout();
    }    
    
    public class Resized implements FigureListener {

        /**
         * @see org.eclipse.draw2d.FigureListener#figureMoved(org.eclipse.draw2d.IFigure)
         */
        public void figureMoved(IFigure source) {
        	// Events that leave the size unchanged, including plain moves, keep the current scroll
        	// position.
        	if (source.getSize().equals(prevDimension))
        		return;
        	System.out.println("moved:"+source.getSize());
        	int scrollX = lws.getHorizontalBar().getSelection();
        	int scrollY = lws.getVerticalBar().getSelection();
        	System.out.println("canvas:"+lws.getClientArea());
        	
        	System.out.println("scrollX:"+scrollX);
        	System.out.println("scrollY:"+scrollY);
        	
        	double px = 0;
        	double py = 0;
        	// The offset is kept as a fraction of the scrollable range: scrollX 300, old width
        	// 1000 and client width 400 give px 0.5, and a new width of 1600 gives an offset of
        	// 600. This is skipped at offset 0 or before any size is recorded.
        	if (scrollX != 0 && prevDimension != null) {
                px = (double)scrollX / (double)(prevDimension.width-lws.getClientArea().width);
                double newP = (double)(scalableLayeredPane.getSize().width-lws.getClientArea().width) * px;
                lws.scrollToX((int)newP);
        	}
        	if (scrollY != 0 && prevDimension != null) {
                py = (double)scrollY / (double)(prevDimension.height-lws.getClientArea().height);
                double newP = (double)(scalableLayeredPane.getSize().height-lws.getClientArea().height) * py;
                lws.scrollToY((int)newP);
        	}
        	

        	// Recording the new size turns a repeated event with the same size into a no-op.
        	prevDimension = source.getSize();
        	System.out.println("changeX:"+lws.getHorizontalBar().getSelection());
        	System.out.println("x-max:"+lws.getHorizontalBar().getMaximum());
        	System.out.println("changeY:"+lws.getVerticalBar().getSelection());
        	System.out.println("y-max:"+lws.getVerticalBar().getMaximum());
        }
        
    }
}

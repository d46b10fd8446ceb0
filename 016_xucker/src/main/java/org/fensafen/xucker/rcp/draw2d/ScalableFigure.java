/*
 * A figure whose size is its default size times separate width and height zoom factors. setScale
 * stores the factors, resizes, and passes them on to each child that is also a ScalableFigure, so
 * a whole subtree takes one scale.
 */
package org.fensafen.xucker.rcp.draw2d;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;

public class ScalableFigure extends Figure {
	protected double vzoom = 1.0;
    protected double wzoom = 1.0;
    
    protected int defaultWidth;
    protected int defaultHeight;
    
    public ScalableFigure(int defaultWidth, int defaultHeight) {
    	this.defaultWidth = defaultWidth;
    	this.defaultHeight = defaultHeight;
    }

    public void setScale(double v) {
        setScale(v, v);
    }
    
    public void setScale(double w, double h) {
        vzoom = h;
        wzoom = w;
        resize();
        getChildren();
        IFigure[] figures = null;
        figures = (IFigure[])getChildren().toArray(new IFigure[getChildren().size()]);
        System.out.println("size:"+figures.length);
        for (int i = 0; i < figures.length;i++) {
            if (figures[i] instanceof ScalableFigure) {
                ((ScalableFigure)figures[i]).setScale(w, h);
            }
        }
    }
    
    public void resize() {
        int w = 0;
        // Sizes are truncated toward zero: a default width of 150 gives 75 at zoom 0.5 and 49 at
        // zoom 0.333.
        w = (int)((double)defaultWidth*wzoom);
        int v = 0;
        v = (int)((double)defaultHeight*vzoom);
        setSize(w, v);
    }
}

/*
 * Tests the scalable draw2d figures and a canvas that zooms its two axes separately. Before each
 * test, a 40×20 red image and a 200×100 canvas image are made, and both are disposed after it.
 * paint draws a figure onto the canvas over white and reads back one pixel, so the colour checks
 * show where a drawn image ends.
 */
package org.fensafen.xucker.rcp.draw2d;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScalableFiguresTest {
	private Display display;
	private Image red;
	private Image canvas;

	@Before
	public void images() {
		display = Display.getDefault();
		// The red image is returned by the key lookup lambdas that the image figures are given.
		red = new Image(display, 40, 20);
		GC gc = new GC(red);
		gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
		gc.fillRectangle(0, 0, 40, 20);
		gc.dispose();
		canvas = new Image(display, 200, 100);
	}

	@After
	public void dispose() {
		red.dispose();
		canvas.dispose();
	}

	/** Paints the figure on a white canvas and gives the colour at (x, y). */
	private RGB paint(Figure figure, int x, int y) {
		GC gc = new GC(canvas);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 200, 100);
		SWTGraphics graphics = new SWTGraphics(gc);
		figure.paint(graphics);
		graphics.dispose();
		gc.dispose();
		ImageData data = canvas.getImageData();
		// getPixel gives a raw pixel value, and the palette turns it into an RGB whatever the
		// image's depth.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	public void scalableFigureScalesItselfAndItsChildren() {
		ScalableFigure parent = new ScalableFigure(100, 50);
		ScalableFigure child = new ScalableFigure(10, 30);
		parent.add(child);
		// Sizes are base size times scale on each axis: the parent 100×50 becomes 200×25, and the
		// child 10×30 becomes 20×15 because it takes the parent's scale.
		parent.setScale(2, 0.5);
		assertEquals(new Dimension(200, 25), parent.getSize());
		assertEquals(new Dimension(20, 15), child.getSize());
		parent.setScale(0.5);
		// The child comes out 5×15, which is 10×0.5 by 30×0.5.
		assertEquals(new Dimension(5, 15), child.getSize());
	}

	@Test
	public void scalableImageFigureStretchesTheImageByItsZoom() {
		Figure parent = new Figure();
		ScalableImageFigure figure = new ScalableImageFigure(key -> key.equals("red") ? red : null, "red", 10, 10);
		parent.add(figure);
		figure.setScale(2, 1);
		// The first paint is what gives the figure its size from the image; the size check comes
		// after it.
		paint(figure, 0, 0);
		// The figure's size is the 40×20 image stretched 2 by 1; the 10×10 passed to the
		// constructor does not decide it.
		assertEquals(new Dimension(80, 20), figure.getSize());
		// Pixel 79 is still inside the 80-wide stretched image and pixel 81 is past it, which
		// shows the stretch really happened.
		assertEquals(new RGB(255, 0, 0), paint(figure, 79, 19));
		assertEquals(new RGB(255, 255, 255), paint(figure, 81, 19));
	}

	@Test
	public void cachedImageFigureTakesTheImageSize() {
		CachedImageFigure figure = new CachedImageFigure(key -> key.equals("red") ? red : null, "red", 100, 100);
		paint(figure, 0, 0);
		// The image's own 40×20 wins over the 100×100 given to the constructor.
		assertEquals(new Dimension(40, 20), figure.getSize());
		assertEquals(new RGB(255, 0, 0), paint(figure, 39, 19));
		assertEquals(new RGB(255, 255, 255), paint(figure, 41, 19));
	}

	@Test
	public void canvasZoomsTheAxesIndependently() {
		Shell shell = new Shell(display);
		try {
			IndepentScalebleLayerdPaneCanvas canvas = new IndepentScalebleLayerdPaneCanvas(shell);
			ScalableFigure figure = new ScalableFigure(100, 40);
			canvas.getScalableLayeredPane().add(figure);
			canvas.setScale(3, 2);
			// The pane takes the vertical factor 2, and the figure makes up the rest of the
			// horizontal zoom: 100×3/2 gives 150, while the height stays 40.
			assertEquals(new Dimension(150, 40), figure.getSize());
			assertEquals(2.0, canvas.getScalableLayeredPane().getScale(), 0);

			canvas.setBaseHorizontal(false);
			canvas.setScale(2, 4);
			// With setBaseHorizontal(false), the pane takes the horizontal factor 2, and the
			// figure's height is stretched by 4/2: 40 becomes 80.
			assertEquals(new Dimension(100, 80), figure.getSize());
			assertEquals(2.0, canvas.getScalableLayeredPane().getScale(), 0);
		} finally {
			shell.dispose();
		}
	}
}

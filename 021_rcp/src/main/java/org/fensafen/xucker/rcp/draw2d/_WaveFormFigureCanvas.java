/*
 * Draw2d canvas that stacks the layers of a waveform view: a background layer, a layer holding a
 * translucent selection band and a position marker, a chain of waveform figures, and a foreground
 * layer. Press and release points are converted to content x by adding the horizontal scroll
 * offset, and the pair becomes a selection range. Dragging with the button held moves the marker,
 * stretches the selection, and scrolls near the edges.
 */
package org.fensafen.xucker.rcp.draw2d;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Composite;

public class _WaveFormFigureCanvas extends FigureCanvas {
	public static final int NORMAL =0;
	private int mode=NORMAL;
	private double hzoom =1;
	private double vzoom = 0.5 ;
	private LocationFigure locationFigure;
	private Panel panel;
	private WaveFormFigure waveFormFigure;
	private ChainedFlowFigure flowFigure;
	private AlphaLayerFigure selectionFigure;
	public Figure getBackgroundFigure() {
		return backgroundFigure;
	}
	public void setBackgroundFigure(Figure backgroundFigure) {
		this.backgroundFigure = backgroundFigure;
	}
	public Figure getForegroundFigure() {
		return foregroundFigure;
	}
	public void setForegroundFigure(Figure foregroundFigure) {
		this.foregroundFigure = foregroundFigure;
	}

	/**
	 * Distance in pixels from a visible edge within which dragging or moving the position scrolls
	 * the view.
	 */
	private int autoScrollMargin =20;
	double splitframe =0.01;
	/**
	 * True while a drag scroll loop runs, so that nested mouseMove calls do not start a second
	 * loop.
	 */
	private boolean drugged;
	// The pointer's latest x during a drag; mouseMove calls nested in the scroll loop update it.
	private int dragX;
	boolean pressed;
	int  mouseDown, mouseUp;
	
	private Figure backgroundFigure;
	private Figure foregroundFigure;

	public static Log log = LogFactory.getLog(_WaveFormFigureCanvas.class);
	public _WaveFormFigureCanvas(Composite parent) {
		super(parent);
		panel = new Panel();
		setContents(panel);

		backgroundFigure =  new EmptyFigure(this); 
		panel.add(backgroundFigure);
		
		EmptyFigure inPanel = new EmptyFigure(this); 
		panel.add(inPanel);

		selectionFigure = new AlphaLayerFigure( ColorConstants.gray,128);
		selectionFigure.setVisible(false);
		inPanel.add(selectionFigure);
			
		// StackLayout gives every layer the panel's full bounds. The add order sets the paint
		// order, with later children drawn over earlier ones.
		panel.setLayoutManager(new StackLayout());

		flowFigure = new ChainedFlowFigure();
		panel.add(flowFigure);
		
		locationFigure = new LocationFigure(this);
		inPanel.add(locationFigure);

		foregroundFigure =  new EmptyFigure(this); 
		panel.add(foregroundFigure);

		addMouseListener(new CanvasMouse());
		addMouseMoveListener(new CanvasMouseMotion());
	}
	/**
	 * Moves the marker to content x and scrolls one increment when x comes within autoScrollMargin
	 * of either visible edge. Example: width 500, scroll offset 100, margin 20; x above 580
	 * scrolls right and x below 120 scrolls left.
	 */
	public void moveCurrentPosition(int x){
		log.info("moveLocation:" +
				x);
		locationFigure.move(x);
		if(x> getClientArea().width 
				+	getHorizontalBar().getSelection()
					- autoScrollMargin )
			autoScroll(1);
		else if(x < getHorizontalBar().getSelection() + autoScrollMargin)
			autoScroll(-1);
	}
	public void setCurrentPosition(int location){
		locationFigure.move(location);
	}
	public int getCurrentPosition(){
		return locationFigure.getCurrent() ;
	}
	
	public int getLastPosition(){
		int margin=5;
		return flowFigure.getSize().width + margin;
	}
	
	/**
	 * Each child of the flow figure covers 256 pixels, so x selects child x/256 at offset x%256;
	 * x=600 reads child 2 at offset 88. Returns 0 for a negative x, a missing child, or an offset
	 * past that child's length.
	 */
	public int getXByte(int x){
		
		if(x<0)
			return 0;
		int figureIndex = x/256;
		int at = x%256;
		at = Math.max(0,at);
		if(figureIndex>=flowFigure.getChildren().size()){
			return 0;
		}
		WaveFormFigure figure= (WaveFormFigure)flowFigure.getChildren().get(figureIndex);
		if(figure!=null && at < figure.getLength())
			return figure.getByteAt(at);
		else
			return 0;
	}
	
	public void loadWave(File file){
		throw new Error("Unresolved compilation problem: \n\tThe method toWavValue(double, File, int, WaveFormUtils.Canceller) in the type WaveFormUtils is not applicable for the arguments (double, File, int)\n");
	}
	
	public void loadWave(InputStream input){}
	public static class EmptyFigure extends Figure{
		final _WaveFormFigureCanvas outer;
		public EmptyFigure(_WaveFormFigureCanvas canvas){
			this.outer= canvas;
		}
	}
	/**
	 * Vertical marker line of height 256, with a dot at height/2 plus the sample value. Its
	 * location is shifted left by markSize so the line sits on the requested x: move(100) places
	 * it at 98, and getCurrent returns 100.
	 */
	public static class LocationFigure extends Figure{
		int markSize;
		int value;
		int height;
		final _WaveFormFigureCanvas outer;

		public LocationFigure(_WaveFormFigureCanvas canvas){
			this.outer= canvas;
			markSize=2;
			value=128;
			height=256;
			setSize(1+markSize * 2, 256 );
			setForegroundColor(ColorConstants.cyan);
			setBackgroundColor(ColorConstants.cyan);
		}
		public int getCurrent(){
			return getLocation().x+markSize;
		}
		public void move(int location) {
			setLocation(new Point(location-markSize,0));
			setValue(outer.getXByte(location));
		}
		
		public void paintFigure(Graphics g) {
			g.drawLine(markSize + getClientArea().x, getClientArea().y,
					markSize + getClientArea().x, getClientArea().y+height);
			g.fillOval(getClientArea().x,getClientArea().y+value,markSize*2,markSize*2);
		}
		public void setValue(int volume) {
			value = height/2 + volume;
		}
	}
	
	/**
	 * duration is a direction factor: 1 scrolls right and -1 scrolls left, each by one scrollbar
	 * increment.
	 */
	public void autoScroll(int duration) {
		log.info("autoScroll:" +
				duration);
		int  v = getHorizontalBar().getIncrement(); 
		scrollToX(getHorizontalBar().getSelection() + v*duration);
	}
	
	public class CanvasMouse implements MouseListener {
		public void mouseDoubleClick(MouseEvent e) {
		}
		public void mouseDown(MouseEvent e) {
				mouseDown = e.x+getHorizontalBar().getSelection(); 
				pressed=true;
		}
		public void mouseUp(MouseEvent e) {
			mouseUp =e.x+getHorizontalBar().getSelection(); 
			updateSelect();
			pressed=false;
		}
	}
	
	public class CanvasMouseMotion  implements MouseMoveListener {
		public void mouseMove(MouseEvent e) {
			// Runs only when button 1 alone is in the state mask; a held modifier key makes the
			// equality fail.
			if(e.stateMask==SWT.BUTTON1){
				log.info("mosue-drug");
				if(drugged){
					log.warn("already-pressed-break");
					dragX = e.x;
					return;
				}
				// keep scrolling while the button is held near an edge
				dragX = e.x;
				while(pressed){
					drugged=true;
					mouseUp =dragX+getHorizontalBar().getSelection(); 
					log.info("mosue-up:"+mouseUp);
					if(mode==NORMAL){
						setCurrentPosition(dragX+getHorizontalBar().getSelection() );
					}				
					updateSelect();
					// Scrolls right only when the drag runs rightward from the press point and the
					// pointer is near the right edge; the loop stops once the thumb reaches the
					// end.
					if(mouseUp>mouseDown && dragX > 
						_WaveFormFigureCanvas.this.getClientArea().width - autoScrollMargin){
						autoScroll(1);
						if ((getHorizontalBar().getSelection() 
								>= (getHorizontalBar().getMaximum() - getHorizontalBar().getThumb())))
								break;
						try {
							Thread.sleep(30);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					else if(mouseUp<mouseDown && dragX < autoScrollMargin
							&& getHorizontalBar().getSelection()>0){
						autoScroll(-1);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}

					else
						break;

					// Dispatching pending events lets a mouseUp arrive and clear pressed, which is
					// the only way the loop sees the release.
					if (!getShell().isDisposed()) {
						while (getShell().getDisplay().readAndDispatch()) {
							// 溜まったイベントをすべて処理し、空になったら待たずに戻る
						}
					}
				}
				drugged=false;
			}
		}

	}
	/**
	 * Orders the two ends and shows the band only when they are more than one pixel apart.
	 * Example: down 50 and up 52 select 50 to 52, while up 51 hides the band.
	 */
	public void updateSelect(){
		int p1,p2;
		p1= mouseUp;
		p2= mouseDown;
		if(mouseUp>mouseDown){
			p1 = mouseDown;
			p2= mouseUp;
		}
		if(p2>p1+1)
			select(p1,p2);
		else
			unselect();
	}
	private void unselect(){
		selectionFigure.setVisible(false);
	}
	private void select(int p1,int p2) {
		selectionFigure.setLocation(new Point(p1,0));
		selectionFigure.setSize(p2 -p1 , 256);
		selectionFigure.setVisible(true);
		log.info("select:"+selectionFigure.getClientArea());
	}
	/**
	 * Packs the range into a Point, with x as the start and y as the end, or returns null when
	 * nothing is selected.
	 */
	public Point getSelection(){
		if(selectionFigure.isVisible())
			return new Point(
					selectionFigure.getLocation().x
					, selectionFigure.getLocation().x + selectionFigure.getSize().width);
		else
			return null;
	}

}

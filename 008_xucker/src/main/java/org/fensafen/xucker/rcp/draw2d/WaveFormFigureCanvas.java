/*
 * Displays audio sample data as a zoomable, horizontally scrollable waveform on an SWT canvas
 * drawn through a draw2d LightweightSystem, with a current-position marker and a mouse-drag
 * selection. Loaded byte arrays become a chain of WaveFormFigure children inside inPanel. That
 * panel is byteLength times the zoom factor wide, and its x location is the negative scrollbar
 * selection, so scrolling moves the panel rather than the data. Positions are stored as "real"
 * values and mapped to canvas pixels by realToCanvasValue and canvasToRealValue, which depend on
 * zoom, baseMemoryPixel, splitframe and inPanel's x offset. The figure and canvas mouse listeners
 * share pressed, mouseDown and mouseUp. Dragging near an edge starts a Drugging thread that
 * scrolls on the display thread until the button is released.
 */
package org.fensafen.xucker.rcp.draw2d;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.audio.WaveFormUtils;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.rcp.ui.DefaultZoom;

/**
 * WaveForm Canvas Class.
 * However this figure is for waveform frame data. 
 */
public class WaveFormFigureCanvas extends Canvas {

	public static Log log = LogFactory.getLog(WaveFormFigureCanvas.class);

	public static final int NORMAL = 0;
	/**
	 * Only NORMAL is defined; in that mode a drag also moves the current-position marker to the
	 * pointer.
	 */
	private int mode;
	
	{
		mode = NORMAL;
	}
	
	
	/**
	 * Holds the list of zoom steps and the selected index; its value scales widths horizontally
	 * everywhere below.
	 */
	private DefaultZoom zoom;
	private double hzoom = 1.0;
	private double vzoom = 0.5;
	private LocationFigure locationFigure;
	private EmptyFigure rootFigure;
	private WaveFormFigure waveFormFigure;
	private ChainedFlowFigure flowFigure;
	private AlphaLayerFigure selectionFigure;
	/**
	 * Selection bounds are kept in real units, so SelectionFigure can rebuild its pixel rectangle
	 * after a zoom or scroll.
	 */
	private int selectionStart;
	private int selectionEnd;
	
	
	/**
	 * Current position in real units; its canvas x is always derived through realToCanvasValue
	 * rather than stored.
	 */
	private int current;
	
	/** lightweight system */
	private LightweightSystem lws;
	/**
	 * When set, it is notified from LocationFigure.move each time the marker moves.
	 */
	private WaveFormListener waveFormListener;
	
	
	public Figure getBackgroundFigure() {
		return backgroundFigure;
	}


	/**
	 * Only replaces the field; the figure added to rootFigure in the constructor stays in the
	 * tree.
	 */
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
	 * Pixel distance from either client edge within which marker moves and drags trigger automatic
	 * scrolling.
	 */
	private int autoScrollMargin = 20;
	
	/**
	 * Multiplied with baseMemoryPixel in the real/canvas conversions and passed to WaveFormUtils
	 * when byte lists are built.
	 */
	double splitframe;
	Shell shell;

	
	/**
	 * With splitframe 0.01 the product baseMemoryPixel*splitframe is 1.0, so by default a real
	 * value converts to pixels by the zoom factor alone.
	 */
	private int baseMemoryPixel = 100;
	private int perFigure = 2048;													  
	

	/**
	 * Stacks flowFigure and memoryFigure at the same size; resize keeps it as wide as the scaled
	 * waveform.
	 */
	private DoubleScalableFigure resisableFigure;
	/** Scroll drug-movement object. */
	private Drugging drugging;


	/** press on mouse in canvas */
	boolean pressed;
	/** selection is started pixel location. */	
	int mouseDown;
	/** selection is ended pixel location. */
	int mouseUp;
	
	private Figure backgroundFigure;
	private Figure foregroundFigure;
	/**
	 * Scrolled container: scrollToX sets its x to minus the scrollbar selection, and the
	 * conversions add that x back.
	 */
	private DoubleScalableFigure inPanel;
	private MemoryFigure memoryFigure;
	
	/**
	 * Sum of the lengths of all loaded byte arrays, i.e. the waveform width before zooming.
	 */
	private int byteLength;
	

	/**
	 * @param parent parent-swt-composite.
	 */
	public WaveFormFigureCanvas(Composite parent) {
		super(parent, SWT.NO_REDRAW_RESIZE|SWT.V_SCROLL|SWT.H_SCROLL);
		
		splitframe = 0.01;
		baseMemoryPixel = 100;
		perFigure = 256*8; //2048
		shell = this.getShell();
		
		zoom = new DefaultZoom();
		zoom.setZooms(new double[]{
				1.0/128,1.0/64,1.0/32,1.0/16,1.0/8,1.0/4,1.0/2,    1.00,2.0,4.0
		});
		// Index 5 selects 1/4 from the list above as the starting zoom.
		zoom.setZoomIndex(5);
		
		lws = new LightweightSystem(this);
		getHorizontalBar().addSelectionListener(new ScrollHorizontalMove());
		
		// autoScroll moves by this increment, so each automatic step is 100 pixels.
		getHorizontalBar().setIncrement(100);

		rootFigure = new EmptyFigure(this);
		// Children are painted in the order added, so background is lowest and foregroundFigure,
		// added last, lies on top.
		lws.setContents(rootFigure);
		
		backgroundFigure = new EmptyFigure(this);
		rootFigure.add(backgroundFigure);
		
		inPanel = new DoubleScalableFigure(1,1);
		// No layout manager, so the selection and location figures keep the positions and sizes
		// set explicitly on them.
		inPanel.setLayoutManager(null);
		
		
		resisableFigure = new DoubleScalableFigure(1,1);
		// StackLayout makes the waveform chain and the memory grid overlap, both filling this
		// figure.
		resisableFigure.setLayoutManager( new StackLayout() );
		inPanel.add(resisableFigure);
		
		rootFigure.add(inPanel);
		
		flowFigure = new ChainedFlowFigure();
		resisableFigure.add(flowFigure);
		
		memoryFigure = new MemoryFigure(this);
		resisableFigure.add(memoryFigure);
		
		selectionFigure = new SelectionFigure( this, ColorConstants.gray , 128);
		selectionFigure.setVisible(false);
		inPanel.add(selectionFigure);
		
		locationFigure = new LocationFigure(this);
		inPanel.add(locationFigure);
		
		// Sized to the client area in resize and ResizeCheck; as the topmost figure carrying mouse
		// listeners it takes draw2d mouse events over the panel.
		foregroundFigure = new EmptyFigure(this);
		foregroundFigure.setVisible(true);
		rootFigure.add(foregroundFigure);

		
		this.addMouseListener(new CanvasMouse());
		this.addMouseMoveListener(new CanvasMouseMotion());
		
		foregroundFigure.addMouseMotionListener(
			new FigureMouseMotion());
		addControlListener(new ResizeCheck());
		foregroundFigure.addMouseListener(new FigureMouse());

	}

	
	/**
	 * Overlay for the selected range; setScale ignores its arguments and rebuilds the rectangle
	 * from the stored real selection bounds.
	 */
	public static class SelectionFigure extends AlphaLayerFigure{

		final WaveFormFigureCanvas canvas;
		
		public SelectionFigure(WaveFormFigureCanvas canvas, Color color, int alpha) {
			super(color, alpha);
			this.canvas = canvas;
		}
		
		@Override
		public void setScale(double w, double h) {
			if( canvas.selectionFigure.isVisible() ) {
				canvas.setSelectRealValue(canvas.selectionStart, canvas.selectionEnd);
			}
		}
	}
	
	public double getZoom() {
		return zoom.getZoom();
	}
	
	public DoubleScalableFigure getInFigure() {
		return resisableFigure;
	}
	

	/**
	 * Clears the chain and the length, so getWaveFormSize returns 0 at the next resize.
	 */
	public void removeWaveForm(){
		flowFigure.removeAll();
		byteLength = 0;

	}
	
	/**
	 * Dragging the scrollbar shifts inPanel to the new selection through scrollToX.
	 */
	public class ScrollHorizontalMove implements SelectionListener{

		public void widgetSelected(SelectionEvent e) {
			scrollToX(getHorizontalBar().getSelection());
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
	
	/**
	 * Steps the zoom up and, if the value changed, relayouts and scrolls so the current marker
	 * sits at the centre of the client area.
	 */
	public void zoomUp(){
		
		
		double bs = (double)getHorizontalBar().getSelection() / 
			((double)getHorizontalBar().getMaximum() - getHorizontalBar().getThumb() );
		
		double currentZoom = zoom.getZoom();
		zoom.zoomUp();
		// When the step leaves the zoom unchanged, nothing is relaid out or scrolled.
		if( currentZoom != zoom.getZoom() ){
			double value = zoom.getZoom();
			log.info("zoom:"+value);
			inPanel.setScale(value, 1.0);
			resize();

			int cx = getCurrentMouseValue();
			log.trace(
				new StringBuffer().append("currentV:")
					.append(cx)
					.append(",half-client=")
					.append( getClientArea().width/2 )
					.append(",scroll=").append(getHorizontalBar().getSelection())
					.toString()
				);
			// Marker canvas x is real*zoom - selection, so adding the selection back gives
			// real*zoom - width/2; e.g. real 4000, zoom 0.5, width 600 scrolls to 1700.
			scrollToX(cx - (getClientArea().width/2) + getHorizontalBar().getSelection()  );
		}
	}

	
	/**
	 * Steps the zoom down; after relayout it either resets scrolling (waveform now narrower than
	 * the client) or centres the current marker as zoomUp does.
	 */
	public void zoomDown(){
		double bs = (double)getHorizontalBar().getSelection() / 
			((double)getHorizontalBar().getMaximum() - getHorizontalBar().getThumb() );
				
		double currentZoom = zoom.getZoom();
		zoom.zoomDown();
		if( currentZoom != zoom.getZoom() ){
			double value = zoom.getZoom();
			inPanel.setScale(value, 1.0);
			resize();
			int newb = 
				(int) ( 
					(getHorizontalBar().getMaximum() - getHorizontalBar().getThumb() ) 
					* bs );
			
			// Same test as rescrollbar; a waveform narrower than the view needs no scrolling, so
			// it is pinned at 0.
			if( getClientArea().width > getWaveFormSize() ) {
				log.info(new StringBuffer()
						.append( "disable-scrollbar:client-size=" ).append(getClientArea().width)
							.append(",waveformsize=").append(getWaveFormSize())
						.append(",zoom=").append(zoom.getZoom())
						.append(",bytelength=").append(byteLength)
						.append(",currentzoom=").append(currentZoom)
						.toString());
				getHorizontalBar().setEnabled(false);
				scrollToX(0);
			}else{
				
				//USE CURRENT POSITION AUTO SCROLL 
				int cx = getCurrentMouseValue();
				log.info(
					new StringBuffer().append("currentV:")
						.append(cx)
						.append(",half-client=")
						.append( getClientArea().width/2 )
						.append(",scroll=").append(getHorizontalBar().getSelection())
						.toString()
					);
				scrollToX(cx - (getClientArea().width/2) + getHorizontalBar().getSelection() );
			}
			
		}
	}
	
	/**
	 * when resize client of canvas, recheck horizontal bar enabled/disabled.  
	 *
	 */
	public class ResizeCheck implements ControlListener{

		public void controlMoved(ControlEvent e) {
			log.trace("moved");
		}

		public void controlResized(ControlEvent e) {
			log.info(new StringBuffer().append("client:").append(getClientArea()).toString());
			// Background and foreground must track the client area so the foreground keeps
			// catching mouse events over the whole canvas.
			backgroundFigure.setBounds(new Rectangle(getClientArea()));
			foregroundFigure.setBounds(new Rectangle(getClientArea()));
			rescrollbar();
		}
	}

	/**
	 * Matches the horizontal scrollbar to the scaled waveform width and the visible client width.
	 */
	public void rescrollbar(){
		int waveFormSize = getWaveFormSize();
		log.trace(new StringBuffer().append("client:").append(getClientArea()).toString());
		log.trace(new StringBuffer().append("before-horizontalbar:")
				.append(getHorizontalBar().getMaximum())
				.append(",")
				.append(getHorizontalBar().getThumb())
				.toString());
		if( getClientArea().width > waveFormSize ) {
			getHorizontalBar().setEnabled(false);
			scrollToX(0);
		}else{
			// Maximum is the full width and the thumb the visible width, so selections run from 0
			// to the hidden overflow; e.g. 25000 and 800 allow 0..24200.
			getHorizontalBar().setMaximum(waveFormSize);
			getHorizontalBar().setThumb(getClientArea().width);
			getHorizontalBar().setEnabled(true);
		}
		log.trace(new StringBuffer().append("after-horizontalbar:")
				.append(getHorizontalBar().getMaximum())
				.append(",")
				.append(getHorizontalBar().getThumb())
				.toString());
	}
	
	/**
	 * Moves the marker to a real position and scrolls one increment when the marker lands within
	 * autoScrollMargin of a client edge.
	 */
	public void moveCurrentPosition(int tx){
		
		setCurrentRealValue(tx);
		
		//calc symbol location x
		int x = getCurrentMouseValue()  - inPanel.getBounds().x - getHorizontalBar().getSelection();
		if( x > getClientArea().width - autoScrollMargin ) {
			log.info( 
					new StringBuffer()
					.append("auto-x:")
						.append("tx=").append(tx)
						.append(",x=").append(x)
						.append(",inPanel.x=").append(inPanel.getBounds().x)
						.append(",client-width=").append(getClientArea().width)
						.append(",scroll=").append(getHorizontalBar().getSelection())
					.toString());
			autoScroll(1);

		}else if( x < autoScrollMargin ){
			autoScroll(-1);
		}else{
			log.trace("no scroll");
		}
		
	}
	
	

	
	public int getCurrentRealValue(){
		return current;
	}

	public int getCurrentMouseValue(){
		// Converts the stored real position to a canvas pixel using the current zoom and scroll
		// offset.
		return this.realToCanvasValue(current);
	}

	public int getLastPosition(){
		int margin = 5;
		// Unaffected by zoom; e.g. byteLength 2048 with defaults gives 2048*100*0.01 + 5 = 2053.
		int w = (int)( byteLength * baseMemoryPixel  * splitframe  )  + margin;
		return w;
	}

	/**
	 * Treats x as an unscaled index: each chained figure covers 256 values, so x 600 reads index
	 * 88 of the third figure.
	 */
	public int getXByte(int x){
		if( x<0 ) return 0;
		int idx = x / 256;
		int at = x % 256;
		
		at = Math.max(0,at);
		
		// Past the last figure, or past the figure's own length, the result is 0 rather than an
		// exception.
		if( idx >= flowFigure.getChildren().size() ) return 0;
		WaveFormFigure figure = (WaveFormFigure)flowFigure.getChildren().get(idx);
		if( figure != null && at < figure.getLength() ){
			return figure.getByteAt(at);
		}
		return 0;
	}
	
	/**
	 * Builds placeholder data for the given duration and loads it like real audio through
	 * setByteData.
	 */
	public void loadEmpty(long durationMillisecond){
		log.info("ms:" + WaveUtils.toMillisecondLabel(durationMillisecond) );
		List byteList = WaveFormUtils.toWavEmptyValue(splitframe, durationMillisecond, perFigure);
		log.info("listSize:" + byteList.size());

		setByteData(byteList);
	}
	
	
		
	/**
	 * Converts the stream into byte arrays using splitframe and perFigure without touching the
	 * display.
	 */
	public List loadByteList(AudioInputStream input){
		List byteList = WaveFormUtils.toWavValue(splitframe, input, perFigure);
		log.trace("listSize:" + byteList.size());
		return byteList;
	}
	
	public void loadWave(AudioInputStream input){
		List list = loadByteList(input);
		setByteData(list);
	}
	
	/**
	 * Replaces all waveform figures with one per array, recomputes byteLength from their lengths,
	 * then relayouts once at the end.
	 */
	public void setByteData(List byteList) {
		flowFigure.removeAll();
		log.trace("removeAll");
		byteLength = 0;
		for(int i=0;i<byteList.size();i++){
			
			byte[] bt = (byte[])byteList.get(i);
			// The 256 here matches the divisor getXByte uses to find which figure holds an index.
			WaveFormFigure wf = new WaveFormFigure(bt, 256);
			flowFigure.addChainedFigure(wf);
			wf.setForegroundColor(ColorConstants.orange);
			byteLength += bt.length;
			
		}
		resize();

	}
	
	/**
	 * load wave data to graph. 
	 * 
	 * @param file pcm data.
	 */
	public void loadWave(File file){
		log.trace("open:"+file);
		// If the file cannot be opened or decoded the exception is only logged or printed, and the
		// previously loaded data stays shown.
		try {
			loadWave(AudioSystem.getAudioInputStream(file) );
		} catch (FileNotFoundException e) {
			log.warn( e );
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public int getWaveFormSize(){
		// Scaled width in pixels, truncated; e.g. byteLength 100000 at zoom 0.25 gives 25000.
		return (int)( byteLength * zoom.getZoom() );
	}
	
	/**
	 * Applies the current zoom and data length to the panel sizes and then refits the scrollbar.
	 */
	public void resize(){
		int waveFormSize = getWaveFormSize();
		
		// The panel is a fixed 256 pixels high; the location and selection figures use the same
		// height.
		inPanel.setSize(waveFormSize, 256);
		resisableFigure.setSize(waveFormSize, 256);
		flowFigure.setScale(zoom.getZoom(), 1.0);
		log.info(
			new StringBuffer()
				.append("zoom:")
				.append( zoom.getZoom())
				.toString()
			);
		
		log.info(
			new StringBuffer()
				.append("waveFormSize:")
				.append( waveFormSize )
				.toString()
			);
				
		inPanel.revalidate();
		log.info(
			new StringBuffer()
				.append("panelSize:")
				.append( inPanel.getClientArea() )
				.toString()
			);
		
		backgroundFigure.setBounds(new Rectangle(getClientArea()));
		foregroundFigure.setBounds(new Rectangle(getClientArea()));
		
		// Must follow the size change because the scrollbar limits are read from getWaveFormSize
		// and the client area.
		rescrollbar();
		rootFigure.revalidate();
		log.info(
			new StringBuffer().append("root:").append(rootFigure.getClientArea()).toString()
			);
	}

	
	/**
	 * Current-position marker: a vertical line with a small dot whose height shows the data value
	 * under the line.
	 */
	public static class LocationFigure extends DoubleScalableFigure{

		int markSize;
		int value;
		int height;
		final WaveFormFigureCanvas canvas;		
		
		public LocationFigure( WaveFormFigureCanvas canvas ) {
			super(1 ,1);
			this.canvas = canvas;
			markSize = 2;
			value = 128;
			height = 256;
			
			// Width 1 + 2*markSize = 5 pixels, so the line at offset markSize is centred.
			setSize(1+markSize*2, height);
			setForegroundColor(ColorConstants.gray);
			setBackgroundColor(ColorConstants.gray);
			
		}
		
		/**
		 * On a scale change the marker is repositioned from the stored real position so it stays
		 * on the same data.
		 */
		@Override
		public void setScale(double w, double h) {
			wzoom = w;
			canvas.setCurrentRealValue(canvas.current);
		}
		
		public int getCurrent(){
			return getLocation().x + markSize;
		}
		
		/**
		 * Moves the marker so its line sits at the given canvas x and samples the data there for
		 * the dot.
		 */
		public void move(int location){
			if( canvas.waveFormListener != null ){
				// Reports current scaled by 1000/baseMemoryPixel with integer division; e.g.
				// current 500 and base 100 give 5000.
				canvas.waveFormListener.changeCurrent((canvas.current*1000)/canvas.baseMemoryPixel);
			}
			// Shifting left by markSize puts the line, drawn at offset markSize, exactly on the
			// given location.
			setLocation(new Point(location - markSize, 0));
			// Undoes the scroll offset and zoom to get the unscaled index that getXByte expects.
			setValue(canvas.getXByte((int)((location - canvas.inPanel.getBounds().x) / canvas.zoom.getZoom())));
		}
		
		public void paintFigure(Graphics g){
			g.drawLine( markSize + getClientArea().x, getClientArea().y, markSize + getClientArea().x, getClientArea().y + height);
			g.fillOval( getClientArea().x, getClientArea().y + value, markSize*2, markSize*2 );
		}
		
		public void setValue(int v){
			// The value is an offset from the vertical middle, so 0 draws the dot at y 128.
			value = height/2 + v;
		}

	}
	
	/**
	 * Scrolls to a pixel offset clamped to the scrollbar range, moving inPanel left by that
	 * amount.
	 */
	public void scrollToX(int tx){
		int x = Math.max(tx, 0);
		// The upper limit is maximum minus thumb, the largest selection that still shows a full
		// client width.
		x = Math.min(x, getHorizontalBar().getMaximum() - getHorizontalBar().getThumb());
		getHorizontalBar().setSelection(x);
		
		log.info(new StringBuffer().append("scrollToX:").append(x).toString());
		inPanel.setLocation(new Point(-x,0 ));
		
		log.trace(new StringBuffer().append("location:").append(locationFigure.getClientArea()).toString());
		log.info(new StringBuffer().append("bound:").append(inPanel.getBounds()).toString());
	}
	
	/**
	 * 1=duration-right scroll / -1=duration-left scroll
	 * @param duration
	 */
	public void autoScroll(int duration){
		log.info(new StringBuffer().append("autoScroll:").append(duration).toString());
		// The step size comes from the scrollbar increment, so one call moves 100 pixels left or
		// right.
		int v = getHorizontalBar().getIncrement();
		scrollToX( getHorizontalBar().getSelection() + (v * duration));
	}
	
	
	/**
	 * Handles draws over the waveform area, arriving through the foreground figure.
	 */
	public class FigureMouseMotion implements MouseMotionListener{

		public void mouseDragged(org.eclipse.draw2d.MouseEvent e) {
			log.trace("figure-mouse-dragged");
			// Each drag event stops the previous auto-scroll thread; a new one is started below
			// only if the pointer is still at an edge.
			if( drugging != null ) drugging.setStopped(true);

			// A drag without a recorded press has no start point, so it is ignored.
			if( ! pressed ){
				log.info("maybe wrong select");
				return ;
			}
			
			mouseUp = e.x;

			if( mode == NORMAL ){
				setCurrentMouseValue(e.x);
			}
			
			updateSelect();
			if( getHorizontalBar().isEnabled() ) {
				// Auto-scroll runs only when the drag moves toward the edge the pointer is near,
				// e.g. rightwards within 20 pixels of the right edge.
				if( mouseUp > mouseDown && e.x > getClientArea().width - autoScrollMargin) {
					drugging = new Drugging(1);
					Thread t = new Thread(drugging);
					t.start();
				}
				else
				if( mouseUp < mouseDown && e.x < autoScrollMargin ) {
					drugging = new Drugging(-1);
					Thread t = new Thread(drugging);
					t.start();
				}
			}
			
		}

		public void mouseEntered(org.eclipse.draw2d.MouseEvent me) {
	
		}

		public void mouseExited(org.eclipse.draw2d.MouseEvent me) {
			
		}

		public void mouseHover(org.eclipse.draw2d.MouseEvent me) {
			
		}

		public void mouseMoved(org.eclipse.draw2d.MouseEvent me) {
			
		}
	}
	
	/**
	 * Orders the two press/release x positions and shows or hides the selection from them.
	 */
	public void updateSelect(){
		int p1 = mouseUp;
		int p2 = mouseDown;
		if( mouseUp > mouseDown ) {
			p1 = mouseDown;
			p2 = mouseUp;
		}
		
		// Spans of one pixel or less count as a click: down 40 and up 41 hide it, down 40 and up
		// 42 select.
		if( p2 > p1 + 1) { //size more than one pixel. 
			select(p1, p2);
		}else{
			unselect();
		}
		
	}


	private void unselect(){
		selectionFigure.setVisible(false);
		
	}
	
	private void select(int p1, int p2){
		setSelectMouseValue(p1, p2);
		log.info(new StringBuffer().append("select:").append(selectionFigure.getClientArea()).toString());
	}

	/**
	 * Returns the selection in real units, or null when no selection is visible.
	 */
	public Point getSelection(){
		if( selectionFigure.isVisible() ){
			return new Point(selectionStart, selectionEnd);
		}
		return null;
	}
	
	
	
	/**
	 * @category draw2d
	 *
	 */
	public class FigureMouse implements MouseListener{

		/**
		 * A press both moves the marker and starts a possible selection at the same x.
		 */
		public void mousePressed(org.eclipse.draw2d.MouseEvent me) {

			log.trace("figure-mouse-press");
			setCurrentMouseValue(me.x);

			mouseDown = me.x;
			pressed = true;
		}

		public void mouseReleased(org.eclipse.draw2d.MouseEvent me) {
			log.trace("figure-mouse-release");
			// A release without a preceding press leaves the selection unchanged.
			if( pressed ){
				mouseUp = me.x;
				updateSelect();
			}
			pressed = false;
		}
		public void mouseDoubleClicked(org.eclipse.draw2d.MouseEvent me) {
		}
	}
	
	public class CanvasMouse implements org.eclipse.swt.events.MouseListener{

		public void mouseDoubleClick(MouseEvent e) {
			
		}

		/**
		 * Presses to the right of the waveform start the marker and selection at the waveform's
		 * right edge instead of at the pointer.
		 */
		public void mouseDown(MouseEvent e) {
			log.trace("canvas-mouse-release");

			int maxwidth = resisableFigure.getBounds().x + resisableFigure.getBounds().width;
			if( e.x > maxwidth ){
				setCurrentMouseValue(maxwidth);
				mouseDown = maxwidth;
				pressed = true;
			}
		}

		/**
		 * 
		 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseUp(MouseEvent e) {
			log.trace("canvas-mouse-release");
			// Releasing anywhere on the canvas ends the press, which also stops a running Drugging
			// loop.
			pressed = false;
		}

	}
	
	public class CanvasMouseMotion implements MouseMoveListener{

		public void mouseMove(MouseEvent e) {
			
			// Motion strictly between 0 and the right edge of the waveform is skipped here; only
			// motion beyond it is handled below.
			int maxwidth = resisableFigure.getBounds().x + resisableFigure.getBounds().width;
			
			//if maybe mouse motion is in inner panel. 
			if( ((e.x < maxwidth ) && (e.x > 0)) ) {
				return;
			}
			
			// Requires the state mask to equal exactly button 1, so any held modifier key stops
			// this branch.
			if( e.stateMask == SWT.BUTTON1 ){
				log.info("canvas-mosue-dragged");
				if( drugging != null ) drugging.setStopped(true);

				mouseUp = e.x;
				log.info(new StringBuffer().append("mosue-up:").append(mouseUp).toString());
				
				if( mode == NORMAL ){
					setCurrentMouseValue(e.x);
				}
				
				updateSelect();
				if( getHorizontalBar().isEnabled() ) {
					if( mouseUp > mouseDown && e.x > getClientArea().width - autoScrollMargin) {
						drugging = new Drugging(1);
						Thread t = new Thread(drugging);
						t.start();
					}
					else
					if( mouseUp < mouseDown && e.x < autoScrollMargin ) {
						drugging = new Drugging(-1);
						Thread t = new Thread(drugging);
						t.start();
					}
				}
				
			}
		}
	}

	/**
	 * 
	 * Auto-scroll threaded-runnable.
	 * Duration is right or left. And the value is 1 or -1.
	 *  
	 */
	public class Drugging implements Runnable{

		/**
		 * Set from the display thread to end the loop at its next check.
		 */
		private boolean stopped;
		private int duration;
		/**
		 * @param duration right is 1 / left is -1 
		 */
		public Drugging(int duration){
			this.duration = duration;
		}
		
		public void setStopped(boolean bool){
			this.stopped = bool;
		}
		
		/**
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Repeats roughly every 30 ms until the mouse is released or a newer drag event stops
			// it.
			while( pressed == true ) {
				if( stopped ){
					break;
				}
				log.trace(new StringBuffer().append("drugging:").append(duration).toString());
				// Widgets may only be changed on the display thread, so each step runs there and
				// this thread waits for it.
				shell.getDisplay().syncExec( new CallScroll(duration) );
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			log.trace("druggin-finish");
		}
	}
	
	/**
	 * thread-callable class for using durgging.
	 *
	 */
	public class CallScroll implements Runnable{

		int duration;
		public CallScroll( int duration ) {
			this.duration = duration;
		}
		
		/**
		 * Performs one auto-scroll step and drags the selection end and the marker along with the
		 * content.
		 */
		public void run() {
			int before = getHorizontalBar().getSelection();
			autoScroll(duration);
			// Uses the actual scroll change rather than the increment, so at the clamped ends
			// mouseUp does not move.
			mouseUp += getHorizontalBar().getSelection() - before;
			// Keeps the selection end from going below canvas x 0 after leftward steps.
			mouseUp = Math.max(0, mouseUp);
			updateSelect();
			setCurrentMouseValue(mouseUp);
		}
	}

	/**
	 * Plain container figure; it paints nothing of its own.
	 */
	public static class EmptyFigure extends Figure{
		final WaveFormFigureCanvas canvas;
		
		public EmptyFigure( WaveFormFigureCanvas canvas ) {
			this.canvas = canvas;
		}
		
	}
	
	/**
	 * Draws the grid and labels under the waveform through a painter configured once in the
	 * constructor.
	 */
	public static class MemoryFigure extends Figure{
		final WaveFormFigureCanvas canvas;
		private SimpleGraphMemoryPainterDraw2D painter;
		
		public MemoryFigure( WaveFormFigureCanvas canvas ){
			this.canvas = canvas;
			
			painter = new SimpleGraphMemoryPainterDraw2D();
			painter.setVerticalGraph(false);
			painter.setGraphPlus(true);
			painter.setGridPlus(true);
			painter.setLabelProvider( this.canvas.new LabelProvider() );
			painter.setLineColor( ColorConstants.darkGray );
		}
		
		public void paintFigure(Graphics g){
			log.trace(
					new StringBuffer().
						append("memoryfigure:").append( g.getClip( getClientArea() ) ).
					toString() );
			// Painting width follows the flow figure's size, so the grid spans the loaded
			// waveform.
			painter.draw(g, getClientArea().x, getClientArea().y, canvas.flowFigure.getSize().width);
		}


		public SimpleGraphMemoryPainterDraw2D getPainter() {
			return painter;
		}


		public void setPainter(SimpleGraphMemoryPainterDraw2D painter) {
			this.painter = painter;
		}

	}
	
	public class LabelProvider implements GraphLabelProvider{
		public String getLabel(SimpleGraphMemoryPainterDraw2D painter, int index) {
			// Undoes the zoom before scaling by the painter's perMain and splitframe; e.g. at zoom
			// 0.5 index 10 counts as 20.
			double ms = (index / zoom.getZoom() ) * memoryFigure.getPainter().getPerMain() * splitframe ;
			return new StringBuffer().append(ms).toString();
		}
	}
	
	/**
	 * 
	 * @param start
	 * @param end
	 */
	public void setSelectMouseValue(int start, int end){
		// Stores the bounds in real units and draws the overlay from the given pixels, assuming
		// start is not greater than end.
		selectionStart = canvasToRealValue(start);
		selectionEnd = canvasToRealValue(end);
		selectionFigure.setLocation(new Point(start, 0));
		selectionFigure.setSize(end-start, 256);
		selectionFigure.setVisible(true);
	}

	/**
	 * Pixel rectangle is derived from real bounds using the current zoom and scroll, used after
	 * zoom changes.
	 */
	public void setSelectRealValue(int start, int end){
		selectionStart = start;
		selectionEnd = end;
		int ms = realToCanvasValue(start);
		int me = realToCanvasValue(end);
		selectionFigure.setLocation(new Point(ms, 0));
		selectionFigure.setSize(me-ms, 256);
		selectionFigure.setVisible(true);
	}

	
	public void setCurrentRealValue(int value){
		if( log.isTraceEnabled() ){
			log.trace( new StringBuffer().append("value:").append(value).toString() );
			log.trace( new StringBuffer().append("zoom:").append(zoom.getZoom()).toString() );
			log.trace( new StringBuffer().append("bound:").append(inPanel.getBounds().x).toString() );
			log.trace( new StringBuffer().append("location:")
					.append( (int)(value*zoom.getZoom()) + inPanel.getBounds().x )
					.toString() );
		}
		// Must be stored before move, which reports current to the listener.
		current = value;
		locationFigure.move(realToCanvasValue(value));
	}

	public void setCurrentMouseValue(int value){
		// Same order as setCurrentRealValue: the real value is stored before the marker moves and
		// reports it.
		current = canvasToRealValue(value);
		locationFigure.move(value);
		log.trace(new StringBuffer().append("location:").append(locationFigure.getClientArea()).toString());
	}
	
	public int realToCanvasValue(int value){
		// With defaults the divisor is 1.0; e.g. real 1000 at zoom 0.25 with inPanel.x -200 gives
		// canvas x 50.
		return (int)(value / (baseMemoryPixel * splitframe) * zoom.getZoom()) + inPanel.getBounds().x;
	}
	
	public int canvasToRealValue(int value){
		// Inverse of realToCanvasValue; canvas x 50 with inPanel.x -200 at zoom 0.25 gives 1000,
		// truncated toward zero.
		return (int)(  (value - inPanel.getBounds().x) / zoom.getZoom() * baseMemoryPixel * splitframe);
	}

	/**
	 * @return Returns the waveFormListener.
	 */
	public WaveFormListener getWaveFormListener() {
		return waveFormListener;
	}
	/**
	 * @param waveFormListener The waveFormListener to set.
	 */
	public void setWaveFormListener(WaveFormListener waveFormListener) {
		this.waveFormListener = waveFormListener;
	}
	
	public double getSplitFrame(){ return splitframe; }
	/**
	 * Only assigns; later loads and conversions use it, but nothing is relaid out.
	 */
	public void setSplitFrame(double splitframe){ this.splitframe = splitframe; }
	
	public int getBaseMemoryPixel(){ return baseMemoryPixel; }
	/**
	 * Only assigns; it affects later conversions and listener values without a relayout.
	 */
	public void setBaseMemoryPixel(int baseMemoryPixel){ this.baseMemoryPixel = baseMemoryPixel; }
	
}

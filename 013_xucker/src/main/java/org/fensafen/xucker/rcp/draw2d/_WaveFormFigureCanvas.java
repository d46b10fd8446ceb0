/*
 * Shows an audio waveform in a scrollable draw2d canvas, with a playback cursor and a selectable
 * range. loadWave(File) turns a WAV file into a list of byte arrays and adds one WaveFormFigure
 * per array to flowFigure. getXByte maps a content x back to a byte by treating each figure as 256
 * pixels wide. mouseDown and mouseUp store content positions that updateSelect turns into the grey
 * selection overlay. A left-button drag runs a loop that moves the cursor, extends the selection
 * and auto-scrolls near the edges until the release clears pressed.
 */
package org.fensafen.xucker.rcp.draw2d;

import java.io.File;
import java.io.InputStream;
import java.util.List;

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
import org.fensafen.xucker.commons.audio.WaveFormUtils;

public class _WaveFormFigureCanvas extends FigureCanvas{
	public static Log log = LogFactory.getLog(_WaveFormFigureCanvas.class);
	public static final int NORMAL = 0;
	private int mode = 0;
	private double hzoom = 1.0;
	private double vzoom = 0.5;	
	private LocationFigure locationFigure ;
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
	 * Distance in pixels from a visible edge within which the cursor or a drag triggers one
	 * auto-scroll step.
	 */
	private int autoScrollMargin = 20;	
	/**
	 * Passed as the first argument to WaveFormUtils.toWavValue when a file is loaded.
	 */
	double splitframe = 0.01; 
	/**
	 * Set while a drag loop in mouseMove runs, so mouseMove calls dispatched from inside that loop
	 * only record dragX and return instead of starting a second loop.
	 */
	private boolean drugged;
	// The pointer's latest x during a drag; mouseMove calls nested in the scroll loop update it.
	private int dragX;
	/**
	 * True between mouseDown and mouseUp; clearing it is what ends the drag loop.
	 */
	boolean pressed;
	/**
	 * Press and release positions in content coordinates: widget x plus the horizontal scroll
	 * offset.
	 */
	int mouseDown;
	int mouseUp;
	private Figure backgroundFigure;
	private Figure foregroundFigure;
	public _WaveFormFigureCanvas(Composite parent) {
		super(parent);
		
		/**
		 * 波形表示用の凡例表示領域のLayerとして利用する。
		 */
		panel = new Panel();
		this.setContents(panel);
		backgroundFigure = new EmptyFigure(this);
		// Children go in as background, inPanel, flowFigure, foreground; draw2d paints later
		// children over earlier ones, and the StackLayout set below sizes each to the whole panel.
		panel.add(backgroundFigure);
		EmptyFigure inPanel = new EmptyFigure(this);
		panel.add(inPanel);
		/**
		 * 波形の選択状態を表示するためのフィギュア
		 */

		selectionFigure = new AlphaLayerFigure(ColorConstants.gray,128);
		selectionFigure.setVisible(false);
		inPanel.add(selectionFigure);
		panel.setLayoutManager(new StackLayout());
		
		/**
		 * 描画する波形用のチェインドフィギュアを作成
		 */
		flowFigure = new ChainedFlowFigure();

		panel.add(flowFigure);
		
		/**
		 * 再生位置表示フィギュア
		 */
		locationFigure = new LocationFigure(this);
		inPanel.add(locationFigure);
		
		foregroundFigure = new EmptyFigure(this);
		panel.add(foregroundFigure);

		this.addMouseListener(new CanvasMouse());
		this.addMouseMoveListener(new CanvasMouseMotion());

	}
	
	
	/**
	 * InputStreamからの読み込み。何もしない。
	 * @param in 入力
	 */
	public void loadWave(InputStream in) {

		
	}
	
	/**
	 * 再生位置を移動させる
	 * @param x
	 */
	public void moveCurrentPosition(int x){
		log.info("moveLocation:"+x);
		locationFigure.move(x);
		// x is a content coordinate and the view shows [scroll, scroll+width]; with width 400 and
		// scroll 100, x above 480 scrolls one step right and x below 120 one step left.
		if(x>this.getClientArea().width+this.getHorizontalBar().getSelection()-autoScrollMargin){
			autoScroll(1);
		}else if(x<this.getHorizontalBar().getSelection()+autoScrollMargin){
			autoScroll(-1);
		}
		
	}
	public void setCurrentPosition(int location){
		locationFigure.move(location);
	}
	public int getCurrentPosition(){
		return locationFigure.getCurrent();
	}
	public int getLastPosition(){
		int margin = 5;// 終端に余白をとる。
		return flowFigure.getSize().width + margin;
	}
	
	/**
	 * 再生位置figureを実装する
	 *
	 */
	public static class LocationFigure extends Figure{
		final _WaveFormFigureCanvas owner;

		int markSize ;
		int value ;
		int height;
		public LocationFigure(_WaveFormFigureCanvas canvas){
			super();
			this.owner = canvas;
			// Figure width is 1+2*markSize = 5; move places it markSize to the left so the line
			// drawn at offset markSize falls on the position, and getCurrent adds markSize back.
			markSize = 2;
			value = 128;
			height = 256;
			this.setSize(1+markSize*2,256);
			this.setForegroundColor(ColorConstants.cyan);
			this.setBackgroundColor(ColorConstants.cyan);
		}
		/**
		 * 現在位置を返す。実際に現在を意味しているのは線の位置なので+markSize
		 */
		public int getCurrent(){
			return this.getLocation().x+markSize;
		}
		/**
		 * 中央値を0とした時の値を設定する
		 * @param v
		 */
		public void setValue(int v){
			// v comes from a byte, so it is -128..127 and value is 0..255, the y offset of the dot
			// on the 256-pixel line.
			value = height/2+v;
		}

		public void move(int location){
			this.setLocation(new Point(location-markSize,0));
			setValue(owner.getXByte(location));
		}
		public void paintFigure(Graphics g) {
			g.drawLine(markSize+this.getClientArea().x, this.getClientArea().y,
					markSize+this.getClientArea().x, this.getClientArea().y + height);
			g.fillOval(this.getClientArea().x, this.getClientArea().y + value,
					markSize*2, markSize * 2);
		}
	}

	/**
	 * x=600 gives figure 2, offset 88. Negative x, an index past the last figure or an offset past
	 * that figure's length give 0. The cast requires every child of flowFigure to be a
	 * WaveFormFigure.
	 */
	public int getXByte(int x) {
		if(x<0)return 0;
		int figureIndex = x/256;
		int at = x%256;
		at = Math.max(0, at);
		if(figureIndex>= flowFigure.getChildren().size())return 0;
		WaveFormFigure figure =(WaveFormFigure) flowFigure.getChildren().get(figureIndex);
		if(figure!=null && at<figure.getLength()){
			return figure.getByteAt(at);
		}else return 0;
	}
	
	/**
	 * 指定の向きに配置を移動させる
	 * @param duration 移動量。プラスで右、マイナスで左へ移動する
	 */
	public void autoScroll(int duration) {
		log.info("autoScroll:"+duration);
				// One step is the scroll bar increment times duration, so duration -1 with
				// increment 10 moves the view 10 pixels left.
				int v = _WaveFormFigureCanvas.this.getHorizontalBar().getIncrement();
				_WaveFormFigureCanvas.this.scrollToX(_WaveFormFigureCanvas.this.getHorizontalBar().getSelection()+v*duration);


	}
	
	/**
	 * WAVファイルを読み込み波形フィギュアを作成する
	 * @param file
	 */
	public void loadWave(File file) {
		System.out.println("open:"+file);
		// Clears earlier figures so a second file replaces the waveform instead of appending to
		// it.
		flowFigure.removeAll();
		List l = WaveFormUtils.toWavValue(splitframe, file,256);
		int byteLength = 0;
		for(int i=0;i<l.size();i++){
			byte[] bt = (byte[])l.get(i);
			WaveFormFigure wf =  new WaveFormFigure(bt,256);
			// Figures are added in list order, the order getXByte indexes them by.
			flowFigure.addChainedFigure(wf);
			wf.setForegroundColor(ColorConstants.orange);
			byteLength += bt.length;
		}

		System.out.println(flowFigure.getSize());
		
	}
	
	
	public static class EmptyFigure extends Figure{
		final _WaveFormFigureCanvas owner;
		public EmptyFigure(_WaveFormFigureCanvas canvas){
			
			this.owner = canvas;
		}
	}

	public class CanvasMouse implements MouseListener{

		public void mouseDoubleClick(MouseEvent e){
		}
		public void mouseDown(MouseEvent e) {
			mouseDown = e.x + getHorizontalBar().getSelection();
			pressed = true;
		}
		public void mouseUp(MouseEvent e) {
			mouseUp = e.x + getHorizontalBar().getSelection();
			// updateSelect runs before pressed is cleared; clearing pressed stops a drag loop
			// still running in mouseMove.
			updateSelect();
			pressed = false;
		}
	}

	/**
	 * Orders the two positions and shows the overlay only for a span over one pixel: down 50, up
	 * 52 selects 50..52, while 50 and 51 hide it, so a plain click clears the selection.
	 */
	public void updateSelect(){

		int p1 = mouseUp;
		int p2 = mouseDown;
		
		if(mouseUp>mouseDown){
			p1 = mouseDown;p2=mouseUp;
		}
		if(p2 > p1+1){
			select(p1,p2);
		}else{
			unselect();
		}
	}
	private void unselect() {
		selectionFigure.setVisible(false);
		
	}

	private void select(int p1, int p2) {
		selectionFigure.setLocation(new Point(p1,0));
		selectionFigure.setSize(p2-p1,256);
		selectionFigure.setVisible(true);
		log.info("select:"+selectionFigure.getClientArea());
	}


	public class CanvasMouseMotion implements MouseMoveListener{


		public void mouseMove(MouseEvent e) {
			// The state must equal BUTTON1 exactly, so drags with a modifier key or another button
			// held do nothing here.
			if(e.stateMask == SWT.BUTTON1){
				log.info("mosue-drug");
				if(drugged){
					log.warn("already-pressed-break");
					dragX = e.x;
					return;
				}
				dragX = e.x;
				// The loop keeps running while the pointer rests near an edge, since no new
				// mouseMove would come to scroll again; it ends when the pointer is away from both
				// edges, the view cannot scroll further, or release clears pressed.
				while (pressed) {
					drugged = true;
					mouseUp = dragX + getHorizontalBar().getSelection();
					log.info("mosue-up:"+mouseUp);
					if(_WaveFormFigureCanvas.this.mode==_WaveFormFigureCanvas.NORMAL){
						setCurrentPosition(dragX+ getHorizontalBar().getSelection());
					}
					updateSelect();
					if(mouseUp > mouseDown && dragX > _WaveFormFigureCanvas.this.getClientArea().width-autoScrollMargin){
						autoScroll(1);
						// Selection at maximum minus thumb is the farthest right the bar can go.
						if(_WaveFormFigureCanvas.this.getHorizontalBar().getSelection()>=
							_WaveFormFigureCanvas.this.getHorizontalBar().getMaximum()-_WaveFormFigureCanvas.this.getHorizontalBar().getThumb()){
							break;//もっとスクロールはない場合。エラー防止。
						}
					try {
						Thread.sleep(30);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					}else if(mouseUp < mouseDown && dragX < autoScrollMargin){
						if(_WaveFormFigureCanvas.this.getHorizontalBar().getSelection()<=0){
							break;//もっとスクロールはない場合
						}
						autoScroll(-1);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}else{
						break;
					}
					// 溜まったイベントを処理する
					if (!_WaveFormFigureCanvas.this.getShell().isDisposed()) {
						while (_WaveFormFigureCanvas.this.getShell().getDisplay().readAndDispatch()) {
							// 溜まったイベントをすべて処理し、空になったら待たずに戻る
						}
					}				
				}
				drugged = false;
			}
		}
	}


	/**
	 * 選択肢の情報を取得する。nullなら選択なし。
	 */
	public Point getSelection() {
		// The Point is a range, not a coordinate: x holds the start and y the end, in content
		// pixels.
		if (selectionFigure.isVisible())
			return new Point(selectionFigure.getLocation().x, selectionFigure
					.getLocation().x
					+ selectionFigure.getSize().width);
		else
			return null;
	}

}

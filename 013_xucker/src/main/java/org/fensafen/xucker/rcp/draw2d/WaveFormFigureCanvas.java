/*
 * Shows an audio waveform in an SWT canvas through a Draw2D LightweightSystem, with zoom,
 * horizontal scrolling, a drag selection and a current-position marker. The figures sit in layers
 * under a root: a background, a panel holding the chained waveform figures, a graph figure, the
 * selection and the marker, and a foreground on top that receives figure mouse events. Scrolling
 * moves that panel left by the scroll bar selection, so every canvas coordinate includes the
 * panel's x offset. Positions are kept as real values and turned into canvas pixels through zoom,
 * baseMemoryPixel and splitframe. The mouse handlers, a background auto-scroll thread and the zoom
 * methods all work through the shared fields current, mouseDown, mouseUp and pressed, while
 * byteLength, which drives all sizes, is set only by setByteData and removeWaveForm.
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

public class WaveFormFigureCanvas extends Canvas {

    public static Log log = LogFactory.getLog(WaveFormFigureCanvas.class);
    /**
     * This is the only mode value; drag handlers move the marker with the pointer only while mode
     * equals NORMAL.
     */
    public static final int NORMAL = 0;
    private int mode = NORMAL;

    private double hzoom = 1.0;
    private double vzoom = 0.5;

    private LocationFigure locationFigure; //今の位置
    private EmptyFigure rootFigure;
    private WaveFormFigure waveFormFigure;
    private ChainedFlowFigure flowFigure;
    private AlphaLayerFigure selectionFigure;

    /**
     * Selection ends in real units, kept so the selection can be redrawn at another zoom; they are
     * set only through setSelectMouseValue and setSelectRealValue.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Marker position in real units; LocationFigure.move reports it to the listener, so it must be
     * updated before move is called.
     */
    private int current;
    private LightweightSystem lws;
    private DefaultZoom zoom = new DefaultZoom();


    private WaveFormListener waveFormListener;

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
     * Width in pixels at each edge of the visible area where a drag or a marker move triggers
     * auto-scrolling.
     */
    private int autoScrollMargin = 20;

    /**
     * Scale between real values and pixels: a real value v maps to
     * v/(baseMemoryPixel*splitframe)*zoom pixels before scrolling; with the defaults 100*0.01 = 1,
     * so one real unit is one unzoomed pixel. It is also passed to WaveFormUtils when byte data is
     * built.
     */
    double splitframe = 0.01;

    Shell shell;

    private int baseMemoryPixel = 100;

    /**
     * Passed to WaveFormUtils as the per-figure size when the audio is split into byte arrays.
     */
    private int perFigure =2048;

    private DoubleScalableFigure resisableFigure;
    private Drugging drugging;

    /**
     * Set by a press on the foreground or past the waveform end and cleared on release; the
     * auto-scroll loop runs only while it is true.
     */
    boolean pressed;

    /**
     * Drag anchor in canvas pixels; mouseUp is the moving end, and updateSelect orders the two so
     * a right-to-left drag works too.
     */
    int mouseDown;

    int mouseUp;

    private Figure backgroundFigure;

    private Figure foregroundFigure;

    /**
     * Runs on the UI thread, queued by Drugging through syncExec, to perform one auto-scroll step
     * during a drag.
     */
    public class CallScroll implements Runnable {

        int duration;

        public CallScroll(int duration) {
            this.duration = duration;
        }
        public void run() {
            int before = getHorizontalBar().getSelection();
            autoScroll(duration);
            // Pushes the drag end point along with the content by as much as the view scrolled, so
            // the selection keeps growing while the pointer sits still at the edge. It is kept at
            // zero or above.
            mouseUp += getHorizontalBar().getSelection() - before;
            mouseUp = Math.max(0,mouseUp);
            updateSelect();
            setCurrentMouseValue(mouseUp);
        }
    }
    /**
     * Background loop that auto-scrolls about every 30 ms while the button stays pressed; duration
     * is the direction, +1 right and -1 left, multiplied by the scroll bar increment. It ends when
     * a release clears pressed or when a later drag event calls setStopped; each new drag event
     * stops the previous loop before possibly starting another.
     */
    public class Drugging implements Runnable {
        private boolean stopped;
        private int duration;

        public Drugging(int duration) {
            this.duration = duration;
        }

        public void setStopped(boolean stop) {
            this.stopped = stop;
        }

        public void run() {
            while (pressed && !stopped) {
                log.trace("drugging:"+duration);
                // syncExec blocks this thread until the step has run on the display thread, where
                // widgets and figures must be touched.
                shell.getDisplay().syncExec(new CallScroll(duration));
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
     * Keeps the background and foreground layers covering the whole client area and recomputes the
     * scroll bar whenever the canvas is resized.
     */
    public class ResizeCheck implements ControlListener {
        public void controlMoved(ControlEvent e) {
            log.trace("moved");
        }
        public void controlResized(ControlEvent arg0) {
            log.info("client:"+getClientArea());
            backgroundFigure.setBounds(new Rectangle(getClientArea()));
            foregroundFigure.setBounds(new Rectangle(getClientArea()));
            rescrollbar();
        }
    }
    /**
     * A user scroll moves the panel to the bar's new selection.
     */
    public class ScrollHorizontalMove implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent arg0) {
        }
        public void widgetSelected(SelectionEvent arg0) {
            scrollToX(getHorizontalBar().getSelection());
        }
    }

    /**
     * Total bytes over all loaded waveform figures; this is the unzoomed waveform width in pixels,
     * see getWaveFormSize.
     */
    private int byteLength;



    /**
     * Marker for the current position: a vertical line with a small dot at the sample height under
     * it. Its figure is markSize*2+1 pixels wide, so it is shifted left by markSize to center the
     * line on the target x.
     */
    public static class LocationFigure extends DoubleScalableFigure {
        int markSize;
        int value;

        int height;

        final WaveFormFigureCanvas canvas;

        public LocationFigure(WaveFormFigureCanvas canvas) {
            super(1,1);
            this.canvas = canvas;
            this.markSize = 2;
            this.value = 128;
            this.height = 256;
            setSize(1 + markSize*2,256);
            setForegroundColor(ColorConstants.gray);
            setBackgroundColor(ColorConstants.gray);
        }
        /**
         * Called on a zoom change; re-places the marker from the real current value so it stays on
         * the same point of the audio.
         */
        public void setScale(double w, double h){
            super.wzoom = w;
            canvas. setCurrentRealValue(canvas.current);
        }

        /**
         * Adds back the markSize shift applied in move, giving the x of the line itself.
         */
        public int getCurrent() {
            return getLocation().x +markSize;
        }

        /**
         * Notifies the listener with current*1000/baseMemoryPixel, so canvas.current must already
         * hold the new value; for current 500 and baseMemoryPixel 100 the listener gets 5000. The
         * dot height is then taken from the byte at the unscrolled, unzoomed offset (location -
         * panel x) / zoom.
         */
        public void move(int location) {
            if(canvas.waveFormListener!=null){
                canvas.waveFormListener.changeCurrent( (canvas.current * 1000) /canvas.baseMemoryPixel );
            }
            setLocation(new Point(location - markSize, 0));
            setValue(canvas.getXByte((int)((location - canvas.inPanel.getBounds().x) / canvas.zoom.getZoom())));
        }
        public void paintFigure(Graphics g) {
            g.drawLine(markSize + getClientArea().x, getClientArea().y,
                markSize + getClientArea().x, getClientArea().y + height);
            g.fillOval(getClientArea().x, getClientArea().y + value,
                    markSize * 2, markSize * 2);
        }
        /**
         * The dot is drawn at height/2 + v, so a byte of 0 sits at 128, the middle of the
         * 256-pixel lane.
         */
        public void setValue(int v) {
            //バイトの値は-128-127
            //描画位置としては0-255
            this.value = height/2 + v;
        }
    }

    /**
     * Translucent gray layer over the selected range.
     */
    public static class SelectionFigure extends AlphaLayerFigure {

        final WaveFormFigureCanvas canvas;

        public SelectionFigure(WaveFormFigureCanvas canvas,Color color,int alpha) {
            super(color,alpha);
            this.canvas =canvas;

        }
        /**
         * On zoom, rebuilds the layer's position and width from the stored real ends, but only
         * while a selection is shown.
         */
        public void setScale(double w, double h) {
            if(canvas.selectionFigure.isVisible()){
                canvas.setSelectRealValue(canvas.selectionStart, canvas.selectionEnd);
            }
        }
    }

    public static class EmptyFigure extends Figure {
        final WaveFormFigureCanvas canvas;
        public EmptyFigure(WaveFormFigureCanvas canvas) {
            this.canvas = canvas;
        }
    }

    /**
     * Draws a graph along the waveform with the SimpleGraphMemoryPainterDraw2D painter, taking
     * labels from LabelProvider and spanning the width of the waveform flow.
     */
    public static class MemoryFigure extends Figure {
        private SimpleGraphMemoryPainterDraw2D painter;

        final WaveFormFigureCanvas canvas;

        public MemoryFigure(WaveFormFigureCanvas canvas) {
            this.canvas = canvas;
            painter = new SimpleGraphMemoryPainterDraw2D();
            painter.setVerticalGraph(false);
            painter.setGraphPlus(true);
            painter.setGridPlus(true);

            painter.setLabelProvider(canvas.new LabelProvider());
            painter.setLineColor(ColorConstants.darkGray);

        }

        public void paintFigure(Graphics g) {
            log.trace("memoryfigure:"+ g.getClip(getClientArea()));
            painter.draw(g, getClientArea().x, getClientArea().y , canvas.flowFigure.getSize().width);
        }
        public SimpleGraphMemoryPainterDraw2D getPainter() {
            return painter;
        }
        public void setPainter(SimpleGraphMemoryPainterDraw2D painter) {
            this.painter = painter;
        }
    }


    /**
     * 背景・波形・選択範囲・現在位置・前景の各図形を重ねて配置し、
     * マウス操作とリサイズのリスナーを登録する
     *
     * @param parent
     *            親のComposite
     */
    public WaveFormFigureCanvas(Composite parent) {
        // Both scroll bars are requested, but only the horizontal one is wired up here.
        super(parent,SWT.NO_REDRAW_RESIZE|SWT.H_SCROLL|SWT.V_SCROLL);
        shell = getShell();
        // Zoom factors are powers of two; index 5 selects 0.25, so at start each byte takes a
        // quarter pixel.
        zoom.setZooms(new double[] { 0.0078125, 0.015625, 0.03125, 0.0625, 0.125, 0.25, 0.5, 1, 2, 4 });
        zoom.setZoomIndex(5);
        lws = new LightweightSystem(this);
        getHorizontalBar().addSelectionListener(new ScrollHorizontalMove());
        // Each auto-scroll step moves the view by this many pixels.
        getHorizontalBar().setIncrement(100);

//      Canvas-root
        rootFigure=new EmptyFigure(this);
        lws.setContents(rootFigure);

//      * background
        backgroundFigure = new EmptyFigure(this);
        rootFigure.add(backgroundFigure);

//      * in-out
        inPanel = new DoubleScalableFigure(1,1);
        inPanel.setLayoutManager(null);
        resisableFigure = new DoubleScalableFigure(1,1);
        resisableFigure.setLayoutManager(new StackLayout()) ;
        inPanel.add(resisableFigure);
        rootFigure.add(inPanel);

//      in
        flowFigure = new ChainedFlowFigure();
        resisableFigure.add(flowFigure);
        memoryFigure = new MemoryFigure(this);
        resisableFigure.add(memoryFigure);


//        selection
        selectionFigure = new SelectionFigure(this,ColorConstants.gray,128);
        // Stays hidden until a drag spans more than one pixel.
        selectionFigure.setVisible(false);
        inPanel.add(selectionFigure);

//        locator
        locationFigure = new LocationFigure(this);
        inPanel.add(locationFigure);

//        foreground
        foregroundFigure = new EmptyFigure(this);
        foregroundFigure.setVisible(true);
        rootFigure.add(foregroundFigure);


        addMouseListener(new CanvasMouse());
        addMouseMoveListener(new CanvasMouseMotion());
        // The foreground is the topmost layer, so figure mouse events arrive through it; the SWT
        // listeners on the canvas act only on areas outside the waveform.
        foregroundFigure.addMouseMotionListener(new FigureMouseMotion());
        addControlListener(new ResizeCheck());
        foregroundFigure.addMouseListener(new FigureMouse());

    }



    /**
     * Handles drags that leave the waveform: it returns at once while 0 < x < the waveform's right
     * end, leaving those to FigureMouseMotion. With the left button held it extends the selection
     * to the pointer and starts a Drugging thread when the pointer is within autoScrollMargin of
     * the view edge in the drag direction.
     */
    public class CanvasMouseMotion implements MouseMoveListener {
        public void mouseMove(MouseEvent e) {
            int maxwidth = resisableFigure.getBounds().x + resisableFigure.getBounds().width;
            // 範囲内なら何もしない
            if (e.x < maxwidth && e.x > 0)
                return;
            // stateMask must equal BUTTON1 exactly, so a drag with a modifier key held is ignored.
            if (e.stateMask == SWT.BUTTON1) {

                log.info("canvas-mosue-dragged");
                // Stops the previous auto-scroll loop first; a new one starts only if the pointer
                // is still near an edge.
                if (drugging != null)
                    drugging.setStopped(true);
                mouseUp = e.x;
                log.info("mosue-up:"+mouseUp);
                if(mode ==NORMAL)setCurrentMouseValue(e.x);
                updateSelect();
                // A disabled bar means the whole waveform fits in view, so there is nothing to
                // scroll.
                if (getHorizontalBar().isEnabled()) {
                    if (mouseUp > mouseDown) {
                        // For example, with a client width of 800 and a margin of 20, a rightward
                        // drag past x = 780 starts scrolling right.
                        if (e.x > getClientArea().width - autoScrollMargin) {
                            drugging = new Drugging(1);
                            Thread t = new Thread(drugging);
                            t.start();
                        }
                    } else if (mouseUp < mouseDown) {
                        if (e.x < autoScrollMargin) {
                            drugging = new Drugging(-1);
                            Thread t = new Thread(drugging);
                            t.start();
                        }

                    }
                }

            }
        }
    }

    /**
     * Same steps as CanvasMouseMotion for drags over the figures, but a drag is taken only after a
     * press was recorded in pressed.
     */
    public class FigureMouseMotion implements MouseMotionListener {

        public void mouseDragged(org.eclipse.draw2d.MouseEvent e) {
            log.trace("figure-mouse-dragged");
            if (drugging != null)
                drugging.setStopped(true);
            if(!pressed){
                log.info("maybe wrong select");
                return;
            }
            mouseUp = e.x;
            if(mode ==NORMAL)setCurrentMouseValue(e.x);
            updateSelect();
            if (getHorizontalBar().isEnabled()) {
                if (mouseUp > mouseDown) {
                    if (e.x > getClientArea().width - autoScrollMargin) {
                        drugging = new Drugging(1);
                        Thread t = new Thread(drugging);
                        t.start();
                    }
                } else if (mouseUp < mouseDown) {
                    if (e.x < autoScrollMargin) {
                        drugging = new Drugging(-1);
                        Thread t = new Thread(drugging);
                        t.start();
                    }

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
     * Orders the two drag points and shows a selection only when they are more than one pixel
     * apart: down at 10 and up at 11 hides it, while up at 12 selects 10..12.
     */
    public void updateSelect() {
        int p1, p2;
        p1 = mouseUp;
        p2 = mouseDown;
        if (mouseUp > mouseDown) {
            p1 = mouseDown;
            p2 = mouseUp;
        }
        if (p2 > p1+1) {
            select(p1, p2);
        } else {
            unselect();
        }

    }


    private DoubleScalableFigure inPanel;
    private MemoryFigure memoryFigure;


    private void unselect() {
        selectionFigure.setVisible(false);
    }

    private void select(int p1, int p2) {
        setSelectMouseValue(p1, p2);
        log.info("select:"+selectionFigure.getClientArea());
    }

    /**
     * Returns the real start and end of the shown selection, or null when none is shown.
     */
    public Point getSelection(){
        if (selectionFigure.isVisible()) {
            return new Point(selectionStart, selectionEnd);
        }
        return null;
    }

    public double getZoom() {
        return zoom.getZoom();
    }


    public DoubleScalableFigure getInFigure() {
        return resisableFigure;
    }

    /**
     * Clears the waveform figures and byteLength; sizes and the scroll bar are recomputed only on
     * the next resize.
     */
    public void removeWaveForm() {
        flowFigure.removeAll();
        byteLength = 0;
    }

    /**
     * Zooms in one step and, if the factor changed, rescales the panel and recenters the view on
     * the marker. The marker's canvas x plus the old scroll offset gives its place in the zoomed
     * waveform, and subtracting half the client width centers it: marker at 700, offset 300 and
     * width 400 give scrollToX(800), leaving the marker at 1000 - 800 = 200.
     */
    public void zoomUp() {
        double bs = getHorizontalBar().getSelection() / (double) (getHorizontalBar().getMaximum() - getHorizontalBar().getThumb());
        double currentZoom = zoom.getZoom();
        zoom.zoomUp();
        if (currentZoom != zoom.getZoom()) {
            double value = zoom.getZoom();
            log.info("zoom:"+value);
            inPanel.setScale(value, 1);
            resize();
            int cx = getCurrentMouseValue();
            log.trace("currentV:"+cx+",half-client="+ getClientArea().width/2 + ",scroll="+ getHorizontalBar().getSelection());
            scrollToX((cx - getClientArea().width / 2) + getHorizontalBar().getSelection());
        }
    }

    /**
     * Zooms out one step; if the whole waveform now fits in the client area, the bar is disabled
     * and the view returns to the start, otherwise the view recenters on the marker as in zoomUp.
     */
    public void zoomDown() {
        double bs = getHorizontalBar().getSelection() / (double) (getHorizontalBar().getMaximum() - getHorizontalBar().getThumb());
        double currentZoom = zoom.getZoom();
        zoom.zoomDown();
        if (currentZoom != zoom.getZoom()) {
            double value = zoom.getZoom();
            inPanel.setScale(value, 1);
            resize();
            int newb = (int) ((getHorizontalBar().getMaximum() - getHorizontalBar().getThumb()) * bs);
            if (getClientArea().width > getWaveFormSize()) {
                log.info("disable-scrollbar:client-size="
                        + getClientArea().width
                        + ",waveformsize="
                        + getWaveFormSize()
                        + ",zoom="
                        + zoom.getZoom()
                        + ",bytelength="
                        + byteLength
                        + ",currentzoom="
                        + currentZoom
                        );
                getHorizontalBar().setEnabled(false);
                scrollToX(0);
            } else {
                int cx = getCurrentMouseValue();
                log.info("currentV:"+cx+",half-client="+ getClientArea().width/2 + ",scroll="+ getHorizontalBar().getSelection());
                scrollToX((cx - getClientArea().width / 2) + getHorizontalBar().getSelection());
            }
        }
    }



    /**
     * Fits the scroll bar to the zoomed waveform: the maximum is the waveform width and the thumb
     * is the visible width, so the selection runs from 0 to the waveform width minus the client
     * width. When everything fits, the bar is disabled and the view is reset to 0.
     */
    public void rescrollbar() {
        int waveFormSize = getWaveFormSize();
        log.trace("client:" + getClientArea());
        log.trace("before-horizontalbar:"
                + getHorizontalBar().getMaximum()
                + ","
                + getHorizontalBar().getThumb());
        if (getClientArea().width > waveFormSize) {
            getHorizontalBar().setEnabled(false);
            scrollToX(0);
        } else {
            getHorizontalBar().setMaximum(waveFormSize);
            getHorizontalBar().setThumb(getClientArea().width);
            getHorizontalBar().setEnabled(true);
        }
        log.trace("after-horizontalbar:"
                + getHorizontalBar().getMaximum()
                + ","
                + getHorizontalBar().getThumb());

    }


    /**
     * Moves the marker to a real position and scrolls one increment if it falls within
     * autoScrollMargin of either view edge. Subtracting the panel x and the scroll offset from the
     * marker's canvas x gives its place inside the view; only one step is taken, so a far-off
     * position is not brought fully into sight.
     */
    public void moveCurrentPosition(int tx) {
        setCurrentRealValue(tx);
        int x = getCurrentMouseValue() - inPanel.getBounds().x - getHorizontalBar().getSelection();

        if (x > getClientArea().width - autoScrollMargin) {
            log.info("auto-x:"
                    + "tx=" + tx
                    + ",x=" + x
                    + ",inPanel.x=" + inPanel.getBounds().x
                    + ",client-width=" + getClientArea().width
                    + ",scroll=" +getHorizontalBar().getSelection()

                    );
            autoScroll(1);
        } else if (x < autoScrollMargin) {
            autoScroll(-1);
        } else {
            log.trace("no scroll");
        }
    }

    public int getCurrentRealValue(){
        return current;
    }
    public int getCurrentMouseValue(){
        return realToCanvasValue(current);
    }

    /**
     * Real end of the data plus a margin of 5: byteLength*baseMemoryPixel*splitframe, which with
     * the defaults equals byteLength, so 8192 bytes give 8197.
     */
    public int getLastPosition(){
        int margin =5;
        return (int)(byteLength*baseMemoryPixel*splitframe)+margin;
    }

    /**
     * Maps an unzoomed pixel offset to a byte: offset / 256 picks the chained figure and offset %
     * 256 the byte in it, so 600 gives figure 2, byte 88. Negative offsets, offsets past the last
     * figure and indexes past a figure's length all give 0, which puts the marker dot on the
     * middle line.
     */
    public int getXByte(int x){
        if(x<0)return 0;

        int fn = x/256;
        int at = x%256;
        at = Math.max(0,at);
        if(fn >= flowFigure.getChildren().size())return 0;

        WaveFormFigure w = (WaveFormFigure)flowFigure.getChildren().get(fn);
        if(w!=null && at < w.getLength()){
            return w.getByteAt(at);
        }
        return 0;

    }

    /**
     * Fills the view with the byte arrays WaveFormUtils.toWavEmptyValue builds for the given
     * duration, shown like loaded audio.
     */
    public void loadEmpty(long durationMillisecond){
        log.info("ms:" + WaveUtils.toMillisecondLabel(durationMillisecond));
        List byteList =  WaveFormUtils.toWavEmptyValue(splitframe,durationMillisecond,this.perFigure);
        log.info("listSize:"+byteList.size());
        setByteData(byteList);
    }
    /**
     * Splits the stream into byte arrays, one per waveform figure, without changing the display.
     */
    public List loadByteList(AudioInputStream input){
        List byteList = WaveFormUtils.toWavValue(splitframe,input,this.perFigure);
        log.trace("listSize:"+byteList.size());
        return byteList;

    }
    public void loadWave(AudioInputStream input){
        List byteList = loadByteList(input);
        setByteData(byteList);

    }

    /**
     * Replaces all waveform figures with one per byte array, in list order, sums their lengths
     * into byteLength and then resizes the panel and scroll bar. Each list element must be a
     * byte[]; any other type fails the cast.
     */
    public void setByteData(List byteList){
        flowFigure.removeAll();
        log.trace("removeAll");
        byteLength =0;
        for(int i =0;i<byteList.size();i++){
            byte[] bytes = (byte[])byteList.get(i);
            WaveFormFigure waveForm = new WaveFormFigure(bytes, 256);
            flowFigure.addChainedFigure(waveForm);
            waveForm.setForegroundColor(ColorConstants.orange);
            byteLength+= bytes.length;
        }
        resize();
    }

    /**
     * On a missing file or unreadable or unsupported audio, the error is only logged or printed
     * and the waveform already shown stays as it is.
     */
    public void loadWave(File file) {

        log.trace("open:" + file);
        try {

            loadWave(AudioSystem.getAudioInputStream(file));

        } catch (FileNotFoundException e) {
            log.warn(e);
        } catch (UnsupportedAudioFileException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Zoomed width in pixels, so 8192 bytes at zoom 0.25 give 2048.
     */
    public int getWaveFormSize(){
        return (int)(byteLength*zoom.getZoom());
    }
    /**
     * Needed after the data or zoom changes: it sets the panel and stack to the zoomed width and
     * 256 pixels high, applies the zoom to the flow figure, refits the edge layers to the client
     * area and refits the scroll bar.
     */
    public void resize(){
        int waveFormSize = getWaveFormSize();

        inPanel.setSize(waveFormSize,256);
        resisableFigure.setSize(waveFormSize,256);
        flowFigure.setScale(zoom.getZoom(), 1);
        log.info("zoom:"+zoom.getZoom());
        log.info("waveFormSize:"+waveFormSize);
        inPanel.revalidate();
        log.info("panelSize:"+inPanel.getClientArea());


        backgroundFigure.setBounds(new Rectangle(getClientArea()));
        foregroundFigure.setBounds(new Rectangle(getClientArea()));

        rescrollbar();
        rootFigure.revalidate();
        log.info("root:"+rootFigure.getClientArea());

    }


    /**
     * Clamps the target to 0..maximum-thumb, stores it in the bar and moves the panel to -x; since
     * the conversions read the panel x, this shifts the canvas coordinates of the marker and the
     * selection.
     */
    public void scrollToX(int tx) {
        int x = Math.max(tx, 0);
        x = Math.min(x, getHorizontalBar().getMaximum()- getHorizontalBar().getThumb());
        getHorizontalBar().setSelection(x);
        log.info("scrollToX:"+x);
        inPanel.setLocation(new Point(-x, 0));

        log.trace("location:"+locationFigure.getClientArea());
        log.info("bound:"+inPanel.getBounds());


    }


    /**
     * Moves the view by one bar increment (100 pixels as set in the constructor) times duration,
     * whose sign gives the direction.
     */
    public void autoScroll(int duration) {
        log.info("autoScroll:" + duration);

        int v = getHorizontalBar().getIncrement();
        scrollToX(getHorizontalBar().getSelection() + v * duration);

    }

    /**
     * Turns a graph index into a label: index / zoom * perMain * splitframe, so index 4 at zoom
     * 0.25 with perMain 100 gives 16.0.
     */
    public class LabelProvider implements GraphLabelProvider {
        public String getLabel(SimpleGraphMemoryPainterDraw2D painter, int index) {
            double ms =  index/zoom.getZoom()
                    * memoryFigure.getPainter().getPerMain()
                    * splitframe;
            return ms + "";
        }
    }

    public class FigureMouse implements MouseListener {
        public void mouseDoubleClicked(org.eclipse.draw2d.MouseEvent me) {
        }
        /**
         * Records the press in canvas pixels as the drag anchor and moves the marker there.
         */
        public void mousePressed(org.eclipse.draw2d.MouseEvent me) {
            log.trace("figure-mouse-press");
            setCurrentMouseValue(me.x);

                mouseDown = me.x;

            pressed = true;
        }
        /**
         * Ends a drag and fixes the selection; clearing pressed also ends any auto-scroll loop.
         */
        public void mouseReleased(org.eclipse.draw2d.MouseEvent me) {
            log.trace("figure-mouse-release");
            if (pressed) {
                mouseUp = me.x;
                updateSelect();
            }
            pressed = false;

        }




    }

    /**
     * Handles presses on the bare canvas: a press right of the waveform end starts a drag clamped
     * to that end, and other presses are ignored here.
     */
    public class CanvasMouse implements org.eclipse.swt.events.MouseListener {
        public void mouseDoubleClick(MouseEvent e) {
        }
        public void mouseDown(MouseEvent e) {
            log.trace("canvas-mouse-release");
            int maxwidth = resisableFigure.getBounds().x + resisableFigure.getBounds().width;
            if (e.x > maxwidth) {
                setCurrentMouseValue(maxwidth);
                mouseDown = maxwidth;
                pressed = true;
                return;
            }

        }
        /**
         * A release anywhere on the canvas clears pressed, which stops auto-scrolling.
         */
        public void mouseUp(MouseEvent e) {
            log.trace("canvas-mouse-release");
            pressed = false;

        }

    }

    /**
     * Places the selection in canvas pixels and stores its ends in real units for later redraws.
     */
    public void setSelectMouseValue(int start,int end){
        this.selectionStart = canvasToRealValue( start);
        this.selectionEnd = canvasToRealValue( end);
        selectionFigure.setLocation(new Point(start, 0));
        selectionFigure.setSize(end-start, 256);
        selectionFigure.setVisible(true);
    }
    /**
     * Takes the reverse path from stored real units to canvas pixels.
     */
    public void setSelectRealValue(int start,int end){
        this.selectionStart = start;
        this.selectionEnd = end;

        int ms = realToCanvasValue( start);
        int me = realToCanvasValue( end);
        selectionFigure.setLocation(new Point(ms, 0));
        selectionFigure.setSize(me-ms, 256);
        selectionFigure.setVisible(true);
    }

    /**
     * Stores the real value before calling move, which reports current to the listener.
     */
    public void setCurrentRealValue(int value){
        if(log.isTraceEnabled()){
            log.trace("value:"+value);
            log.trace("zoom:"+zoom.getZoom());
            log.trace("bound:"+inPanel.getBounds().x);
            log.trace("location:"+((int)(value*zoom.getZoom())+inPanel.getBounds().x));
        }
        this.current = value;
        locationFigure.move(realToCanvasValue( value));
    }
    public void setCurrentMouseValue(int value){
        this.current = canvasToRealValue( value);
        locationFigure.move(value);
        log.trace("location:"+locationFigure.getClientArea());
    }


    /**
     * Converts real v to canvas pixels as v / (baseMemoryPixel*splitframe) * zoom + panel x: real
     * 500 at zoom 0.25 with the panel at -100 gives 125 - 100 = 25.
     */
    public int realToCanvasValue(int value){
        return (int)(value/(baseMemoryPixel*splitframe)*zoom.getZoom())+inPanel.getBounds().x;
    }
    /**
     * This is the inverse, (25 - (-100)) / 0.25 * 1 = 500; the int cast truncates toward zero.
     */
    public int canvasToRealValue(int value){
        return (int)((value-inPanel.getBounds().x)/zoom.getZoom()*baseMemoryPixel*splitframe);
    }

    public WaveFormListener getWaveFormListener() {
        return waveFormListener;
    }

    public void setWaveFormListener(WaveFormListener waveFormListener) {
        this.waveFormListener = waveFormListener;
    }

    public double getSplitFrame() {
        return splitframe;
    }
    /**
     * Used by every conversion and by later loads; the setter itself moves no figure.
     */
    public void setSplitFrame(double splitFrame) {
        this.splitframe = splitFrame;
    }
    public int getBaseMemoryPixel() {
        return baseMemoryPixel;
    }
    public void setBaseMemoryPixel(int baseMemoryPixel) {
        this.baseMemoryPixel = baseMemoryPixel;
    }
}

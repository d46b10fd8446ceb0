/*
 * Displays an audio file as a spectrogram image strip with formant curves drawn over it, a kHz
 * scale on the left and a time scale along the top. createPartControl must run first because it
 * builds the canvas, the figures and the axis painters that every other method uses. Opening a
 * file (from a drop or setAudio) turns it into a wav and runs OpenSpectrogram under a progress
 * dialog. That step cuts the audio into one-minute pieces, reads formants for each piece and hands
 * them to the UI thread, then starts a separate thread that writes spectrogram images and triggers
 * a redraw as each one is saved. The fields samplerate, persample, spectrogramLength and
 * gifConvertMonitor are written by those worker threads and read later on the UI thread.
 * ExportImage builds the figures and both axes into one image on its own thread and saves it as
 * PNG or JPEG.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.commons.audio.AudioProgressListener;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.rcp.audio.AudioUtils;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;
import org.fensafen.xucker.rcp.audiotools.QuickConverter;
import org.fensafen.xucker.rcp.audiotools.spectrogram.SpectrogramListFigure;
import org.fensafen.xucker.rcp.draw2d.FileImageCache;
import org.fensafen.xucker.rcp.snack.Snack_rcpPlugin;
import org.fensafen.xucker.rcp.ui.BufferedImagePainter;
import org.fensafen.xucker.rcp.ui.DefaultZoom;
import org.fensafen.xucker.rcp.ui.FigureMemoryComposite;
import org.fensafen.xucker.rcp.ui.NumberLabelProvider;
import org.fensafen.xucker.rcp.ui.ProgressMonitor;
import org.fensafen.xucker.rcp.ui.SimpleGraphMemoryPainter;
import org.fensafen.xucker.rcp.ui.Zoom;
import org.fensafen.xucker.rcp.ui.ZoomChangeListener;
import org.fensafen.xucker.snack.Formant;
import org.fensafen.xucker.snack.FormantFigure;
import org.fensafen.xucker.snack.FormantParser;
import org.fensafen.xucker.snack.SmallFormant;
import org.fensafen.xucker.snack.SnackExecuter;
import org.fensafen.xucker.snack.SpectrogramListener;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

/**
 * グラフビューのパート
 * キャンバスに配置
 */
public class AudioGraphView extends ViewPart {

    /**
     * Static so that the static nested classes (ExportImage, GifConvertMonitor) can log through it
     * too.
     */
    public static Log log = LogFactory.getLog(AudioGraphView.class);

    /**
     * The fully qualified class name, used as the view id.
     */
    public static String ID_VIEW = AudioGraphView.class.getName();

    /**
     * Created in createPartControl; used for formant extraction in OpenSpectrogram and for image
     * generation in ExportGif.
     */
    private SnackExecuter snackExecuter;

    /**
     * Canvas that holds the layered figures plus the vertical and horizontal scale canvases,
     * offset by graphTop and graphLeft.
     */
    private FigureMemoryComposite imageMemoryComposite;

    /**
     * Null until createPartControl runs; holds the generated spectrogram image tiles.
     */
    private SpectrogramListFigure spectrogramImageFigure;
    /**
     * Stacked on top of the spectrogram; export code paints it only when formant is true.
     */
    private FormantFigure formantFigure = new FormantFigure();

    //グラフの高さ
    int compositeHeight = 512;
    //イメージの幅
    int imageWidth = 100;
    
    //1秒あたりのサンプル数
    int basePersecond = 400;
    //Zoom
    DefaultZoom defaultZoom = new DefaultZoom();
    //初期のピクセル/ミリカウントは2.5
    //つまり 1ミリ秒 == 2.5px
    double pixelMillisecond = 2.5;
    //縦軸のメモリ
    private KHZMemoryPainter khzMemoryPainter;

    private boolean spectrogram;
    /**
     * Starts true, so formant curves are shown and exported until setFormant(false) is called.
     */
    private boolean formant=true;

    /** グラフの描画領域の上 */
    private int graphTop = 24;
    /** グラフの描画領域の左 */
    private int graphLeft = 46; 

    public boolean isFormant() {
        return formant;
    }
    /**
     * Changes visibility at once and does not call updateDraw itself; the canvas picks up the
     * change when it is next repainted.
     */
    public void setFormant(boolean formant) {
        log.trace("formant:"+formant);
        this.formant = formant;
        formantFigure.setVisible(formant);
    }
    public boolean isSpectrogram() {
        return spectrogram;
    }
    /**
     * Only records the flag.
     */
    public void setSpectrogram(boolean spectrogram) {
        this.spectrogram = spectrogram;
    }
    /**
     * 倍率の変更でfiguresをリペイントする
     */
    public class ZoomChangeRepaint implements ZoomChangeListener{

        public void zoomUp(Zoom zoom) {
        }

        public void zoomDown(Zoom zoom) {
        }

        /**
         * Relabels the time axis from the new zoom before the figures are scaled. Only the
         * horizontal axis is scaled (vertical factor 1), so the 512-pixel frequency axis never
         * stretches.
         */
        public void zoomChange(Zoom zoom) {
            //横軸のメモリを変更
            setHorizontalMemoryValue();
            //横方向にスケールする
            spectrogramImageFigure.setZoom(zoom.getZoom(), 1D);
            //フォルマントにもズームを適用
            formantFigure.setWzoom(zoom.getZoom());
            updateDraw();
        }

    }

    /**
     * Builds everything the view needs. The image directory comes from the plugin, and every file
     * in it is deleted each time a new audio file is opened.
     */
    public void createPartControl(Composite parent) {

        this.spectrogramBase =
            AudioToolsPlugin.getDefault().getSpectrogramDirectory();
        this.viewPart = this;
        this.fileImageCache = new FileImageCache();
        // Cache capped at 32 entries; setAudioData builds its own local cache for the figure.
        this.fileImageCache.setMaxSize(32);

        // The external Snack tool runs from the directory supplied by the Snack plugin.
        snackExecuter = new SnackExecuter(
                Snack_rcpPlugin.getDefault().getSnackExecuterDirectory().getAbsolutePath()
        );
        
        // graphTop (24) and graphLeft (46) reserve the strips where the time and kHz scales are
        // drawn.
        imageMemoryComposite = new FigureMemoryComposite(parent, SWT.NONE,graphTop,graphLeft);

        //縦軸
        SimpleGraphMemoryPainter vpainter = imageMemoryComposite.getVerticalGraphPainter();
        // Major ticks every 512 / 12 ≈ 42.67 pixels on the vertical painter.
        vpainter.setPerMain(compositeHeight / 12D);
        vpainter.setGraphPlus(true);
        
        //縦軸はkhz単位のメモリ
        khzMemoryPainter = new KHZMemoryPainter();
        // Spans the full 512-pixel height and draws the kHz labels. It also serves as the vertical
        // scroll label provider, and its sample rate is set later by setFit or OpenSpectrogram.
        khzMemoryPainter.setHeight(compositeHeight);
        khzMemoryPainter.setGraphPlus(false);
        khzMemoryPainter.setVerticalGraph(true);
        
        // The vertical range is the 512-pixel graph height, and it starts counting from row 511,
        // the last pixel row.
        imageMemoryComposite.setMaxVerticalValue(compositeHeight);
        // A large fixed upper bound, so the horizontal scale does not cap long recordings.
        imageMemoryComposite.setMaxHorizontalValue(999999);
        imageMemoryComposite.setVerticalMemoryStart(compositeHeight -1);
        imageMemoryComposite.setVscrollLabelProvider(khzMemoryPainter);
        imageMemoryComposite.getVerticalMemoryCanvas().setGraphMemoryPainter(khzMemoryPainter);
        //横軸
        imageMemoryComposite.getHorizontalGraphPainter().setPerMain(80);
        
        // Needs defaultZoom and imageMemoryComposite, both ready at this point, to build the time
        // labels.
        setHorizontalMemoryValue();
        spectrogramImageFigure = new SpectrogramListFigure();
        spectrogramImageFigure.setZoom(defaultZoom.getZoom(), 1D);
        // StackLayout gives both figures the same bounds. formantFigure is added second, so it
        // paints above the spectrogram.
        imageMemoryComposite.getScalableLayeredPane().setLayoutManager(new StackLayout());
        imageMemoryComposite.getScalableLayeredPane().add(spectrogramImageFigure);
        imageMemoryComposite.getScalableLayeredPane().add(formantFigure);
        //デフォルトはフィットモード
        setFit(true);

        defaultZoom.setWrap(true);
        // ZoomChangeRepaint touches spectrogramImageFigure and formantFigure, which already exist
        // by this point.
        defaultZoom.addZoomChangeListener(new ZoomChangeRepaint());

        //設定のinitial-zoomに一致するzoom indexに移動させる
        double zoom = Double.parseDouble(
                AudioToolsPlugin.getDefault().getPreferenceStore().getString("spectrogram.initialZoom"));
        // Selects the zoom step that exactly equals the preference value. If none matches, the
        // default index stays. A value that is not a number makes parseDouble throw a
        // NumberFormatException, and the rest of createPartControl does not run.
        int count = defaultZoom.countZooms();
        for(int i = 0 ; i< count ; i++) {
            double zv = defaultZoom.getZoomValue(i);
            if(zv == zoom) {
                log.trace("initial-zoom:"+zv);
                defaultZoom.setZoomIndex(i);
                break;
            }
        }

        //コントローラ拡大縮小
        MouseZoom mouseListener = new MouseZoom();
        // Registered as an SWT listener, so the SWT mouseDoubleClick path handles double-clicks on
        // the canvas.
        imageMemoryComposite.getCanvas().addMouseListener(mouseListener);

        //ドロップターゲット
        Transfer[] types = new Transfer[] { FileTransfer.getInstance()};
        // Only file drops using the copy operation are accepted.
        int operations = DND.DROP_COPY;
        DropTarget target2 = new DropTarget(imageMemoryComposite.getCanvas(),operations);
        target2.setTransfer(types);
        target2.addDropListener(new DropMonitor(this));

    }
    /**
     * ドロップされたファイルのうち最初のファイルを読み込む
     */
    public static class DropMonitor extends CopyDropTargetAdapter{
        final AudioGraphView graphView;
        public DropMonitor(AudioGraphView view) {
            this.graphView = view;
        }
        /**
         * event.data holds the dropped paths as strings. Directories and missing paths are
         * skipped, and only the first regular file is opened; later files are ignored because of
         * the break.
         */
        public void drop(DropTargetEvent event) {
            String[] files = (String[])event.data;
            for(int i = 0 ; i< files.length ; i++) {
                File file = new File(files[i]);
                if(file.isFile()) {
                    graphView.setAudio(file);
                    break;
                }
            }
        }
    }
    /**
     * ダブルクリックで拡大、shift付きで縮小
     */
    public class MouseZoom implements org.eclipse.draw2d.MouseListener,
                            org.eclipse.swt.events.MouseListener{
        public void mousePressed(MouseEvent event) {
        }
        public void mouseReleased(MouseEvent event) {
        }
    
        /**
         * Draw2d double-click always zooms in.
         */
        public void mouseDoubleClicked(MouseEvent event) {
            defaultZoom.zoomUp();
        }

        public void mouseDoubleClick(
                org.eclipse.swt.events.MouseEvent e) {
            // On an SWT double-click, holding Shift zooms out and any other combination zooms in.
            if( (e.stateMask & SWT.SHIFT)>0) {
                defaultZoom.zoomDown();
            }else {
                defaultZoom.zoomUp();
            }
        }
        public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
        }
        public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
        }
    }
    /**
     * The first label argument is 400 divided by the zoom and cut to an int. For example, zoom 2
     * gives 200, zoom 0.5 gives 800 and zoom 3 gives 133.
     */
    public void setHorizontalMemoryValue() {

        imageMemoryComposite.setHscrollLabelProvider(
                new NumberLabelProvider(
                        (int)(basePersecond / defaultZoom.getZoom()),28800)
        );
    }
    /**
     * アクティブなワークベンチのステータスラインからprogressMonitorを
     * 取得する
     * @return
     */
    public IProgressMonitor getProgressMonitor() {
        // Reaches the status line through the internal WorkbenchWindow class.
        // getActiveWorkbenchWindow returns null off the UI thread, so call this only from the UI
        // thread.
        IWorkbench workbench = PlatformUI.getWorkbench();                    
        WorkbenchWindow workbenchWindow = (WorkbenchWindow)workbench.getActiveWorkbenchWindow();
        IStatusLineManager lineManager = workbenchWindow.getStatusLineManager();
        return lineManager.getProgressMonitor();                            
    }

    /**
     * イメージの作成処理
     * threadで動く
     * ダイアログ等の処理はasyncExecで行う
     *
     */

    public static class ExportImage extends Thread implements ProgressMonitor{
        private File file;
        private Shell shell;
        private IProgressMonitor monitor;
        int maxprogress;
        final AudioGraphView graphView;
        /**
         * Runs on the caller's thread, which should be the UI thread because it starts a
         * status-line task. maxprogress is 512 / 50 = 10 using integer division, times 1.2, giving
         * 12 units.
         */
        public ExportImage(AudioGraphView view,Shell shell,File file) {
            this.graphView = view;
            this.file = file;
            this.shell = shell;
            this.monitor = view.getProgressMonitor();
            this.maxprogress = (int)((view.compositeHeight / 50)*1.2);
            monitor.beginTask("Export Image:" + file.getAbsolutePath(),
                    maxprogress);
        }
        /**
         * Only the lowercase extensions "png" and "jpg" are handled, so a file named .jpeg is
         * reported as unsupported. MonitorDone is posted in every case, so the status-line task
         * always ends.
         */
        public void run() {
            String extention =
                AudioUtils.getExtension(this.file).toLowerCase();
            if(extention.equals("png")) {
                doExportPngImage(shell,file);
            }else if(extention.equals("jpg")) {
                doExportJpegImage(shell,file);
            }else {
                shell.getDisplay().asyncExec(
                        graphView.new ShowMessageBox(
                                shell,"Can't Save Image","type:"+extention+" not supported."));
            }
            shell.getDisplay().asyncExec(new MonitorDone(this));
        }
        /**
         * Lays out one image: the kHz scale in the left 46 columns, the time scale in the top 24
         * rows, and the spectrogram (with formants if enabled) in the lower-right area. It then
         * writes that image as JPEG.
         */
        public void doExportJpegImage(final Shell shell,File file) {
            log.trace("bound:"+this.graphView.spectrogramImageFigure.getBounds());

            //品質 0-100を iioのquality 0-1にする
            int qualityValue =
                AudioToolsPlugin.getDefault().getPreferenceStore().getInt(
                        "spectrogram.jpeg_quality");
            
            // The preference is on a 0–100 scale and ImageIO uses 0–1, so 85 becomes 0.85.
            float quality = qualityValue / 100F;
            log.trace("quality:"+ quality);
            
            // Sized to the figure width plus 46 by 512 plus 24. For example, a 1000-pixel-wide
            // figure gives a 1046×536 image. RGB without alpha because JPEG has no transparency.
            BufferedImage bufferedImage = new BufferedImage(
                    //メモリ分も足す
                    this.graphView.spectrogramImageFigure.getBounds().width + graphView.graphLeft ,
                    this.graphView.compositeHeight + graphView.graphTop ,BufferedImage.TYPE_INT_RGB);
            Graphics g = bufferedImage.getGraphics();
            // Only the 46×24 top-left corner needs filling; the three pasted images cover the
            // rest.
            g.setColor(new Color(255,255,255));
            g.fillRect(0,0,
                    this.graphView.graphLeft,
                    this.graphView.graphTop);

            // The spectrogram is painted into an offscreen SWT image of figure width × 512, and
            // the formant layer is painted through the same graphics so it ends up on top.
            org.eclipse.swt.graphics.Image spectrogram = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                        this.graphView.spectrogramImageFigure.getBounds().width,
                        this.graphView.compositeHeight);
            GC gc = new GC(spectrogram);
            SWTGraphics graphics = new SWTGraphics(gc);
            this.graphView.spectrogramImageFigure.paint(graphics);
            if(this.graphView.isFormant()) {
                this.graphView.formantFigure.paint(graphics);
            }
            BufferedImagePainter painter = new BufferedImagePainter();
            // The painter reports progress through this object's worked, which adds one unit per
            // call.
            painter.setMonitor(this);
            //スペクトログラムを右下に描画
            painter.drawAtBufferedImage(bufferedImage,
                    spectrogram,
                    this.graphView.graphLeft,
                    this.graphView.graphTop);
            // All three offscreen resources are disposed as soon as their pixels have been copied.
            spectrogram.dispose();
            graphics.dispose();
            gc.dispose();

            //次は縦軸のメモリ
            org.eclipse.swt.graphics.Image verticalImage = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                    this.graphView.graphLeft,
                    this.graphView.compositeHeight);
            GC verticalGC = new GC(verticalImage);
            this.graphView.imageMemoryComposite.getVerticalGraphPainter().draw(
                    verticalGC, this.graphView.graphLeft - 1,
                    this.graphView.compositeHeight,
                    this.graphView.compositeHeight);
            //左下にvertical memory を描画
            painter.drawAtBufferedImage(bufferedImage,
                    verticalImage,
                    0,
                    this.graphView.graphTop);
            verticalImage.dispose();
            verticalGC.dispose();

            //次は横軸のメモリ
            org.eclipse.swt.graphics.Image horizontalImage = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                        this.graphView.spectrogramImageFigure.getBounds().width,
                        this.graphView.graphTop);
            GC horizontalGC = new GC(horizontalImage);
            // The horizontal scale uses y = 23, the last row of the 24-pixel strip, and is pasted
            // right of the left margin.
            this.graphView.imageMemoryComposite.getHorizontalGraphPainter().draw(
                    horizontalGC, 0,
                    this.graphView.graphTop - 1,
                    this.graphView.spectrogramImageFigure.getBounds().width);
            painter.drawAtBufferedImage(bufferedImage,
                    horizontalImage,
                    this.graphView.graphLeft,
                    0);
            horizontalImage.dispose();
            horizontalGC.dispose();

            try {

                // Uses the first registered JPEG writer; next() throws NoSuchElementException if
                // ImageIO has none.
                Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
                ImageWriter writer = (ImageWriter)writers.next();
                
                ImageOutputStream ios = ImageIO.createImageOutputStream(file);
                try {
                writer.setOutput(ios);
                

                ImageWriteParam param = writer.getDefaultWriteParam();
                // ImageIO accepts setCompressionQuality only after the mode is set to explicit.
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality);

                writer.write(null,new IIOImage(bufferedImage,null,null),param);
                } finally {
                    // The finally block releases the writer and closes the stream even when write
                    // throws.
                    writer.dispose();
                    ios.close();
                }

            }catch(IOException e) {
                // This thread is not the UI thread, so the error dialog is posted with asyncExec.
                // It shows the file path and the exception message.
                e.printStackTrace();
                shell.getDisplay().asyncExec(
                        graphView.new ShowMessageBox(
                                shell,"Can't Save Image",file.getAbsolutePath()+": "+e.getMessage()));
            }

        }    
        /**
         * Same layout and steps as the JPEG path, but uses an ARGB buffer and ImageIO.write with
         * the "png" format.
         */
        public void doExportPngImage(final Shell shell,File file) {
            log.trace("bound:"+this.graphView.spectrogramImageFigure.getBounds());

            BufferedImage bufferedImage = new BufferedImage(
                    //メモリ分も足す
                    this.graphView.spectrogramImageFigure.getBounds().width + graphView.graphLeft ,
                    this.graphView.compositeHeight + graphView.graphTop ,BufferedImage.TYPE_INT_ARGB);
            Graphics g = bufferedImage.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0,0,
                    this.graphView.graphLeft,
                    this.graphView.graphTop);

            org.eclipse.swt.graphics.Image spectrogram = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                        this.graphView.spectrogramImageFigure.getBounds().width,
                        this.graphView.compositeHeight);
            GC gc = new GC(spectrogram);
            SWTGraphics graphics = new SWTGraphics(gc);
            this.graphView.spectrogramImageFigure.paint(graphics);
            if(this.graphView.isFormant()) {
                this.graphView.formantFigure.paint(graphics);
            }
            BufferedImagePainter painter = new BufferedImagePainter();
            painter.setMonitor(this);
            //スペクトログラムを右下に描画
            painter.drawAtBufferedImage(bufferedImage,
                    spectrogram,
                    this.graphView.graphLeft,
                    this.graphView.graphTop);
            spectrogram.dispose();
            graphics.dispose();
            gc.dispose();

            //次は縦軸のメモリ
            org.eclipse.swt.graphics.Image verticalImage = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                    this.graphView.graphLeft,
                    this.graphView.compositeHeight);
            GC verticalGC = new GC(verticalImage);
            this.graphView.imageMemoryComposite.getVerticalGraphPainter().draw(
                    verticalGC, this.graphView.graphLeft - 1,
                    this.graphView.compositeHeight,
                    this.graphView.compositeHeight);
            //左下にvertical memory を描画
            painter.drawAtBufferedImage(bufferedImage,
                    verticalImage,
                    0,
                    this.graphView.graphTop);
            verticalImage.dispose();
            verticalGC.dispose();

            //次は横軸のメモリ
            org.eclipse.swt.graphics.Image horizontalImage = 
                new org.eclipse.swt.graphics.Image(shell.getDisplay(),
                        this.graphView.spectrogramImageFigure.getBounds().width,
                        this.graphView.graphTop);
            GC horizontalGC = new GC(horizontalImage);
            this.graphView.imageMemoryComposite.getHorizontalGraphPainter().draw(
                    horizontalGC, 0,
                    this.graphView.graphTop - 1,
                    this.graphView.spectrogramImageFigure.getBounds().width);
            painter.drawAtBufferedImage(bufferedImage,
                    horizontalImage,
                    this.graphView.graphLeft,
                    0);
            horizontalImage.dispose();
            horizontalGC.dispose();

            try {
                ImageIO.write(bufferedImage,"png",file);
            }catch(IOException e) {
                e.printStackTrace();
                shell.getDisplay().asyncExec(
                        graphView.new ShowMessageBox(
                                shell,"Can't Save Image",file.getAbsolutePath()+": "+e.getMessage()));
            }

            //メモリ解放
            bufferedImage = null;
            // The reference to the full-size buffer is dropped first so the collection request can
            // reclaim it.
            System.gc();
        }
        /**
         * Ignores amount; every call adds exactly one unit on the UI thread through MonitorWork.
         */
        public void worked(int amount) {
            shell.getDisplay().asyncExec(new MonitorWork(this));
        }
        /**
         * Cancel requests come from the status-line monitor obtained in the constructor.
         */
        public boolean isCanceled() {
            return monitor.isCanceled();
        }

        /**
         * A Thread subclass, but it is only passed to asyncExec, so run executes on the UI thread
         * and is never started as a thread.
         */
        public static class MonitorDone extends Thread{
            final ExportImage exportImage;
            public MonitorDone(ExportImage image) {
                this.exportImage = image;
            }
            public void run() {
                exportImage.monitor.done();
            }
        }
        /**
         * Posted by worked; each instance adds one unit on the UI thread.
         */
        public static class MonitorWork extends Thread{
            final ExportImage exportImage;
            public MonitorWork(ExportImage image) {
                this.exportImage = image;
            }
            public void run() {
                exportImage.monitor.worked(1);
            }
        }
    }
    /**
     * uiスレッドで実行するメッセージボックス表示
     */
    public class ShowMessageBox implements Runnable{
        private Shell shell;
        private String title;
        private String message;
        public ShowMessageBox(Shell shell,String title,String message) {
            this.shell = shell;
            this.title = title;
            this.message = message;
        }
        /**
         * Must run on the UI thread; open blocks until the user closes the box.
         */
        public void run() {
            MessageBox box = new MessageBox(shell,SWT.NONE);
            box.setText(title);
            box.setMessage(message);
            box.open();
        }
    }
    /**
     * imageの出力
     * @param file
     */
    public void exportImage(File file) {

        // The constructor runs here, on the calling thread, and the rendering and saving happen on
        // the new thread.
        ExportImage exp = new ExportImage(this,
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                file);
        exp.start();
    }

    public void setFocus() {
        // Keeps keyboard focus on the drawing canvas.
        imageMemoryComposite.getCanvas().setFocus();
    }

    /**
     * Starts true, matching the setFit(true) call in createPartControl.
     */
    private boolean fit = true;
    //設定するサンプルレート
    private int samplerate=48000;

    /**
     * Progress tracker for the current image-generation run. Opening another file sets it to
     * cancelled before replacing it.
     */
    GifConvertMonitor gifConvertMonitor;

    /**
     * Passed to syncExec, so run executes setAudioData on the UI thread while the opener thread
     * waits.
     */
    public static class SetAudioData extends Thread{
        SmallFormant[] formants;
        final AudioGraphView graphView;
        public SetAudioData(AudioGraphView view,SmallFormant[] formants) {
            this.graphView = view;
            this.formants = formants;
        }
        public void run() {
            this.graphView.setAudioData(formants);    
        }
    }
    /**
     * Runs on the UI thread after OpenSpectrogram has set samplerate, persample and
     * spectrogramLength. The column count is frames divided by frames per column. For example, 60
     * s at 48000 Hz is 2,880,000 frames; 2,880,000 / 240 gives 12000 columns.
     */
    public void setAudioData(SmallFormant[] formants) {

        //ローカルキャッシュを使う
        FileImageCache imageCache = new FileImageCache();

        spectrogramImageFigure.setSampleRate(samplerate);
        spectrogramImageFigure.init(imageWidth,
                compositeHeight,(int)(spectrogramLength/this.persample),imageCache,spectrogramBase);

        //フォルマント設定
        FormantParser.normalize(formants,2);
        // Formants are normalized before the figure receives them, and the figure is resized only
        // after the new data is in place.
        formantFigure.setFormants(formants);

        log.trace("formant-resize:");
        formantFigure.resize();
        formantFigure.setSampleRate(this.samplerate);

        int i =
            (int)((spectrogramLength - SmallFormant.toMillisecond(formants)) / pixelMillisecond / 2D);
        
        // Reapplies the current fit mode, which also updates the kHz scale to the new sample rate
        // and redraws.
        setFit(this.fit);

        // Brings this view to the front of the active page once data is loaded.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);
        updateDraw();

    }
    /**
     * 分割処理の進捗をprogressMonitorへ渡す
     */
    public class SplitMonitor implements AudioProgressListener{

        IProgressMonitor monitor;
        public SplitMonitor(IProgressMonitor monitor) {
            this.monitor = monitor;
        }
        /**
         * Every report counts as one unit, whatever amount is passed, against the splitSize × 2
         * budget set in OpenSpectrogram.
         */
        public void worked(int amount) {
            monitor.worked(1);
        }
        /**
         * Lets WaveUtils.splitFile stop when the user cancels the dialog.
         */
        public boolean isStopped() {
            return monitor.isCanceled();
        }
        /**
         * Stopping is driven only by the dialog's cancel state, so this setter has nothing to
         * record.
         */
        public void setStopped(boolean stopped) {
        }
    }
    /**
     * Directory where spectrogram images are written; it is emptied each time a new file is
     * opened.
     */
    private File spectrogramBase;

    private FileImageCache fileImageCache;
    /**
     * Audio frames per spectrogram column: sample rate / 200. For example, 44100 gives 220.5.
     */
    private double persample;
    /**
     * Total frame count of the opened wav, read from AudioInputStream.getFrameLength.
     */
    private int spectrogramLength;
    private ViewPart viewPart;
    /**
     * ProgressMonitorDialog runs this in a forked thread, so UI work inside it goes through
     * asyncExec or syncExec. It also acts as a ProgressMonitor by forwarding to the dialog's
     * monitor once run has stored it.
     */
    public class OpenSpectrogram implements IRunnableWithProgress,ProgressMonitor {

        /** 読み込み対象のwave file */
        File waveFile;
        Shell shell;
        IProgressMonitor monitor;
        IProgressMonitor imageMonitor;
        File originalFile;

        /**
         * waveFile may be a temporary converted wav; originalFile is used only for the view title
         * and tooltip.
         */
        public OpenSpectrogram(Shell shell,File waveFile,IProgressMonitor imageMonitor,
                File originalFile) {
            this.waveFile = waveFile;
            this.shell = shell;
            this.imageMonitor = imageMonitor;
            this.originalFile = originalFile;
        }

        public void run(IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException {

            //1分毎に分割して処理する
            int basicSplitDuration = 1000 * 60;
            long audioLength =
                WaveUtils.countAudioMillisecond(waveFile);
            
            // The audio is cut into one-minute pieces, rounded up. For example, 150,000 ms gives 2
            // whole minutes plus a remainder, so 3 pieces and 6 work units.
            int splitSize = (int)audioLength / basicSplitDuration;
            if(audioLength % basicSplitDuration > 0) {
                splitSize ++;
            }
                
            //サウンドファイル生成、フォルマント結合
            int works = splitSize * 2;
            monitor.beginTask("Open File " + originalFile.getName(), works);

            // Cancels any image generation still running for a previous file before starting new
            // work.
            if(gifConvertMonitor != null) {
                gifConvertMonitor.setCanceled(true);
            }
            
            this.monitor = monitor;
            // 200 columns per second, so each column covers 5 ms; step becomes the total column
            // count.
            int permillisecond = 200;
            int step = 0;
            try {
                // If the file cannot be read, processing stops here.
                javax.sound.sampled.AudioInputStream input = 
                    javax.sound.sampled.AudioSystem.getAudioInputStream(waveFile);
                AudioFormat format = input.getFormat();                
                samplerate = (int)format.getSampleRate();
                persample =
                    (double)samplerate / (double)permillisecond;
                
                spectrogramLength = (int)input.getFrameLength();
                step = (int)(spectrogramLength / persample);
                log.trace("framesize:"+input.getFrameLength()+",samplerate="+samplerate+",ms="+permillisecond+
                ",spectrogramLength="+spectrogramLength);
                input.close();
            } catch (UnsupportedAudioFileException e1) {
                e1.printStackTrace();
                // If the format cannot be read, the task returns without changing the view and
                // without showing an error.
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }
            //tmpdir 一分毎にwav splitする
            SplitMonitor spMonitor = new SplitMonitor(monitor);
            File[] splits = null;
            try {
                // splits stays null when splitting throws, and the check below then skips all
                // further processing.
                splits = WaveUtils.splitFile(
                        waveFile,
                        basicSplitDuration,
                        compositeHeight,
                        true,
                        spMonitor);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if(splits != null && !monitor.isCanceled()) {
                int perFormant = 10;
                //最後のwave分だけ短い音声
                int lastSplitDuration = (int)(audioLength % basicSplitDuration);
                if(lastSplitDuration == 0) {
                    lastSplitDuration = basicSplitDuration;
                }

                log.trace("spectrogramMillisecond:"+spectrogramLength);
                

                try {

                    // In fit mode the kHz scale follows the file's real sample rate.
                    if(fit) {
                        khzMemoryPainter.setSamplerate(samplerate);
                    }

                    List formantList = new ArrayList();

                    // The formant list is built across all pieces in order, so its positions line
                    // up with time from the start of the file.
                    for(int j = 0 ; j< splits.length ; j++) {
                        int splitDuration = basicSplitDuration;
                        if(j == splits.length - 1) {
                            splitDuration = lastSplitDuration;
                        }
                        
                        log.trace("splitDuration:"+splitDuration+"ms");
                        
                        monitor.subTask("parse formant "
                                + (j+1)+"/"+splits.length);
                        // Cancelling between pieces deletes every split file before returning.
                        if(monitor.isCanceled()) {
                            for(int k=0;k<splits.length;k++)splits[k].delete();
                            return;
                        }

                        long formantStart = System.currentTimeMillis();
                        Formant[] formants =
                            snackExecuter.getFormants(splits[j].getAbsolutePath(),
                                    compositeHeight,-compositeHeight);
                        log.trace("formant-length:"+formants.length);

                        log.trace("formant-parse-time:"+(System.currentTimeMillis() - formantStart));
                        
                        // Resamples to exactly one formant every 10 ms. A 60,000 ms piece needs
                        // 6000 entries. If Snack returns 5000 frames, fixper is about 0.833 and
                        // entry i uses frame floor(i × 0.833), never past the last frame. A piece
                        // that yields no frames adds nothing.
                        int collectSize = splitDuration / perFormant;
                        log.trace("collect-size:"+collectSize);

                        double fixper = formants.length / (double)collectSize;
                        if(formants.length > 0) {
                            for(int i = 0 ; i< collectSize ; i++) {
                                SmallFormant smallFormant =
                                    new SmallFormant(formants[
                                         Math.min((int)(i * fixper),formants.length-1)]);
                                formantList.add(smallFormant);
                            }
                        }
                        formants = null;
                        System.gc();
                        // One unit per piece, the second half of the splitSize × 2 budget.
                        monitor.worked(1);
                    }
                    //解析終了
                    if(monitor.isCanceled()) {
                        for(int k=0;k<splits.length;k++)splits[k].delete();
                        return;
                    }
                    // Ends the dialog's task; image generation below continues after the dialog
                    // closes.
                    monitor.done();

                    //ビューの名前とツールチップを設定
                    shell.getDisplay().asyncExec(
                            new SetViewPartName(originalFile.getName(),originalFile.getAbsolutePath()));

                    //古い画像を削除
                    log.trace("imagedir:"+spectrogramBase.getAbsolutePath());
                    
                    // Every entry in the image directory is deleted, so only tiles for the new
                    // file remain.
                    String[] list = spectrogramBase.list();
                    for(int i = 0 ; i<list.length ; i++) {
                        File image = new File(spectrogramBase,list[i]);
                        image.delete();
                    }
                    // Image count for the status-line task is step / 100, plus one when
                    // spectrogramLength is not a multiple of 100. For example, 12000 columns give
                    // 120, plus one when the frame count leaves a remainder.
                    int maxSplitSize = step /100;
                    if(spectrogramLength % 100 > 0) {
                        maxSplitSize ++;
                    }
                    log.trace("max-splitsize:" + maxSplitSize);
                    shell.getDisplay().asyncExec(
                            new ProgressMonitorBegin(imageMonitor,"import spectrogram",maxSplitSize));
                    // Kept in a field so that a later open, or a cancel below, can stop this run.
                    gifConvertMonitor = new GifConvertMonitor(shell,
                            imageMonitor,maxSplitSize,splits);
                    ExportGif expGif = new ExportGif(
                            splits,
                            spectrogramBase.getAbsolutePath(),
                            samplerate,
                            compositeHeight,
                            persample,gifConvertMonitor,
                            new SpectrogramLoaded());

                    // Images are produced on a separate thread, so this task and its dialog can
                    // finish while tiles keep arriving.
                    Thread t = new Thread(expGif);
                    t.start();
                    
                    if(formantList.size() > 0) {
                        log.trace("formant-size:"+formantList.size());
                        // syncExec holds this thread until the UI thread has applied the formants
                        // and sized the figures.
                        shell.getDisplay().syncExec(
                                new SetAudioData(AudioGraphView.this,
                                        (SmallFormant[])formantList.toArray(
                                                new SmallFormant[formantList.size()])));
                    }else {
                        log.debug("SetAudioData:something null");
                    }
                    // A cancel after image generation started stops that run as well.
                    if(monitor.isCanceled()) {
                        gifConvertMonitor.setCanceled(true);
                        return;
                    }
                    
                    //splitの一応削除
                    for(int j=0 ; j<splits.length ; j++) {
                        // Fallback cleanup at JVM exit; GifConvertMonitor deletes the files
                        // earlier once all image units are reported.
                        splits[j].deleteOnExit();
                    }
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }else {
                log.trace("splits==null or cancelde");
            }

        }
        /**
         * 画像が保存されるたびに再描画する
         */
        public class SpectrogramLoaded implements SpectrogramListener{
            public void imageSaved(String path) {
                log.trace("imageSaved:"+path);
                // syncExec makes the image thread wait until each redraw finishes before it
                // continues.
                shell.getDisplay().syncExec(new UpdateDraw());
            }
        }
        public class UpdateDraw implements Runnable{
            public void run() {
                // Must run on the UI thread; it is only handed to syncExec or asyncExec.
                updateDraw();
            }
        }
        /**
         * 分割したwaveからスペクトログラム画像を作成する
         */
        public class ExportGif implements Runnable{
            File[] files;
            int height;
            int samplerate;
            double persample;
            ProgressMonitor monitor;
            SpectrogramListener listener;
            String imageDir;
            public ExportGif(File[] files,String imageDir,int samplerate,int height,double persample,
                    ProgressMonitor monitor,SpectrogramListener listener) {
                this.files =files;
                this.height = height;
                this.samplerate = samplerate;
                this.persample = persample;
                this.monitor = monitor;
                this.listener = listener;
                this.imageDir = imageDir;
                
            }
            /**
             * On IOException the error is only printed. The image progress may then never reach
             * its total, leaving the split files to the deleteOnExit cleanup.
             */
            public void run() {
                try {
                    snackExecuter.createSpectrogramImage(files,imageDir,
                        samplerate,
                        height,persample,0,0,
                        monitor,
                        listener
                    );
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        public class GifChecker implements SpectrogramListener{
            /**
             * Same redraw as SpectrogramLoaded, but posted with asyncExec so the caller does not
             * wait.
             */
            public void imageSaved(String path) {
                log.trace("imageSaved:"+path);
                shell.getDisplay().asyncExec(new UpdateDraw());
            }
        }
        public void worked(int v) {
            // Valid only after run has stored the dialog's monitor; before that the field is null.
            monitor.worked(v);
        }
        public boolean isCanceled() {
            return monitor.isCanceled();
        }
    }
    /**
     * 音声ファイルを読み込む、wav以外は変換してから処理する
     */
    public void setAudio(File file) {

        // The original file is kept for naming the view, because the imported file may be a
        // temporary conversion.
        File originalFile = file;
        
        File importFile = null;
        // The check is by extension only and ignores case.
        if(isWavFile(file)) {
            importFile = file;
        }else {
            QuickConverter converter = new QuickConverter();             
            if(converter.canConvert(file,"wav")) {
                try {
                    // A non-wav file that can be converted goes to a temporary wav, which is
                    // deleted at JVM exit. If conversion fails, importFile ends up null and the
                    // file is logged as unsupported.
                    importFile = File.createTempFile("tmp", ".wav");
                    log.trace("convert:"+
                            importFile.getAbsolutePath());
                    converter.convert(file, importFile);
                    importFile.deleteOnExit();
                }catch(IOException e) {
                    e.printStackTrace();
                    importFile.delete();
                    importFile = null;
                }    
            }
        }

        IWorkbench workbench = PlatformUI.getWorkbench();                    
        WorkbenchWindow workbenchWindow = (WorkbenchWindow)workbench.getActiveWorkbenchWindow();
        // The status-line monitor carries the image-generation progress that outlives the dialog.
        IProgressMonitor imageMonitor = workbenchWindow.getStatusLineManager().getProgressMonitor();
        if(importFile != null) {
            IRunnableWithProgress progress =
                new OpenSpectrogram(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        importFile,
                        imageMonitor,
                        originalFile);
            try {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                // fork = true runs OpenSpectrogram off the UI thread and cancelable = true shows a
                // Cancel button. The call returns once run returns, while images may still be
                // generating.
                dialog.run(true, true, progress);
            }catch(InvocationTargetException e) {
                e.printStackTrace();
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            log.warn("not supported file "+file.getAbsolutePath());
        }
        // Runs even when the file was not supported, returning focus to the canvas.
        imageMemoryComposite.getCanvas().setFocus();
    }
    private boolean isWavFile(File file) {
        // A file with no extension reaches equals("wav") as whatever getExtension returns.
        String extension = AudioUtils.getExtension(file).toLowerCase();
        return extension.equals("wav");
    }

    /**
     * Runnable wrappers like this one let worker threads make progress-monitor calls on the UI
     * thread through asyncExec.
     */
    public static class ProgressMonitorDone implements Runnable{
        IProgressMonitor monitor;
        public ProgressMonitorDone(IProgressMonitor monitor) {
            this.monitor = monitor;
        }
        public void run() {
            monitor.done();
        }
    }
    /**
     *
     * runnable beginTask
     */
    public static class ProgressMonitorBegin implements Runnable{
        private IProgressMonitor monitor;
        private String label;
        private int step;
        public ProgressMonitorBegin(IProgressMonitor monitor,
                String label,
                int step) {
            this.monitor = monitor;
            this.label = label;
            this.step = step;
        }
        public void run() {
            // Starts the status-line task with the expected image count.
            monitor.beginTask(label,step);
        }
    }
    public static class ProgressMonitorProgress implements Runnable {
        private int value;
        private IProgressMonitor monitor;
        public ProgressMonitorProgress(IProgressMonitor monitor,int value) {
            this.value = value;
            this.monitor = monitor;
        }
        public void run() {
            // Adds the given number of units, unlike the per-call single units used by
            // ExportImage.
            monitor.worked(value);
        }
    }

    /**
     * Sets the tab title to the file name and the tooltip to its full path.
     */
    public void setViewPartName(String name,String description) {
        this.setPartName(name);
        this.setTitleToolTip(description);
    }
    public class SetViewPartName implements Runnable{
        private String title;
        private String description;
        private ViewPart part;
        public SetViewPartName(String title,String description) {
            this.title = title;
            this.description = description;
        }
        public void run() {
            // Runs on the UI thread because the workbench part title can only be changed there.
            AudioGraphView.this.setViewPartName(title, description);
        }
    }

    /**
     * 画像変換の進捗を受け取り、完了したら分割ファイルを削除する
     */
    public static class GifConvertMonitor implements ProgressMonitor{
        IProgressMonitor monitor;
        /**
         * Volatile because it is set from the dialog or UI thread and read by the image-generation
         * thread.
         */
        private volatile boolean canceled;
        /**
         * Running total of units reported so far, compared against maxSplitSize.
         */
        int currentSplitSize = 0;
        int maxSplitSize;
        Shell shell;
        File [] files;
        public GifConvertMonitor(Shell shell,IProgressMonitor monitor,
                int maxSplitSize,
                File[] files) {
            this.monitor = monitor;
            this.maxSplitSize = maxSplitSize;
            this.shell = shell;
            this.files = files;
        }
        /**
         * Once the total reaches maxSplitSize, the split wav files are deleted and the status-line
         * task is ended. The check is >=, so any later report repeats the deletion and the done
         * call.
         */
        public void worked(int amount) {
            log.trace("gif-worked:"+amount);
            currentSplitSize += amount;
            shell.getDisplay().asyncExec(new ProgressMonitorProgress(monitor,amount));
            if(currentSplitSize >= maxSplitSize) {
                for(int i=0 ; i <files.length ; i++) {
                    boolean result = files[i].delete();
                    log.trace("delete-tmp: " + result + " " +files[i].getAbsolutePath());
                }
                //end
                shell.getDisplay().asyncExec(new ProgressMonitorDone(monitor));
            }
        }
        public boolean isCanceled() {
            // Read by the image generation code to decide whether to stop early.
            return canceled;
        }
        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }
    /**
     * 画像表示のフィットを切り替える
     * @param fit
     */
    public void setFit(boolean fit) {
        // In fit mode the kHz scale uses the file's sample rate; otherwise it is fixed at 48000
        // whatever the file's rate, so labels match a 48 kHz layout.
        this.fit = fit;
        log.trace("fit:"+fit);
        formantFigure.setFit(fit);
        spectrogramImageFigure.setFit(fit);
        if(fit) {
            khzMemoryPainter.setSamplerate(samplerate);
        }else {
            //仮に48000
            khzMemoryPainter.setSamplerate(48000);
        }
        // Both figures changed their fit, so the whole canvas is redrawn.
        updateDraw();
    }

    /**
     * 
     * 画像分の描画
     */
    public void updateDraw() {
        // Also reached from worker-thread callbacks after the view may have closed. Drawing is
        // skipped once the composite is disposed.
        if(!imageMemoryComposite.isDisposed()) {
            // The layered pane is kept at scale 1 because zoom is applied inside the figures, not
            // to the pane.
            imageMemoryComposite.getScalableLayeredPane().setScale(1.0D);
            // Invalidates the whole client area with all child controls, so the scales repaint
            // along with the figures.
            imageMemoryComposite.redraw(
                    0,0,imageMemoryComposite.getClientArea().width,imageMemoryComposite.getClientArea().height,true);
            log.trace("spectrogram:"+spectrogramImageFigure.getSize());
            log.trace("formant:"+formantFigure.getSize());
        }
    }
}

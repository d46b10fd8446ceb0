/*
 * Shows an audio file as a spectrogram, a formant track and a waveform stacked in one scalable
 * pane, with a kHz scale at the left and a time scale on top, and exports that picture as PNG or
 * JPEG. setAudio is called directly or from a file drop. It converts non-WAV input to a temporary
 * WAV and runs OpenSpectrogram in a progress dialog. That task reads the format, cuts the sound
 * into 60-second pieces, gathers formants from each piece and starts a thread that has Snack write
 * spectrogram tiles. Loading threads hand their data to the figures through Runnables posted to
 * the display. Zoom changes flow from DefaultZoom through ZoomChangeRepaint to every figure.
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
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fensafen.xucker.commons.audio.AudioProgressListener;
import org.fensafen.xucker.commons.audio.WaveFormUtils;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.rcp.audio.AudioUtils;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;
import org.fensafen.xucker.rcp.audiotools.QuickConverter;
import org.fensafen.xucker.rcp.audiotools.spectrogram.SpectrogramListFigure;
import org.fensafen.xucker.rcp.draw2d.ChainedFlowFigure;
import org.fensafen.xucker.rcp.draw2d.FileImageCache;
import org.fensafen.xucker.rcp.draw2d.WaveFormFigure;
import org.fensafen.xucker.rcp.snack.Snack_rcpPlugin;
import org.fensafen.xucker.rcp.ui.BufferedImagePainter;
import org.fensafen.xucker.rcp.ui.DefaultZoom;
import org.fensafen.xucker.rcp.ui.FigureMemoryComposite;
import org.fensafen.xucker.rcp.ui.FigureMemoryComposite.AbstractMemoryCanvas;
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

public class AudioGraphView  extends ViewPart {

	public static Log log = LogFactory.getLog(AudioGraphView.class);
	private SnackExecuter snackExecuter;
	/**
	 * Hosts the drawing canvas, both axis painters and the scalable layered pane that the three
	 * figures are stacked in.
	 */
	private FigureMemoryComposite figureMemoryComposite;
	private SpectrogramListFigure spectrogramImageFigure;
	/**
	 * Created at field time, so setFormant can toggle its visibility even before createPartControl
	 * runs.
	 */
	private FormantFigure formantFigure = new FormantFigure();
	
	//TODO 劇的に精度向上の可能性あり
	int compositeHeight = 512;
	
	/**
	 * Width handed to SpectrogramListFigure.init together with the column count.
	 */
	int imageWidth = 100;
	public static String ID_VIEW = AudioGraphView.class.getName();

	//１秒当りのpixel数
	int basePersecond = 400;
	
	/**
	 * Single zoom state for the view; the figures, the scroll label step and the waveform scale
	 * all read its current factor.
	 */
	DefaultZoom defaultZoom = new DefaultZoom();
	
	//一秒間当り何ピクセルか
	double pixelMillisecond = 400d/160d;
	/**
	 * Draws the left axis in kHz and labels the vertical scroll position. Its sample rate depends
	 * on the fit flag (see setFit).
	 */
	private KHZMemoryPainter khzMemoryPainter;
	/**
	 * グラフのスペクトログラムを表示するか
	 */
	private boolean spectrogram;

	/**
	 * グラフのフォルマントを表示するか
	 */
	private boolean formant=true;
	
	/**
	 * graphTop and graphLeft are the pixel margins for the time axis above the graph and the kHz
	 * axis at its left. Exports build an image of (figure width + 46) by (512 + 24) pixels.
	 */
	private int graphTop=24;
	/**
	 * GraphTopから
	 */
	private int graphLeft=46;
	private FileImageCache fileImageCache;
	/**
	 * Audio frames per spectrogram column, set by OpenSpectrogram as samplerate / 200; at 48000 Hz
	 * that is 240.
	 */
	private double persample;
	/**
	 * Frame count of the loaded WAV, as AudioInputStream.getFrameLength reports it.
	 */
	private int spectrogramLength;
	private ViewPart viewPart;
	/**
	 * Directory Snack writes tiles into. OpenSpectrogram empties it before each new export.
	 */
	private File spectrogramBase;
	/**
	 * 波形表示
	 */
	private ChainedFlowFigure waveForm;
	
	/**
	 * これを基準に波形の倍率を決める
	 */
	int waveFormBase=32;
	
	/**
	 * @return フォルマントを表示するか
	 */
	public boolean isFormant() {
		return formant;
	}
	/**
	 * @param formant 設定する formant
	 */
	public void setFormant(boolean formant) {
		log.trace("formant:"+formant);
		this.formant = formant;
		// Hiding the figure is enough on screen; image export checks isFormant separately before
		// painting it.
		formantFigure.setVisible(formant);
	}
	public boolean isSpectrogram() {
		return spectrogram;
	}
	public void setSpectrogram(boolean spectrogram) {
		this.spectrogram = spectrogram;
	}
	/**
	 * Reacts only in zoomChange; the up and down callbacks do nothing.
	 */
	public class ZoomChangeRepaint implements ZoomChangeListener{
		public void zoomUp(Zoom zoom) {}
		public void zoomDown(Zoom zoom) {}
		public void zoomChange(Zoom zoom) {
			// The axis unit is updated first, so the label step matches the new zoom before the
			// redraw at the end.
			setHorizontalMemoryValue();
			spectrogramImageFigure.setZoom(zoom.getZoom(),1d);
			formantFigure.setWzoom(zoom.getZoom());
			// The waveform scale is zoom × 4 / 32, so zoom 1 gives 0.125 and zoom 8 gives 1.
			if(waveForm!=null)waveForm.setScale(defaultZoom.getZoom()*4d/waveFormBase, 1d);
			updateDraw();
		}
	}
	
	/**
	 * Builds the axis painters sized to compositeHeight and stacks the three figures with a
	 * StackLayout so they overlay one another. It then wires up zoom, applies the preferred
	 * initial zoom and adds the file drop target. setFit may run only after the figures and
	 * khzMemoryPainter exist, since it calls into all of them.
	 */
	public void createPartControl(Composite parent)   {
		spectrogramBase = AudioToolsPlugin.getDefault().getSpectrogramDirectory();
		viewPart = this;
		fileImageCache = new FileImageCache();
		fileImageCache.setMaxSize(32);
		// Snack runs from the directory the Snack plugin supplies. The same executer produces both
		// formants and spectrogram tiles.
		snackExecuter = new SnackExecuter(Snack_rcpPlugin.getDefault().getSnackExecuterDirectory().getAbsolutePath());
		figureMemoryComposite = new FigureMemoryComposite(parent,SWT.NONE,graphTop,graphLeft);
		SimpleGraphMemoryPainter vpainter = (SimpleGraphMemoryPainter) figureMemoryComposite.getVerticalGraphPainter();
		// 512 / 12 ≈ 42.7 pixels per main tick on the vertical painter.
		vpainter.setPerMain(compositeHeight/12d);
		vpainter.setGraphPlus(true);
		khzMemoryPainter = new KHZMemoryPainter();
		khzMemoryPainter.setHeight(compositeHeight);
		khzMemoryPainter.setGraphPlus(false);
		khzMemoryPainter.setVerticalGraph(true);
		figureMemoryComposite.setMaxVerticalValue(compositeHeight);
		figureMemoryComposite.setMaxHorizontalValue(999999);
		// The vertical memory start is set to the last row, 511.
		figureMemoryComposite.setVerticalMemoryStart(compositeHeight-1);
		figureMemoryComposite.setVscrollLabelProvider(khzMemoryPainter);
		//KHZ表示
		((AbstractMemoryCanvas)figureMemoryComposite.getVerticalMemoryCanvas()).setGraphMemoryPainter(khzMemoryPainter);
		((SimpleGraphMemoryPainter)figureMemoryComposite.getHorizontalGraphPainter()).setPerMain(80);
		// Uses defaultZoom's current factor, which at this point is still DefaultZoom's own
		// default, before the preference is applied.
		setHorizontalMemoryValue();
		spectrogramImageFigure = new SpectrogramListFigure();
		spectrogramImageFigure.setZoom(defaultZoom.getZoom(),1d);
		((Figure)figureMemoryComposite.getScalableLayeredPane()).setLayoutManager(new StackLayout());
		((Figure)figureMemoryComposite.getScalableLayeredPane()).add(spectrogramImageFigure);
		((Figure)figureMemoryComposite.getScalableLayeredPane()).add(formantFigure);
		// Added last, so in the stack it is painted above the spectrogram and the formants.
		waveForm = new ChainedFlowFigure();
		((Figure)figureMemoryComposite.getScalableLayeredPane()).add(waveForm);
		setFit(true);//独自のズームを適用
		defaultZoom.setWrap(true);
		defaultZoom.addZoomChangeListener(new ZoomChangeRepaint());
		// The preference must parse as a double, otherwise parseDouble throws and the mouse zoom
		// and drop target below are never set up. The value must equal a zoom step exactly; with
		// no match the zoom index stays as it was.
		double zoom = Double.parseDouble(AudioToolsPlugin.getDefault().getPreferenceStore().getString("spectrogram.initialZoom"));
		int count = defaultZoom.countZooms();
		for(int i=0;i<count;i++){
			double zv = defaultZoom.getZoomValue(i);
			if(zv==zoom){
				log.trace("initial-zoom:"+zv);
				defaultZoom.setZoomIndex(i);
				break;
			}
		}
		MouseZoom mouseListener = new MouseZoom();
		// Added to the SWT canvas, so events arrive through the SWT mouseDoubleClick method.
		figureMemoryComposite.getCanvas().addMouseListener(mouseListener);
		/*
		 *   ドラッグアンドドロップでWAVファイルを取り込む
		 */
		Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		int operations = DND.DROP_COPY;
		// Only copy drops of file lists are accepted; DropMonitor receives the dropped paths as a
		// String array.
		DropTarget target2 = new DropTarget(figureMemoryComposite.getCanvas(),operations);
		target2.setTransfer(types);
		target2.addDropListener(new DropMonitor(this));
	}

	/**
	 * Static with an explicit view reference, so each drop goes to the view that created the
	 * target.
	 */
	public static class DropMonitor extends CopyDropTargetAdapter{

		final AudioGraphView audioGraphView;
		public DropMonitor(AudioGraphView view){
			audioGraphView = view;
		}
		
		/**
		 * ドロップされた中で最初に見つかったファイルを開く
		 */
		public void drop(DropTargetEvent event) {
			String[] files = (String[])event.data;
			// Directories and missing paths fail isFile and are skipped. If none of the dropped
			// paths is a regular file, nothing is opened.
			for(int i=0;i<files.length;i++ ){
				File file = new File(files[i]);
				if(file.isFile()){
					audioGraphView.setAudio(file);
					break;
				}
			}
		}
	}

	
	/**
	 * Implements both the Draw2d and the SWT listener interfaces. A Draw2d double click zooms in,
	 * while the SWT one checks the Shift key.
	 */
	public class MouseZoom implements MouseListener,org.eclipse.swt.events.MouseListener{
		public void mousePressed(MouseEvent arg0) {}
		public void mouseReleased(MouseEvent arg0) {}
		public void mouseDoubleClicked(MouseEvent arg0) {
			defaultZoom.zoomUp();
		}
		public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {
			//shiftを離してる状態でズームアップ
			if((e.stateMask&SWT.SHIFT)>0){
				// With Shift held the mask bit is set, and the view zooms out.
				defaultZoom.zoomDown();
			}else{
				defaultZoom.zoomUp();
			}
		}
		public void mouseDown(org.eclipse.swt.events.MouseEvent e) {}
		public void mouseUp(org.eclipse.swt.events.MouseEvent e) {}
	}
	
	/**
	 * The scroll label step is basePersecond divided by zoom, truncated: zoom 2 gives 200 per
	 * unit, and zoom 3 gives 133.
	 */
	public void setHorizontalMemoryValue(){
		/**
		 * ズームした時に、１ピクセル分でどれくらいの数が増えるかを見て、それをスクロールバーの単位とする
		 */
		figureMemoryComposite.setHscrollLabelProvider(new NumberLabelProvider((int)(basePersecond/defaultZoom.getZoom()),28800));
	}
	
	/**
	 * ステータスラインにある進捗インターフェースを取得
	 * @return
	 */
	public IProgressMonitor getProgressMonitor(){
        // The active window is cast to the workbench's internal WorkbenchWindow to reach
        // getStatusLineManager. The returned monitor drives the status bar progress.
        WorkbenchWindow workbenchWindow = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IStatusLineManager lineManager = workbenchWindow.getStatusLineManager();
        return lineManager.getProgressMonitor();
	}
	
	/**
	 * Renders the current graph into one image file off the UI thread. The constructor runs on the
	 * caller's thread and starts the status bar task. run picks the encoder by extension and then
	 * posts MonitorDone. The class also serves as the ProgressMonitor for BufferedImagePainter,
	 * turning each worked call into one status line step posted to the display.
	 */
	public static class ExportImage extends Thread implements ProgressMonitor{

		private File file;
		private Shell shell;
		private IProgressMonitor monitor; 
		int maxprogress;
		final AudioGraphView audioGraphView;
		
		public ExportImage(AudioGraphView view,Shell shell,File file){
			audioGraphView = view;
			this.file=file;
			this.shell=shell;
			monitor = view.getProgressMonitor();
			// The task length comes from the image height: 512 / 50 is integer division and gives
			// 10, and times 1.2 that is 12 steps.
			maxprogress = (int)(view.compositeHeight/50*1.2);
			monitor.beginTask("Export Image:"+file.getAbsolutePath(),maxprogress);
		}

		public void run() {
			// The extension is compared in lower case, so "PNG" and "png" both match. Only png and
			// jpg are written; anything else, "jpeg" included, gets a message box.
			String extention = AudioUtils.getExtension(file).toLowerCase();
			if(extention.equals("png")){
				doExportPngImage(shell, file);
			}else if(extention.equals("jpg")){
				doExportJpegImage(shell, file);
			}else{
				shell.getDisplay().asyncExec(audioGraphView.new ShowMessageBox(shell,"Can't Save Image","type:"+extention+" not supported."));
			}
			// Posted after either encoder and after the unsupported case, so the status line task
			// is ended in each of them.
			shell.getDisplay().asyncExec(new MonitorDone(this));
		}
		
		/**
		 * Composes the export by painting into one RGB image. First comes a white corner, then the
		 * stacked figures at (graphLeft, graphTop), the kHz axis at (0, graphTop) and the time
		 * axis at (graphLeft, 0). The result is written as JPEG with the quality from the
		 * preferences.
		 */
		public void doExportJpegImage(Shell shell,File file) {
			log.trace("bound:"+audioGraphView.spectrogramImageFigure.getBounds());
			AbstractUIPlugin audioToolsPlugin = AudioToolsPlugin.getDefault();
			int qualityValue = audioToolsPlugin.getPreferenceStore().getInt("spectrogram.jpeg_quality");
			// The preference is a percentage: 85 becomes 0.85 for the JPEG writer.
			float quality = qualityValue/100f;
			
			log.trace("quality:"+quality);
			
			//RGBにする
			BufferedImage bufferedImage = new BufferedImage(audioGraphView.spectrogramImageFigure.getBounds().width+audioGraphView.graphLeft,audioGraphView.compositeHeight+audioGraphView.graphTop,
					BufferedImage.TYPE_INT_RGB);
			// RGB because JPEG has no alpha channel. A 2000-pixel-wide figure gives a 2046 × 536
			// image.
			Graphics g = bufferedImage.getGraphics();
			//左上白
			g.setColor(new Color(255,255,255));
			// Only the corner where the two axes meet is filled here; the rest of the image is
			// covered by the pasted pieces.
			g.fillRect(0, 0, audioGraphView.graphLeft, audioGraphView.graphTop);
			
			// The figures are painted into an SWT image of figure width by compositeHeight, in
			// stacking order, so the waveform lands on top.
			Image image =  new Image(shell.getDisplay(),audioGraphView.spectrogramImageFigure.getBounds().width,audioGraphView.compositeHeight);
			GC gc = new GC(image);
			SWTGraphics graphics = new SWTGraphics(gc);
			audioGraphView.spectrogramImageFigure.paint(graphics);
			if(audioGraphView.isFormant()) audioGraphView.formantFigure.paint(graphics);
			audioGraphView.waveForm.paint(graphics);
			BufferedImagePainter painter = new BufferedImagePainter();
			painter.setMonitor(this);
			// BufferedImagePainter copies the SWT image into the Java2D image and reports progress
			// through this object.
			painter.drawAtBufferedImage(bufferedImage, image, audioGraphView.graphLeft, audioGraphView.graphTop);
			// SWT images and GCs hold native resources, so each one is disposed as soon as its
			// paste is done.
			image.dispose();
			graphics.dispose();
			gc.dispose();
			// Left axis: graphLeft wide and compositeHeight tall, pasted below the top band.
			Image verticalImage = new Image(shell.getDisplay(),audioGraphView.graphLeft,audioGraphView.compositeHeight);
			GC verticalGC = new GC(verticalImage);
			audioGraphView.figureMemoryComposite.getVerticalGraphPainter().
			draw(verticalGC,audioGraphView.graphLeft-1,audioGraphView.compositeHeight, audioGraphView.compositeHeight);
			painter.drawAtBufferedImage(bufferedImage, verticalImage, 0, audioGraphView.graphTop);
			verticalImage.dispose();
			verticalGC.dispose();
			// Top axis: figure width by graphTop, pasted to the right of the corner.
			Image horizontalImage = new
			Image(shell.getDisplay(),audioGraphView.spectrogramImageFigure.getBounds().width,audioGraphView.graphTop);
			GC horizontalGC = new GC(horizontalImage);
			audioGraphView.figureMemoryComposite.getHorizontalGraphPainter().
			draw(horizontalGC,0,audioGraphView.graphTop-1,audioGraphView.spectrogramImageFigure.getBounds().width);
			painter.drawAtBufferedImage(bufferedImage, horizontalImage, audioGraphView.graphLeft, 0);
			horizontalImage.dispose();
			horizontalGC.dispose();
			try{
					// Takes the first JPEG writer ImageIO offers. The compression mode must be
					// explicit for setCompressionQuality to be allowed.
					Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
					ImageWriter writer = (ImageWriter)writers.next();
					ImageOutputStream ios = ImageIO.createImageOutputStream(file);
					try{
					writer.setOutput(ios);
					ImageWriteParam param = writer.getDefaultWriteParam();
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionQuality(quality);
					writer.write(null, new IIOImage(bufferedImage, null, null), param);
					}finally{
					// The writer and the stream are released in finally, even when the write
					// fails.
					writer.dispose();
					ios.close();
					}
			}catch(IOException exp){
				exp.printStackTrace();
				// A write failure is shown on the UI thread through ShowMessageBox instead of
				// being thrown out of the thread.
				shell.getDisplay().asyncExec(audioGraphView.new ShowMessageBox(shell,"Can't Save Image",file.getAbsolutePath()+": "+exp));
			}
		}
		
		/**
		 * Same layout as the JPEG path, but in an ARGB image written by ImageIO as PNG without a
		 * quality setting.
		 */
		public void doExportPngImage(Shell shell,File file) {
			log.trace("bound:"+audioGraphView.spectrogramImageFigure.getBounds());
			BufferedImage bufferedImage = new
			BufferedImage(audioGraphView.spectrogramImageFigure.getBounds().width+audioGraphView.graphLeft,audioGraphView.compositeHeight+audioGraphView.graphTop,
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = bufferedImage.getGraphics();
			//左上白
			g.setColor(Color.white);
			g.fillRect(0, 0, audioGraphView.graphLeft, audioGraphView.graphTop);
			
			Image image =  new Image(shell.getDisplay(),audioGraphView.spectrogramImageFigure.getBounds().width,audioGraphView.compositeHeight);
			GC gc = new GC(image);
			SWTGraphics graphics = new SWTGraphics(gc);
			audioGraphView.spectrogramImageFigure.paint(graphics);
			if(audioGraphView.isFormant()) audioGraphView.formantFigure.paint(graphics);
			audioGraphView.waveForm.paint(graphics);
			BufferedImagePainter painter = new BufferedImagePainter();
			painter.setMonitor(this);
			painter.drawAtBufferedImage(bufferedImage, image, audioGraphView.graphLeft, audioGraphView.graphTop);
			image.dispose();
			graphics.dispose();
			gc.dispose();
			Image verticalImage = new Image(shell.getDisplay(),audioGraphView.graphLeft,audioGraphView.compositeHeight);
			GC verticalGC = new GC(verticalImage);
			
			
			audioGraphView.figureMemoryComposite.getVerticalGraphPainter().
			draw(verticalGC,audioGraphView.graphLeft-1,audioGraphView.compositeHeight, audioGraphView.compositeHeight);
			painter.drawAtBufferedImage(bufferedImage, verticalImage, 0, audioGraphView.graphTop);
			verticalImage.dispose();
			verticalGC.dispose();
			Image horizontalImage = new
			Image(shell.getDisplay(),audioGraphView.spectrogramImageFigure.getBounds().width,audioGraphView.graphTop);
			GC horizontalGC = new GC(horizontalImage);
			audioGraphView.figureMemoryComposite.getHorizontalGraphPainter().
			draw(horizontalGC,0,audioGraphView.graphTop-1,audioGraphView.spectrogramImageFigure.getBounds().width);
			painter.drawAtBufferedImage(bufferedImage, horizontalImage, audioGraphView.graphLeft, 0);
			horizontalImage.dispose();
			horizontalGC.dispose();
			try{
				ImageIO.write(bufferedImage, "png",file);
			}catch(IOException exp){
				exp.printStackTrace();
				shell.getDisplay().asyncExec(audioGraphView.new ShowMessageBox(shell,"Can't Save Image",file.getAbsolutePath()+": "+exp));
			}
			// Drops the pixel buffer and asks for a collection, since the image of a long file can
			// be large.
			bufferedImage = null;
			System.gc();
		}
		
		/**
		 * Each call posts one status line step, whatever amount the painter passes in.
		 */
		public void worked(int arg0) {
			shell.getDisplay().asyncExec(new MonitorWork(this));
		}

		public boolean isCanceled() {
			// Reads the cancel state from the status line monitor, so BufferedImagePainter sees a
			// cancel made there.
			return monitor.isCanceled();
		}
				
		/**
		 * Posted with asyncExec, so done runs on the UI thread; the display calls run, and the
		 * thread itself is not started.
		 */
		public static class MonitorDone extends Thread{
			final ExportImage exportImage;
			public MonitorDone(ExportImage image){
				exportImage = image;
			}
			public void run() {
				exportImage.monitor.done();
			}
		}
		
		/**
		 * Same pattern as MonitorDone: one worked(1) call executed on the UI thread.
		 */
		public static class MonitorWork extends Thread{
			final ExportImage exportImage;
			public MonitorWork(ExportImage image){
				exportImage = image;
			}
			public void run() {
				exportImage.monitor.worked(1);
			}
		}
	}
	
	/**
	 * Runnable that shows an error dialog; worker threads wrap it in asyncExec because it must run
	 * on the display thread.
	 */
	public class ShowMessageBox implements Runnable{

		private Shell shell;

		private String title;

		private String message;

		public ShowMessageBox(Shell shell, String title, String message) {
			this.shell = shell;
			this.title = title;
			this.message = message;
		}

		public void run() {
			MessageBox box = new MessageBox(shell, SWT.NONE);
			box.setText(title);
			box.setMessage(message);
			box.open();
		}
	}
	
	public void exportImage(File file){
        // Returns at once; the export runs on its own thread and reports through the status bar.
        ExportImage exp = new ExportImage(this,PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),file);
        exp.start();
	}
	
	
	public void setFocus() {
		figureMemoryComposite.getCanvas().setFocus();
	}

	/**
	 * Fit mode, shared by setFit and OpenSpectrogram. The kHz axis gets the file's sample rate
	 * only while fit mode is on.
	 */
	private boolean fit = true;
	/**
	 * Rate of the loaded WAV, set by OpenSpectrogram on its worker thread; it is 48000 until a
	 * file is read.
	 */
	private int samplerate =48000; 
	/**
	 * Monitor of the latest tile export. A new open sets its cancel flag before doing anything
	 * else.
	 */
	GifConvertMonitor gifConvertMonitor;

	/**
	 * フィット表示を切り替える
	 *
	 */
	public void setFit(boolean value){
		fit = value;
		log.trace("fit:"+value);
		formantFigure.setFit(value);
		spectrogramImageFigure.setFit(value);
		// With fit on, the kHz axis follows the file's rate, e.g. 22050 Hz; with fit off the axis
		// uses 48000 Hz.
		if(value){
			khzMemoryPainter.setSamplerate(samplerate);
		}else{
			khzMemoryPainter.setSamplerate(48000);
		}
		updateDraw();
	}
	
	public void updateDraw(){
		// Redraws can be posted from background threads after the window is closed, so nothing is
		// touched once the composite is disposed.
		if(!((Control)figureMemoryComposite).isDisposed()){
			// Resets the layered pane scale to 1, since each figure applies the zoom itself. The
			// whole client area is then invalidated, children included.
			figureMemoryComposite.getScalableLayeredPane().setScale(1d);
			((Control)figureMemoryComposite).redraw(0, 0,((Scrollable)figureMemoryComposite).getClientArea().width ,((Scrollable)figureMemoryComposite).getClientArea().height ,  true) ;
			log.trace("spectrogram:"+spectrogramImageFigure.getSize());
			log.trace("formant:"+formantFigure.getSize());
		}
	}
	
	/**
	 * Carries the formant array to the display thread. OpenSpectrogram passes it to syncExec, so
	 * run executes there and the loader waits until the figures are set.
	 */
	public static class SetAudioData extends Thread{
		SmallFormant[] formants;
		final AudioGraphView audioGraphView;
		public SetAudioData(AudioGraphView view,SmallFormant[] formants) {
			audioGraphView = view;
			this.formants = formants;
		}
		public void run() {
			audioGraphView.setAudioData(formants);
		}
	}
	
	/**
	 * Must run on the UI thread. Re-initialises the spectrogram figure with a fresh tile cache and
	 * the column count, frames / persample (e.g. 480000 / 240 = 2000). It then normalises and
	 * installs the formants, reapplies the fit flag so the kHz axis picks up the new sample rate,
	 * and activates this view.
	 */
	public void setAudioData(SmallFormant[] formants){
		FileImageCache imageCache = new FileImageCache();
		spectrogramImageFigure.setSampleRate(samplerate);
		spectrogramImageFigure.init(imageWidth, compositeHeight,(int)(spectrogramLength/persample), imageCache,spectrogramBase);
		FormantParser.normalize(formants,2);
		formantFigure.setFormants(formants);
		log.trace("formant-resize:");
		formantFigure.resize();
		formantFigure.setSampleRate(samplerate);
		int i = (int)(((spectrogramLength-SmallFormant.toMillisecond(formants))/pixelMillisecond)/2d);
		setFit(fit);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this);		
		updateDraw();
	}

	
	/**
	 * Links WaveUtils.splitFile progress to the dialog monitor. Each report advances one step
	 * whatever its value, and stopping follows the dialog's cancel button.
	 */
	public class SplitMonitor implements AudioProgressListener{

		IProgressMonitor monitor;
		public SplitMonitor(IProgressMonitor monitor){
			this.monitor=monitor;
		}
		public void worked(int arg0) {
			monitor.worked(1);
		}
		public boolean isStopped() {
			return monitor.isCanceled();
		}
		public void setStopped(boolean stopped) {
			
		}
	}
	
	
	/**
	 * WAVファイルを読み込み、フォルマントとスペクトログラムを作成する
	 *
	 */
	public class OpenSpectrogram implements IRunnableWithProgress,ProgressMonitor{
		File waveFile;
		Shell shell;
		IProgressMonitor monitor;
		/**
		 * イメージの更新状況
		 */
		IProgressMonitor imageMonitor;
		File originalFile;
		
		public OpenSpectrogram(Shell shell,File wavfile,IProgressMonitor imageMonitor,File originalFile){
			this.waveFile=wavfile;
			this.shell=shell;
			this.imageMonitor=imageMonitor;
			this.originalFile=originalFile;
		}
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			int basicSplitDuration = 60000;
			long audioLength = WaveUtils.countAudioMillisecond(waveFile);
			int splitSize = (int)audioLength/basicSplitDuration;
			if((audioLength%basicSplitDuration)>0){
				splitSize++;
			}
			// The progress total is two steps per 60-second piece, rounded up: 150000 ms gives 2
			// full pieces plus a remainder, so 3 pieces and 6 steps.
			int works = splitSize*2;
			monitor.beginTask("Open File "+originalFile.getName(),works);
			// Cancels the tile export of a file opened earlier, before new tiles go into the same
			// directory.
			if(gifConvertMonitor!=null)gifConvertMonitor.setCanceled(true);
			this.monitor = monitor;
			int milisecond =200;
			int step = 0;
			try {
				AudioInputStream input = AudioSystem.getAudioInputStream(waveFile);
				
				AudioFormat format = input.getFormat();
				samplerate = (int)format.getSampleRate();
				// Frames per column are samplerate / 200, so 44100 Hz gives 220.5 and 48000 Hz
				// gives 240.
				persample = samplerate/(double)milisecond;
				spectrogramLength = (int)input.getFrameLength();     
				// The column count of the sound, as setAudioData counts it for the figure.
				step = (int)(spectrogramLength/persample);
				log.trace("framesize:"+input.getFrameLength()+",samplerate="+samplerate+",ms="+milisecond+",spectrogramLength="+spectrogramLength);
				input.close();
			}catch (UnsupportedAudioFileException e1) {
				e1.printStackTrace();
				// Unreadable audio ends the load; only the stack trace is printed.
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			// Waveform data is read from the whole WAV before splitting and handed to the display
			// thread, which builds the figures.
			List wavFormByteList = WaveFormUtils.toWavValue(0.02/waveFormBase, waveFile, 1024);
			shell.getDisplay().asyncExec(new SetWaveFormData(wavFormByteList));
			SplitMonitor spMonitor = new SplitMonitor(monitor);
			File[] splits = null;
			try {
				// Pieces are 60000 ms long. A failure leaves splits null, which goes straight to
				// the cleanup branch.
				splits = WaveUtils.splitFile(waveFile, 60000, compositeHeight, true, spMonitor);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if(splits!=null&&!monitor.isCanceled()){
				// Formants are kept at one per 10 ms of audio.
				int perFormant = 10;
				//durationを取得できないのでwavの長さから取得
				int lastSplitDuration = (int)(audioLength-(long)(splits.length-1)*basicSplitDuration);
				log.trace("spectrogramMillisecond:"+spectrogramLength);
				try {
					if(fit)khzMemoryPainter.setSamplerate(samplerate);
					List formantList = new ArrayList();
					for(int j=0;j<splits.length;j++){
						int splitDuration = basicSplitDuration;
						if(j==splits.length-1)splitDuration=lastSplitDuration; 
						log.trace("splitDuration:"+splitDuration+"ms");
						monitor.subTask("parse formant "+(j+1)+"/"+splits.length);
						// On cancel the split files are deleted and the method returns at once.
						if(monitor.isCanceled()){
							//途中でキャンセル
							for(int k=0;k<splits.length;k++)splits[k].delete();
							return;
						}
						long start = System.currentTimeMillis();
						Formant[] formants = snackExecuter.getFormants(splits[j].getAbsolutePath(),compositeHeight,-compositeHeight );
						log.trace("formant-length:"+formants.length);
						log.trace("formant-parse-time:"+(System.currentTimeMillis()-start));
						// Resamples each piece to a fixed count: a 60000 ms piece needs 6000
						// entries. With 9000 formants fixper is 1.5, so entry i takes formant
						// (int)(1.5 × i). With fewer formants than entries the indices repeat, and
						// Math.min keeps the last index in range. An empty result adds nothing for
						// that piece.
						int collectSize = splitDuration/perFormant; 
						log.trace("collect-size:"+collectSize);
						double fixper = ((double)formants.length)/(double)collectSize;
						if(formants.length>0){
							for(int i=0;i<collectSize;i++){
								SmallFormant smallFormant = new SmallFormant(formants[Math.min((int)(i*fixper),formants.length-1)]);
								formantList.add(smallFormant );
							}
						}
						// The full array is dropped before the next piece, so only the resampled
						// entries stay in memory.
						formants=null;
						System.gc();
						monitor.worked(1);
					}
					if(monitor.isCanceled()){
						//途中でキャンセル
						for(int k=0;k<splits.length;k++)splits[k].delete();
						return;
					}	
					monitor.done();
					
					//ビュー名を設定
					shell.getDisplay().asyncExec(new SetViewPartName(originalFile.getName(),originalFile.getAbsolutePath()));
					//Snackで変換中はプログレスビューで変換している旨表示
					log.trace("imagedir:"+spectrogramBase.getAbsolutePath());
					// Old tiles are removed before the new export writes into the directory.
					String[] list = (String[])spectrogramBase.list();
					for(int i=0;i<list.length;i++){
						new File(spectrogramBase,list[i]).delete();
					}
					// Snack draws each piece as split, with its added silence: the image progress
					// total counts those columns, a tile for every 100, the last partial one too.
					step = 0;
					for(int j=0;j<splits.length;j++)step+=(int)Math.ceil(WaveUtils.countAudioSamples(splits[j])/persample);
					// For example, 2050 columns give 20 full tiles plus one partial, so 21 steps.
					int maxSplitSize = step/100;
					if((step%100)>0) {
						maxSplitSize++;
					}
					log.trace("max-splitsize:"+maxSplitSize);
					shell.getDisplay().asyncExec(new ProgressMonitorBegin(imageMonitor,"import spectrogram",maxSplitSize));
					// From here on this monitor owns the split files: it deletes them once all
					// tiles are reported.
					gifConvertMonitor = new GifConvertMonitor(shell,imageMonitor,maxSplitSize,splits);
					// Snack runs on its own thread, so the dialog can close while tiles are still
					// being made. SpectrogramLoaded redraws after each saved tile.
					ExportGif expGif = new ExportGif(splits,spectrogramBase.getAbsolutePath(),samplerate,compositeHeight,persample,gifConvertMonitor,new SpectrogramLoaded());
					Thread t = new Thread(expGif);
					t.start();
					if(formantList.size()>0){
						log.trace("formant-size:"+formantList.size());
						// syncExec makes the loader wait until the figures hold the new data, and
						// only then does it check for a cancel.
						shell.getDisplay().syncExec(new SetAudioData(AudioGraphView.this,(SmallFormant[])formantList.toArray(new SmallFormant[formantList.size()])));
					}else{
						log.debug("SetAudioData:something null");
					}
					if(monitor.isCanceled()){
						//途中でキャンセル
						gifConvertMonitor.setCanceled(true);
						return;
					}
					// Otherwise the pieces are also marked for deletion at JVM exit, so they go
					// even if the tile count never reaches its total.
					for(int j=0;j<splits.length;j++)splits[j].deleteOnExit();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}else{
				log.trace("splits==null or cancelde");
				// Cancelled or failed split: whatever pieces exist are removed.
				if(splits!=null)for(int k=0;k<splits.length;k++)splits[k].delete();
			}
		}
		
		/**
		 * Listener that posts the redraw without waiting for it.
		 */
		public class GifChecker implements SpectrogramListener{
			public void imageSaved(String path) {
				log.trace("imageSaved:"+path);
				shell.getDisplay().asyncExec(new UpdateDraw());
			}
		}

		/**
		 * Runnable for the tile thread. It holds the arguments, so run can call Snack with the
		 * monitor that counts tiles and the listener told of each saved image.
		 */
		public class ExportGif implements Runnable{

			File[] files;
			int height;
			int samplerate;
			double persample;
			ProgressMonitor monitor;
			SpectrogramListener listener;
			String imageDir;
			
			public ExportGif(File[] files,String imageDir,int samplerate,int height ,double persample,ProgressMonitor monitor,SpectrogramListener listener){
				this.files = files;
				this.height = height;
				this.samplerate = samplerate;
				this.persample=persample;
				this.monitor=monitor;
				this.listener=listener;
				this.imageDir = imageDir;
			}
			
			public void run() {
				try {
					snackExecuter.createSpectrogramImage(files,imageDir, samplerate, height, persample,0,0,monitor,listener);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Redraws with syncExec, so the Snack thread waits for each redraw before it goes on.
		 * updateDraw does nothing once the view is closed.
		 */
		public class SpectrogramLoaded implements SpectrogramListener{
			public void imageSaved(String path) {
				log.trace("imageSaved:"+path);
				shell.getDisplay().syncExec(new UpdateDraw());
			}
		}
		
		public class UpdateDraw implements Runnable{

			public void run() {
				updateDraw();
			}
		}
		
		/**
		 * Replaces the waveform children on the UI thread with one orange WaveFormFigure, 256
		 * pixels tall, per byte chunk from WaveFormUtils. It then scales the chain by zoom × 4 /
		 * 32, as ZoomChangeRepaint does.
		 */
		public class SetWaveFormData implements Runnable{

			private List byteList;

			public SetWaveFormData(List byteList) {
				this.byteList = byteList;
			}

			public void run() {
				int waveFormHeight = 256;
				waveForm.removeAll();
				for(int i=0;i<byteList.size();i++){
					byte[] bt = (byte[])byteList.get(i);
					log.trace("bt-length:"+bt.length);
					WaveFormFigure ft = new WaveFormFigure(bt,waveFormHeight);
					
					ft.setForegroundColor(ColorConstants.orange);
		            
					log.trace("waveFormFigure-size:"+ft.getClientArea());
					waveForm.add(ft);
				}
				log.trace("default-zoom:"+defaultZoom.getZoom());
				waveForm.setScale(defaultZoom.getZoom()*4d/waveFormBase, 1d);
				log.trace("waveForm-size:"+waveForm.getClientArea());
			}
		}
		/**
		 * ProgressMonitor side: forwards to the dialog monitor that run stores, so it only works
		 * after run has started.
		 */
		public void worked(int v) {
			monitor.worked(v);
		}
		public boolean isCanceled() {
			return monitor.isCanceled();
		}
	}               



	/**
	 * 音声ファイルを開く。WAV以外は変換してから開く
	 */
	public void setAudio(final File file) {
		File originalFile = file;
		File importFile = null; 
		// The extension decides: only ".wav", in any case, is opened directly.
		if(isWavFile(file)){
			importFile = file;
		}else{
			QuickConverter converter = new QuickConverter(); 
			// Converted copies go to a temp WAV that is deleted at exit. If conversion throws, the
			// partial file is removed and the input counts as unsupported.
			if(converter.canConvert(file, "wav")){
				try{
					importFile = File.createTempFile("tmp", ".wav");
					log.trace("convert:"+importFile.getAbsolutePath());
					converter.convert(file, importFile);
					importFile.deleteOnExit();
				}catch(IOException e){
					e.printStackTrace();
					if(importFile!=null)importFile.delete();
					importFile = null;
				}
			}
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		WorkbenchWindow workbenchWindow = (WorkbenchWindow) workbench.getActiveWorkbenchWindow();
		// Status bar monitor for the tile export, which can outlast the dialog.
		IProgressMonitor imageMonitor = workbenchWindow.getStatusLineManager().getProgressMonitor();
		if(importFile!=null){
			IRunnableWithProgress progress = new OpenSpectrogram(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),importFile,imageMonitor,originalFile);
			try{
				// Forked and cancelable: the dialog blocks this call until OpenSpectrogram
				// returns, while the tile export may still go on afterwards.
				new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(true,true, progress);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			log.warn("not supported file "+file.getAbsolutePath());
		}
		// Focus returns to the canvas whether or not a file was opened.
		figureMemoryComposite.getCanvas().setFocus();
	}
	
	private boolean isWavFile(File file) {
		return AudioUtils.getExtension(file).toLowerCase().equals("wav");
	}
	
	/**
	 * ProgressMonitorDone, ProgressMonitorBegin and ProgressMonitorProgress let worker threads
	 * call done, beginTask and worked on a status line monitor through the display.
	 */
	public static class ProgressMonitorDone implements Runnable{
		IProgressMonitor monitor;
		public ProgressMonitorDone(IProgressMonitor monitor){
			this.monitor=monitor;
		}

		public void run() {
			monitor.done();
		}
	}
	
	public static class ProgressMonitorBegin implements Runnable{
		private IProgressMonitor monitor;
		private String label;
		private int step;

		public ProgressMonitorBegin(IProgressMonitor monitor,String label,int step){
			this.monitor=monitor;
			this.label = label;
			this.step = step;
		}

		public void run() {
			monitor.beginTask(label,step);
		}
	}
	
	public static class ProgressMonitorProgress implements Runnable{
		private int value;
		private IProgressMonitor monitor;

		public ProgressMonitorProgress(IProgressMonitor monitor,int value){
			this.value=value;
			this.monitor=monitor;
		}

		public void run() {
			monitor.worked(value);
		}
	}

	public void setViewPartName(String name,String description){
		// The tab title becomes the file name, and its tooltip the full path.
		setPartName(name);
		setTitleToolTip(description);
	}
	/**
	 * Posted by OpenSpectrogram, so the title changes on the UI thread once the formants are
	 * parsed.
	 */
	public class SetViewPartName implements Runnable{
	
		private String title;
		private String description;
		private ViewPart part;
		public SetViewPartName(String title,String description){
			this.title=title;
			this.description=description;
		}
		public void run() {
			setViewPartName(title,description);
		}
	}
	
	/**
	 * Counts the tiles Snack reports against the expected total. When the count reaches the total,
	 * it deletes the split WAV pieces and ends the status task. The cancel flag is volatile
	 * because it is set and read from different threads.
	 */
	public static class GifConvertMonitor implements ProgressMonitor{
		
		IProgressMonitor monitor;
		private volatile boolean canceled;
		
		int currentSplitSize = 0;
		int maxSplitSize;
		Shell shell;
		File[] files;
		
		public GifConvertMonitor(Shell shell,IProgressMonitor monitor,int max,File[] files){
			this.monitor=monitor;
			this.maxSplitSize = max;
			this.shell=shell;
			this.files=files;
		}
		
		public void worked(int arg0) {
			log.trace("gif-worked:"+arg0);
			currentSplitSize+=arg0;
			shell.getDisplay().asyncExec(new ProgressMonitorProgress(monitor,arg0));
			// With 21 expected tiles, the 21st report starts the cleanup.
			if(currentSplitSize>=maxSplitSize){
				//完了時に削除
				for(int i=0;i<files.length;i++){
					boolean result = files[i].delete();
					log.trace("delete-tmp: " + result+" "+files[i].getAbsolutePath());
				}
				shell.getDisplay().asyncExec(new ProgressMonitorDone(monitor));
			}
		}
		
		public boolean isCanceled() {
			return canceled;
		}
		
		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
	}
}

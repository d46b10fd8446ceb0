/*
 * Shows an audio file as a spectrogram image with a formant overlay on a Draw2D canvas framed by a
 * vertical and a horizontal ruler, and exports that picture as a PNG. A file comes in by a drop
 * onto the canvas or through setAudio, which converts non-wav input to a temporary wav and runs
 * OpenSpectrogram in a forked progress dialog. That job reads the sample rate, asks SnackExecuter
 * for the spectrogram and formants, renders the image and hands all three to setAudioData on the
 * UI thread through SetAudioData. Double-clicks drive DefaultZoom, whose listener
 * ZoomChangeRepaint rescales the horizontal labels and both figures before repainting. ExportImage
 * runs on its own thread, composes the figure and both rulers into one BufferedImage, and posts
 * progress back to the display thread.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.SWTGraphics;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.audiotools.QuickConverter;
import org.fensafen.xucker.rcp.audiotools.spectrogram.SpectrogramImageFigure;
import org.fensafen.xucker.rcp.audiotools.spectrogram.SpectrogramPainter;
import org.fensafen.xucker.rcp.audiotools.tools.ToolsUtil;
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
import org.fensafen.xucker.snack.SnackExecuter;
import org.fensafen.xucker.snack.Spectrogram;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

public class AudioGraphView extends ViewPart {
	public static Log log = LogFactory.getLog(AudioGraphView.class);

	/*
	 * snack
	 */
	private SnackExecuter snackExecuter;

	/**
	 * Holds the figures and both rulers; it is built with graphTop and graphLeft, the same sizes
	 * the export uses for the ruler strips.
	 */
	private FigureMemoryComposite imageMemoryComposite;

	private SpectrogramPainter painter;

	private SpectrogramImageFigure spectrogramImageFigure;

	/**
	 * Created with the view so it exists before createPartControl; it is later added as a child of
	 * spectrogramImageFigure, so it is drawn over the spectrogram.
	 */
	private FormantFigure formantFigure = new FormantFigure();

	/**
	 * Pixel height of the spectrogram area; it also sets the vertical ruler range and the height
	 * of the exported image.
	 */
	int compositeHeight = 512;
	int basePersecond = 400;
	DefaultZoom defaultZoom = new DefaultZoom();
	/**
	 * In the shown code it is used only to turn the length difference between spectrogram and
	 * formants into the formant margin in pixels.
	 */
	double pixelMillisecond = 2.5;

	private KHZMemoryPainter khzMemoryPainter;

	/**
	 * snackのimageからZoomにあわして表示する。
	 *
	 */
	public class ZoomChangeRepaint implements ZoomChangeListener {
		public void zoomUp(Zoom zoom) {
		}

		public void zoomDown(Zoom zoom) {
		}

		/**
		 * Labels are refreshed first, then both figures get the new horizontal zoom, and only then
		 * is the canvas redrawn.
		 */
		public void zoomChange(Zoom zoom) {
			setHorizontalMemoryValue();
			spectrogramImageFigure.setZoom(zoom.getZoom(), 1.0d);

			formantFigure.setWzoom(zoom.getZoom());

			updateDraw();
		}
	}

	/**
	 * Height of the horizontal ruler strip and width of the vertical one; the export places the
	 * spectrogram at (graphLeft, graphTop).
	 */
	private int graphTop = 24;
	private int graphLeft = 46;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {

		snackExecuter = new SnackExecuter(Snack_rcpPlugin.getDefault()
				.getSnackExecuterDirectory().getAbsolutePath());

		imageMemoryComposite = new FigureMemoryComposite(parent, SWT.NONE,
				graphTop, graphLeft);

		painter = new SpectrogramPainter(parent.getDisplay());

		/*
		 * vertial. dB
		 */
		SimpleGraphMemoryPainter vpainter = imageMemoryComposite
				.getVerticalGraphPainter();
		// 512 / 12 is about 42.67 pixels, so twelve main divisions span the full height.
		vpainter.setPerMain(compositeHeight / 12d);
		vpainter.setGraphPlus(true);
		/*
		 * vertical khz
		 */		
		khzMemoryPainter = new KHZMemoryPainter();
		khzMemoryPainter.setHeight(compositeHeight);
		khzMemoryPainter.setGraphPlus(false);
		khzMemoryPainter.setVerticalGraph(true);

		// With a maximum of 512 and a start of 511, the vertical ruler counts from the bottom
		// pixel row.
		imageMemoryComposite.setMaxVerticalValue(compositeHeight);
		imageMemoryComposite.setVerticalMemoryStart(compositeHeight - 1);
		imageMemoryComposite.setVscrollLabelProvider(khzMemoryPainter);

		imageMemoryComposite.getVerticalMemoryCanvas().setGraphMemoryPainter(
				khzMemoryPainter);

		imageMemoryComposite.getHorizontalGraphPainter().setPerMain(80d);
		setHorizontalMemoryValue();

		spectrogramImageFigure = new SpectrogramImageFigure();
		imageMemoryComposite.getContents().add(spectrogramImageFigure);


		spectrogramImageFigure.setZoom(defaultZoom.getZoom(), 1.0d);

		spectrogramImageFigure.add(formantFigure);
		// setFit uses khzMemoryPainter and both figures, so it must come after they are all
		// created.
		setFit(true);

		
		defaultZoom.setWrap(true);
		defaultZoom.addZoomChangeListener(new ZoomChangeRepaint());
		// Index 4 is the starting zoom step; the listener is added just before this call.
		defaultZoom.setZoomIndex(4);				

	

		MouseZoom mouseListener = new MouseZoom();
		imageMemoryComposite.getCanvas().addMouseListener(mouseListener);

		Transfer[] types = new Transfer[] { FileTransfer.getInstance() };
		int operations = DND.DROP_COPY;

		// Only copy drops of file lists are accepted on the canvas.
		DropTarget target2 = new DropTarget(imageMemoryComposite.getCanvas(),
				operations);

		target2.setTransfer(types);
		target2.addDropListener(new DropMonitor(this));

	}

	public static class DropMonitor extends CopyDropTargetAdapter {
		final AudioGraphView audioGraphView;

		public DropMonitor(AudioGraphView audioGraphView) {
			this.audioGraphView = audioGraphView;
		}

		public void drop(DropTargetEvent event) {
			// Only the first dropped path is opened because of the break; an empty array does
			// nothing.
			String[] files = (String[]) event.data;
			for (int i = 0; i < files.length; i++) {
				audioGraphView.setAudio(new File(files[i]));
				break;
			}

		}

	}

	/**
	 * mouse double clickするとzoomする
	 * 
	 * 
	 */
	public class MouseZoom implements MouseListener,
			org.eclipse.swt.events.MouseListener {

		public void mousePressed(MouseEvent me) {
		}

		public void mouseReleased(MouseEvent me) {
		}

		/**
		 * Both the Draw2D and the SWT double-click only zoom up; no mouse action zooms down.
		 */
		public void mouseDoubleClicked(MouseEvent me) {

			defaultZoom.zoomUp();

		}

		public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {

			defaultZoom.zoomUp();

		}

		public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
		}

		public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
		}

	}

	/**
	 * 現在のvalueにあわせてvHscrollLabelProviderをセットする。
	 */
	public void setHorizontalMemoryValue() {
		// The first label argument shrinks as zoom grows: zoom 2.0 gives (int)(400 / 2.0) = 200,
		// zoom 0.5 gives 800.
		imageMemoryComposite
				.setHscrollLabelProvider(new NumberLabelProvider(
						(int) (basePersecond / defaultZoom.getZoom()), 4800));
	}

	/**
	 * progress-monitorを得る
	 * 
	 * @return progressmontor
	 */
	public IProgressMonitor getProgressMonitor() {
		// The active window is cast to the workbench's internal WorkbenchWindow to reach its
		// status line; ExportImage reports its progress on this monitor.
		WorkbenchWindow ww = (WorkbenchWindow) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IStatusLineManager slm = ww.getStatusLineManager();
		IProgressMonitor monitor = slm.getProgressMonitor();
		return monitor;
	}

	/**
	 * 画像をexportする。
	 * 
	 */
	public static class ExportImage extends Thread implements ProgressMonitor {
		private File file;

		private Shell shell;

		private IProgressMonitor monitor;

		/**
		 * The status-line task starts here, on the caller's thread, before the export thread is
		 * started.
		 */
		public ExportImage(AudioGraphView audioGraphView, Shell shell, File file) {
			this.audioGraphView = audioGraphView;
			this.file = file;
			this.shell = shell;
			this.monitor = audioGraphView.getProgressMonitor();

			// 512 / 50 is integer division giving 10, and 10 * 1.2 makes maxprogress 12.
			this.maxprogress = (int) (audioGraphView.compositeHeight / 50 * 1.2);
			monitor.beginTask("Export Image:" + file.getAbsolutePath(),
					maxprogress);
		}

		final AudioGraphView audioGraphView;

		int maxprogress;

		public void run() {
			doExportImage(shell, file);
			// The monitor is closed through the display thread even when nothing was exported.
			shell.getDisplay().asyncExec(new MonitorDone(this));
		}

		/**
		 * Passed to asyncExec as a Runnable, so its run executes on the display thread.
		 */
		public static class MonitorDone extends Thread {
			final ExportImage exportImage;

			public MonitorDone(ExportImage ei) {
				this.exportImage = ei;
			}

			public void run() {
				exportImage.monitor.done();
			}

		}

		public static class MonitorWork extends Thread {
			final ExportImage exportImage;

			public MonitorWork(ExportImage ei) {
				this.exportImage = ei;
			}

			public void run() {
				exportImage.monitor.worked(1);
			}
		}

		/**
		 * 画像をexportする。
		 * 
		 * @param shell
		 * @param file
		 */
		public void doExportImage(Shell shell, File file) {

			// Without a loaded spectrogram nothing is written and the file is left untouched.
			if (audioGraphView.spectrogramImageFigure.getSpectrogramImage() != null) {
				// Canvas size is the zoomed image width plus the vertical ruler by the area height
				// plus the horizontal ruler; a 1000-pixel image at zoom 2.0 gives 2046 by 536.
				BufferedImage bufferedImage = new BufferedImage(
						(int) (audioGraphView.spectrogramImageFigure
								.getSpectrogramImage().getBounds().width * audioGraphView.defaultZoom
								.getZoom()
								+ audioGraphView.graphLeft),
						audioGraphView.compositeHeight + audioGraphView.graphTop,
						BufferedImage.TYPE_INT_ARGB);
				Graphics g = bufferedImage.getGraphics();
				g.setColor(Color.white);
				// Only the top-left corner needs filling; the rulers and spectrogram cover the
				// rest.
				g.fillRect(0, 0, audioGraphView.graphLeft, audioGraphView.graphTop);

				/*
				 * spectorogram
				 */
				Image specImage = new Image(shell.getDisplay(), (int) (audioGraphView.spectrogramImageFigure
						.getSpectrogramImage().getBounds().width * audioGraphView.defaultZoom
						.getZoom()), audioGraphView.compositeHeight);

				GC specGC = new GC(specImage);
				SWTGraphics graphics = new SWTGraphics(specGC);
				// The figure paints itself at its current zoom into an offscreen SWT image, which
				// is then copied pixel by pixel into the AWT buffer.
				audioGraphView.spectrogramImageFigure.paint(graphics);

				BufferedImagePainter bufferPainter = new BufferedImagePainter();
				// Progress from the pixel copy comes back through worked, which forwards it to the
				// display thread.
				bufferPainter.setMonitor(this);
				bufferPainter.drawAtBufferedImage(bufferedImage, specImage, audioGraphView.graphLeft, audioGraphView.graphTop);
				specImage.dispose();
				graphics.dispose();
				specGC.dispose();

				/*
				 * vertical
				 */
				Image verticalImage = new Image(shell.getDisplay(), audioGraphView.graphLeft, audioGraphView.compositeHeight);
				GC vgc = new GC(verticalImage);

				audioGraphView.imageMemoryComposite.getVerticalGraphPainter()
						.draw(vgc, audioGraphView.graphLeft - 1, audioGraphView.compositeHeight,
								audioGraphView.compositeHeight);
				bufferPainter.drawAtBufferedImage(bufferedImage, verticalImage,
						0, audioGraphView.graphTop);
				verticalImage.dispose();
				vgc.dispose();

				/*
				 * horizontal
				 */
				Image horizontalImage = new Image(shell.getDisplay(), (int) (audioGraphView.spectrogramImageFigure
						.getSpectrogramImage().getBounds().width * audioGraphView.defaultZoom
						.getZoom()), audioGraphView.graphTop);
				GC hgc = new GC(horizontalImage);
				audioGraphView.imageMemoryComposite.getHorizontalGraphPainter().draw(
						hgc, 0, audioGraphView.graphTop - 1, (int) (audioGraphView.spectrogramImageFigure
								.getSpectrogramImage().getBounds().width * audioGraphView.defaultZoom
								.getZoom()));
				bufferPainter.drawAtBufferedImage(bufferedImage,
						horizontalImage, audioGraphView.graphLeft, 0);
				horizontalImage.dispose();
				hgc.dispose();

				try {
					// A write failure is only printed; the monitor is still closed by run.
					ImageIO.write(bufferedImage, "png", file);

				} catch (IOException e) {
					e.printStackTrace();
				}

				bufferedImage = null;
				// BufferedImageとGraphicがdisposeできない以上GC

				System.gc();

			}

		}

		public void worked(int work) {

			// Each call posts exactly one unit, whatever value work holds.
			shell.getDisplay().asyncExec(new MonitorWork(this));

		}

		public boolean isCanceled() {
			return monitor.isCanceled();
		}

	}

	/**
	 * Export runs on a separate thread, so this returns at once.
	 */
	public void exportImage(File file) {
		ExportImage exp = new ExportImage(this, PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), file);
		exp.start();
	}

	public void setFocus() {
	}

	/**
	 * When true, the kHz ruler follows the opened file's sample rate; otherwise it uses 48000.
	 */
	private boolean fit = true;

	/**
	 * Written by OpenSpectrogram.run on the dialog's worker thread and read by setFit and
	 * setAudioData.
	 */
	private int samplerate = 48000;

	public boolean isFormant() {
		return formant;
	}

	public void setFormant(boolean formant) {
		log.trace("formant:" + formant);
		this.formant = formant;		
		// Only visibility changes; the formant data stays in the figure.
		formantFigure.setVisible(formant);
	}

	public void setFit(boolean bool) {
		this.fit = bool;
		log.trace("fit:" + bool);
		this.formantFigure.setFit(bool);
		this.spectrogramImageFigure.setFit(bool);
		// A 44100 Hz file gives a ruler at 44100 when fit is on and at 48000 when it is off.
		if (bool) {
			khzMemoryPainter.setSamplerate(samplerate);
		} else {
			khzMemoryPainter.setSamplerate(48000);
		}
		updateDraw();
	}

	public void updateDraw() {
		// The pane scale is reset to 1.0 on every redraw; zoom is applied through the figures
		// instead.
		imageMemoryComposite.getScalableLayeredPane().setScale(
				1.0d);
		imageMemoryComposite.redraw(0, 0, imageMemoryComposite
				.getClientArea().width,
				imageMemoryComposite.getClientArea().height, true);
		log.trace("spectrogram:" + this.spectrogramImageFigure.getSize());
		log.trace("formant:"+this.formantFigure.getSize());
	}

	private boolean formant = true;

	private boolean spectrogram;

	/**
	 * Given to syncExec as a Runnable so setAudioData runs on the UI thread while the worker
	 * waits.
	 */
	public static class SetAudioData extends Thread {

		public SetAudioData(AudioGraphView audioGraphView,
				Spectrogram spectrogram, Image image, Formant[] formant) {
			this.audioGraphView = audioGraphView;
			this.spectrogram = spectrogram;
			this.spectrogramImage = image;
			this.formants = formant;
		}

		final AudioGraphView audioGraphView;

		Spectrogram spectrogram;

		Image spectrogramImage;

		Formant[] formants;

		public void run() {
			audioGraphView.setAudioData(this.spectrogram, this.spectrogramImage,
					this.formants);
		}
	}

	public void setAudioData(Spectrogram spectrogram, Image image,
			Formant[] formant) {
		// The previous spectrogram image is released on the UI thread only when the new one
		// replaces it, so a cancelled or failed open keeps the one shown.
		if (spectrogramImageFigure
				.getSpectrogramImage() != null
				&& !spectrogramImageFigure
						.getSpectrogramImage()
						.isDisposed()) {
			spectrogramImageFigure.getSpectrogramImage()
					.dispose();
		}
		this.spectrogramImageFigure.setSpectrogramImage(image);
		this.spectrogramImageFigure.setSamplerate(samplerate);

		// Formants are normalized before they are handed to the figure and resized.
		FormantParser.normalize(formant, 2);
		this.formantFigure.setFormants(formant);
		log.trace("formant-resize:");
		this.formantFigure.resize();
		this.formantFigure.setSampleRate(samplerate);

		// Half the length difference in pixels: a 1000 ms spectrogram with 990 ms of formants
		// gives (10 / 2.5) / 2 = 2.
		int marginX = (int) ((spectrogram.toMillisecond() - Formant
				.toMillisecond(formant)) / pixelMillisecond / 2d);
		this.formantFigure.setMarginX(marginX);
		updateDraw();
	}

	public class OpenSpectrogram implements IRunnableWithProgress,
			ProgressMonitor {
		public OpenSpectrogram(Shell shell, File file) {
			this.file = file;
			this.shell = shell;
		}

		File file;

		Shell shell;

		IProgressMonitor monitor;

		public void run(IProgressMonitor progressMonitor)
				throws InvocationTargetException, InterruptedException {
			// worked and isCanceled delegate to this monitor, so they only work once run has
			// started.
			this.monitor = progressMonitor;
			int ms = 200;

			int totalprogress = 0;
			try {
				AudioInputStream stream = AudioSystem
						.getAudioInputStream(file);
				AudioFormat format = stream.getFormat();
				// Sets the view's shared samplerate before any spectrum work, so the ruler and
				// figures use this file's rate.
				samplerate = (int) format.getSampleRate();
				// persample is samplerate / 200, so one progress step is 5 ms of audio. For
				// example, 48000 Hz gives 240 samples per step, and 480000 frames give 2000 steps.
				totalprogress = (int) (stream.getFrameLength() / (samplerate / ms));

				log.trace("framesize:" + stream.getFrameLength()
						+ ",samplerate=" + samplerate + " ms=" + ms);
			} catch (UnsupportedAudioFileException e2) {
				e2.printStackTrace();
				// Unreadable or unsupported audio ends the job before any task is begun, leaving
				// the display as it was.
				return;
			} catch (IOException e2) {
				e2.printStackTrace();
				return;
			}

			int persample = samplerate / ms;
			monitor.beginTask("Open File " + file.getAbsolutePath(),
					totalprogress * 2);
			try {
				if (fit) {
					khzMemoryPainter.setSamplerate(samplerate);
				}

				Spectrogram spectrogram = snackExecuter.getSpectram(file
						.getAbsolutePath(), samplerate, 512, persample, 0, 0,
						this);
				// Checked after each long step; a cancel during the spectrogram skips the formant
				// run and image rendering.
				if(monitor.isCanceled()) {
					return;
				}
				Formant[] formants = snackExecuter.getFormants(file
						.getAbsolutePath());

				painter.setMonitor(this);
				Image image = painter.createImage(spectrogram);
				if(monitor.isCanceled()) {
					return;
				}
				monitor.done();

				// The display changes only if spectrogram, image and formants are all non-null.
				if (spectrogram != null && image != null && formants != null) {
					shell.getDisplay().syncExec(
							new SetAudioData(AudioGraphView.this, spectrogram,
									image, formants));
				} else {
					log.debug("SetAudioData:something null");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		public void worked(int work) {
			monitor.worked(work);
		}

		public boolean isCanceled() {
			return monitor.isCanceled();
		}

	}

	public void setAudio(File file) {
		File fn = null;
		// The check uses the extension in any letter case, so "WAV" counts too.
		if (isWavFile(file)) {
			fn = file;
		} else {
			QuickConverter quickConverter = new QuickConverter();
			if (quickConverter.canConvert(file, "wav")) {

				try {
					// Non-wav input is converted into a new temporary file with prefix tmp and
					// suffix .wav.
					fn = File.createTempFile("tmp", ".wav");
					log.trace("convert:" + fn.getAbsolutePath());
					quickConverter.convert(file, fn);
				} catch (IOException e3) {
					e3.printStackTrace();
					// On a failed conversion the partial temporary file is removed and the file is
					// reported as not supported.
					if (fn != null) fn.delete();
					fn = null;
				}
			}
		}

		if (fn != null) {
			IRunnableWithProgress work = new OpenSpectrogram(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getShell(), fn);
			try {
				// fork and cancelable are both true, so OpenSpectrogram runs off the UI thread and
				// the dialog offers Cancel.
				new ProgressMonitorDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell()).run(true, true,
						work);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			log.warn("not supported file " + file.getAbsolutePath());
		}

	}

	private boolean isWavFile(File fn) {
		return ToolsUtil.getExtension(fn).toLowerCase().equals("wav");
	}


	public boolean isSpectrogram() {
		return spectrogram;
	}
	/**
	 * Only stores the flag; the shown drawing code never reads it.
	 */
	public void setSpectrogram(boolean spectgrom) {
		this.spectrogram = spectgrom;
	}


	/**
	 * The view id is the fully qualified class name.
	 */
	public static String ID_VIEW = AudioGraphView.class.getName();

}

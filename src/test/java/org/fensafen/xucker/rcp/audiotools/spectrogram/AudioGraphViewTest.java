/*
 * Tests AudioGraphView inside a running workbench: the JUnit method starts the audio tools
 * application through WorkbenchRunner, which calls openZoomToggleExport by name, and then reads
 * the console log of that run. openZoomToggleExport opens the spectrogram perspective, loads a
 * generated 60 s WAV and waits until the tile files in the plug-in's spectrogram directory stop
 * changing. It then checks figure widths as the zoom changes, the formant toggle, PNG and JPG
 * export, and opening an Ogg file. The view's private figures are read by reflection, and its
 * tool-bar actions are looked up by id.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.audiotools.AudioToolsPlugin;
import org.fensafen.xucker.rcp.audiotools.QuickConverter;
import org.fensafen.xucker.rcp.audiotools.SpectrogramPerspective;
import org.fensafen.xucker.rcp.audiotools.spectrogram.actions.ViewStatusAction;
import org.fensafen.xucker.rcp.audiotools.spectrogram.views.AudioGraphView;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.fensafen.xucker.rcp.ui.FigureMemoryComposite;
import org.fensafen.xucker.snack.SnackExecuterTest;
import org.junit.Test;

/** The spectrogram view in the audio tools window, on made-up WAV and Ogg files. */
public class AudioGraphViewTest {

	@Test
	public void spectrogramOfWavAndOgg() throws Exception {
		// The method is named by a string, so renaming openZoomToggleExport breaks this call
		// without any compile error.
		WorkbenchRunner.run(WorkbenchRunner.AUDIOTOOLS, AudioGraphViewTest.class, "openZoomToggleExport");
		// the status line's progress counts every tile that is written, and no more
		String log = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
				"target/workbench-tests/AudioGraphViewTest.openZoomToggleExport/console.log").toPath()));
		// The whole log is the failure message, so a failing run shows what was printed.
		assertFalse(log, log.contains("beginTask() missing"));
	}

	static Object field(Object owner, String name) throws Exception {
		// Throws NoSuchFieldException if the private field is renamed in AudioGraphView.
		Field field = AudioGraphView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int tiles() {
		// The number of files in the spectrogram directory is the progress measure; File.list
		// returns null when the directory is missing, which would throw here.
		return AudioToolsPlugin.getDefault().getSpectrogramDirectory().list().length;
	}

	public static void openZoomToggleExport() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(SpectrogramPerspective.ID));
		AudioGraphView view = (AudioGraphView) page.findView(AudioGraphView.ID_VIEW);
		// Makes a new empty temporary directory: create a unique temp file, delete it, then make a
		// directory with the same name.
		File dir = File.createTempFile("graph", "");
		dir.delete();
		dir.mkdirs();

		// exactly 60 s at 8 kHz: one piece, 12000 columns of 5 ms, 6000 formant frames of 10 ms
		File wav = SnackExecuterTest.writeWav(new File(dir, "minute.wav"), 8000, 60);
		view.setAudio(wav);
		assertEquals("minute.wav", view.getPartName());
		WorkbenchRunner.waitUntil(() -> tiles() >= 2, 60000);
		// the conversion goes on in the background: let it end before the figures are measured
		int[] seen = {-1};
		long[] stable = {0};
		// Finishes once the tile count has stayed the same for more than 3 s. The one-element
		// arrays hold state that the lambda can change, and seen starts at -1 so the first poll
		// records a start time.
		WorkbenchRunner.waitUntil(() -> {
			int now = tiles();
			if (now != seen[0]) { seen[0] = now; stable[0] = System.currentTimeMillis(); }
			return System.currentTimeMillis() - stable[0] > 3000;
		}, 120000);
		IFigure spectrogram = (IFigure) field(view, "spectrogramImageFigure");
		IFigure formants = (IFigure) field(view, "formantFigure");
		IFigure waveForm = (IFigure) field(view, "waveForm");
		// 60 s in 5 ms columns gives 12000 pixels; the 6000 formant frames of 10 ms fill the same
		// 12000, so each frame is two pixels wide.
		assertEquals(12000, spectrogram.getPreferredSize().width);
		assertEquals(12000, formants.getPreferredSize().width);
		assertTrue(waveForm.getChildren().size() > 0);

		Control canvas = ((FigureMemoryComposite) field(view, "figureMemoryComposite")).getCanvas();
		Event click = new Event();
		// A plain double-click doubles the zoom: 12000 becomes 24000.
		canvas.notifyListeners(SWT.MouseDoubleClick, click);
		assertEquals(24000, spectrogram.getPreferredSize().width);
		// With Shift held, each double-click halves the zoom: 24000 to 12000 to 6000, and the
		// formant figure follows.
		click.stateMask = SWT.SHIFT;
		canvas.notifyListeners(SWT.MouseDoubleClick, click);
		canvas.notifyListeners(SWT.MouseDoubleClick, click);
		assertEquals(6000, spectrogram.getPreferredSize().width);
		assertEquals(6000, formants.getPreferredSize().width);

		IAction formant = action(view, ViewStatusAction.FORMANT);
		IAction fit = action(view, ViewStatusAction.FIT);
		assertTrue(formant.isChecked() && fit.isChecked());
		// Calling setChecked and then run does what a click on the tool-bar toggle does.
		formant.setChecked(false);
		formant.run();
		assertFalse(view.isFormant());
		assertFalse(formants.isVisible());

		// the export takes the figure's laid-out width
		WorkbenchRunner.waitUntil(() -> spectrogram.getBounds().width == 6000, 5000);
		File png = new File(dir, "picture.png");
		view.exportImage(png);
		WorkbenchRunner.waitUntil(() -> readable(png), 30000);
		BufferedImage image = ImageIO.read(png);
		assertEquals(6000 + 46, image.getWidth());
		assertEquals(512 + 24, image.getHeight());
		File jpg = new File(dir, "picture.jpg");
		view.exportImage(jpg);
		WorkbenchRunner.waitUntil(() -> readable(jpg), 30000);
		assertEquals(6000 + 46, ImageIO.read(jpg).getWidth());

		// an Ogg file goes through the converter to WAV first; opening it cancels the tiles still to come
		File ogg = new File(dir, "short.ogg");
		// WAV to Ogg goes through the Vorbis tools, so an empty ffmpeg path and a null console are
		// enough here.
		new QuickConverter("", null).convert(SnackExecuterTest.writeWav(new File(dir, "short.wav"), 16000, 2), ogg);
		view.setAudio(ogg);
		assertEquals("short.ogg", view.getPartName());
		WorkbenchRunner.waitUntil(() -> tiles() >= 5, 30000);
		long end = System.currentTimeMillis() + 2000;
		WorkbenchRunner.waitUntil(() -> System.currentTimeMillis() > end, 3000);
		// After another 2 s there are still exactly five tiles, so no tiles from the cancelled 60
		// s job arrive late.
		assertEquals(5, tiles());
		// 2 s in 5 ms columns is 400 columns, and the zoom left at 0.5 by the Shift double-clicks
		// gives 200.
		assertEquals(200, spectrogram.getPreferredSize().width);
	}

	/** The export writes on its own thread: the file is done once it reads back whole. */
	static boolean readable(File file) {
		try {
			// Checking the length first skips the empty file that exists before the writer has put
			// anything in it.
			return file.length() > 0 && ImageIO.read(file) != null;
		} catch (Exception e) {
			return false;
		}
	}

	static IAction action(AudioGraphView view, String id) {
		// If no item has that id, find returns null and this line throws.
		return ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().find(id)).getAction();
	}
}

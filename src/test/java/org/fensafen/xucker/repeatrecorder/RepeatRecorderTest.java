/*
 * Tests the RepeatRecorder window in this JVM on the default display. Each test gets a new shell,
 * a recorder and a one-second tone file, and afterwards the sound properties are cleared and the
 * display is disposed. Sound input and output are redirected to files through system properties,
 * so recording reads the tone file and playback writes a WAV that can be compared byte for byte.
 * Widgets are driven by sending events straight to their listeners. File dialogs block in their
 * own event loop, so they are answered by key events posted from timers queued before they open.
 */
package org.fensafen.xucker.repeatrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.fensafen.xucker.snacksoundtoolkit.PitchCanvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window under a display (Xvfb): file dialogs are answered by typed keys, the
 * pitch and spectrogram come from the Python scripts.
 */
public class RepeatRecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Display display;
	private Shell shell;
	private RepeatRecorder recorder;
	private File tone;

	@Before
	public void openWindow() throws Exception {
		display = Display.getDefault();
		shell = new Shell(display, SWT.CLOSE | SWT.MIN);
		recorder = new RepeatRecorder(shell);
		shell.open();
		tone = tmp.newFile("tone.wav");
		writeTone(tone, 200);
	}

	@After
	public void closeWindow() {
		System.clearProperty("xucker.sound.input");
		System.clearProperty("xucker.sound.output");
		if (!shell.isDisposed()) shell.close();
		// Disposing the display here lets the next test's @Before get a new one from getDefault.
		display.dispose();
	}

	/** One second of a 200 Hz voice-like tone (with two harmonics), 48 kHz mono 16-bit. */
	static void writeTone(File file, double hz) throws Exception {
		int rate = 48000;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		// WAV fields are little-endian, hence reverseBytes: RIFF size 36 + 96000 data bytes, fmt
		// size 16, format 1 and 1 channel packed in one int, 48000 samples per second, byte rate
		// 48000 * 2 = 96000, then block align 2 and 16 bits packed.
		out.writeInt(Integer.reverseBytes(36 + rate * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeInt(Integer.reverseBytes(1 | 1 << 16));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeInt(Integer.reverseBytes(rate * 2));
		out.writeInt(Integer.reverseBytes(2 | 16 << 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(rate * 2));
		for (int i = 0; i < rate; i++) {
			double t = 2 * Math.PI * hz * i / rate;
			// The peak stays below 8000 * (1 + 0.5 + 0.3) = 14400, inside the 16-bit range, so the
			// cast to short never wraps.
			out.writeShort(Short.reverseBytes((short) (8000 * (Math.sin(t) + 0.5 * Math.sin(2 * t) + 0.3 * Math.sin(3 * t)))));
		}
		out.close();
	}

	/**
	 * Dispatches events for millis, sleeping 10 ms whenever the queue is empty, so timers and
	 * posted events run while the test waits.
	 */
	private void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try { Thread.sleep(10); } catch (InterruptedException e) { }
			}
		}
	}

	/**
	 * Selects widget (a menu item or button that opens a file dialog) and answers the dialog by
	 * typing Ctrl+L (location), Ctrl+A (over the proposed name), the path and Enter; typed again
	 * while the dialog is still open.
	 */
	private void selectAnsweringFileDialog(Widget widget, final String path) {
		// open is cleared once the selection returns, which ends the retry chain; the array lets
		// the inner runnable read the change.
		final boolean[] open = { true };
		Runnable answer = new Runnable() {
			public void run() {
				if (!open[0]) return;
				post(SWT.KeyDown, SWT.CTRL, '\0');
				post(SWT.KeyDown, 0, 'l');
				post(SWT.KeyUp, 0, 'l');
				post(SWT.KeyUp, SWT.CTRL, '\0');
				// again is this runnable, queued again 3 s after Enter, so a dialog that is still
				// open gets the whole key sequence once more.
				final Runnable again = this;
				display.timerExec(700, () -> {
					post(SWT.KeyDown, SWT.CTRL, '\0');
					post(SWT.KeyDown, 0, 'a');
					post(SWT.KeyUp, 0, 'a');
					post(SWT.KeyUp, SWT.CTRL, '\0');
					for (char c : path.toCharArray()) {
						post(SWT.KeyDown, 0, c);
						post(SWT.KeyUp, 0, c);
					}
					display.timerExec(700, () -> {
						post(SWT.KeyDown, SWT.CR, '\r');
						post(SWT.KeyUp, SWT.CR, '\r');
						display.timerExec(3000, again);
					});
				});
			}
		};
		// Queued before the selection, because the dialog's own event loop inside notifyListeners
		// is where this timer fires.
		display.timerExec(2000, answer);
		widget.notifyListeners(SWT.Selection, new Event());
		open[0] = false;
	}

	private void post(int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		display.post(key);
	}

	/**
	 * Searches one level below each menu-bar entry for an item whose data equals key; fails if
	 * there is none.
	 */
	private MenuItem menuItem(String key) {
		for (MenuItem top : shell.getMenuBar().getItems())
			for (MenuItem item : top.getMenu().getItems())
				if (key.equals(item.getData())) return item;
		throw new AssertionError(key);
	}

	/** The n-th push button of the window (record, play, export pitch, export wav, export img). */
	private Button button(int n) {
		// Only direct children of the shell count, and n is decremented only for buttons.
		for (Control c : shell.getChildren())
			if (c instanceof Button && n-- == 0) return (Button) c;
		throw new AssertionError();
	}

	private PitchCanvas pitchCanvas() {
		for (Control c : shell.getChildren())
			if (c instanceof PitchCanvas) return (PitchCanvas) c;
		throw new AssertionError();
	}

	/** The PCM data of a WAV file, from its data chunk on. */
	private static byte[] pcm(File wav) throws Exception {
		byte[] bytes = Files.readAllBytes(wav.toPath());
		// ISO-8859-1 maps each byte to one char, so the string index is a byte offset; adding 8
		// skips the "data" id and its 4-byte size.
		int at = new String(bytes, "ISO-8859-1").indexOf("data") + 8;
		return Arrays.copyOfRange(bytes, at, bytes.length);
	}

	@Test
	public void recordsWhileHeldIntoDatedWavAndPlaysItBack() throws Exception {
		System.setProperty("xucker.sound.input", tone.getAbsolutePath());
		File played = new File(tmp.getRoot(), "played.wav");
		System.setProperty("xucker.sound.output", played.getAbsolutePath());
		// Holding the button for 1.5 s while the input is the 1 s tone must give a recording
		// longer than the tone that starts with exactly the tone's samples.
		button(0).notifyListeners(SWT.MouseDown, new Event());
		pump(1500);
		button(0).notifyListeners(SWT.MouseUp, new Event());
		// The recorder's deleteFile field holds the file just recorded.
		File recorded = recorder.deleteFile;
		assertEquals(new File(SystemUtils.USER_HOME), recorded.getParentFile());
		// The name is "20" followed by twelve more digits, 14 in all, then ".wav".
		assertTrue(recorded.getName(), recorded.getName().matches("20\\d{12}\\.wav"));
		byte[] tonePcm = pcm(tone), recordedPcm = pcm(recorded);
		assertTrue(recordedPcm.length > tonePcm.length);
		assertArrayEquals(tonePcm, Arrays.copyOf(recordedPcm, tonePcm.length));

		// Play disables the record button until playback ends; after 3 s it must be enabled again,
		// and the output must hold exactly the recorded samples.
		button(1).notifyListeners(SWT.Selection, new Event());
		assertTrue(!button(0).isEnabled());
		pump(3000);
		assertTrue(button(0).isEnabled());
		assertArrayEquals(recordedPcm, pcm(played));
		// not saved (save wav is off): the recording goes with the window
		shell.close();
		assertTrue(!recorded.exists());
	}

	@Test
	public void opensWavFromMenuAndDrawsItsPitchCurve() throws Exception {
		selectAnsweringFileDialog(menuItem("open"), tone.getAbsolutePath());
		assertTrue(button(1).isEnabled());
		PitchCanvas canvas = pitchCanvas();
		// the whole canvas lies in the window, below the check boxes however they wrap
		assertTrue(canvas.getBounds().toString(), canvas.getBounds().y + canvas.getBounds().height <= shell.getClientArea().height);
		// The canvas is printed into an offscreen image of its own size so its pixels can be read
		// back.
		Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// 200 Hz lies halfway up the 0-400 Hz canvas: the blue curve crosses the middle row
		int blueRow = -1;
		// Scans the middle column from top to bottom; blueRow keeps the last pixel with blue above
		// 200 and red below 50, or -1 if none. On a 300-pixel canvas, the row must lie within 150
		// +/- 29.
		for (int y = 0; y < data.height; y++)
			if (data.palette.getRGB(data.getPixel(data.width / 2, y)).blue > 200
					&& data.palette.getRGB(data.getPixel(data.width / 2, y)).red < 50) blueRow = y;
		assertTrue("curve at row " + blueRow, Math.abs(blueRow - data.height / 2) < data.height / 10);
	}

	@Test
	public void exportsPitchAsCsv() throws Exception {
		recorder.do_open(tone);
		File csv = new File(tmp.getRoot(), "pitch.csv");
		selectAnsweringFileDialog(button(2), csv.getAbsolutePath());
		List<String> lines = Files.readAllLines(csv.toPath());
		// The one-second tone must give more than 80 rows; in the middle row, the first field must
		// be within 2 of 200 and the second must be "true".
		assertTrue(lines.size() > 80);
		String[] frame = lines.get(lines.size() / 2).split(",");
		assertEquals(200, Double.parseDouble(frame[0]), 2);
		assertEquals("true", frame[1]);
	}

	@Test
	public void exportsWavCopy() throws Exception {
		recorder.do_open(tone);
		File copy = new File(tmp.getRoot(), "copy.wav");
		selectAnsweringFileDialog(button(3), copy.getAbsolutePath());
		// The exported copy must match the opened file byte for byte.
		assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void exportsSpectrogramWindowAsPng() throws Exception {
		recorder.do_open(tone);
		pump(3000); // the spectrogram script opens its window below this one
		File png = new File(tmp.getRoot(), "window.png");
		selectAnsweringFileDialog(button(4), png.getAbsolutePath());
		BufferedImage image = ImageIO.read(png);
		// The saved image must be 640 x 480, with white at (320, 200).
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
		// the spectrogram's white background, where the bare screen is black
		assertEquals(0xffffff, image.getRGB(320, 200) & 0xffffff);
	}

	@Test
	public void aboutShowsAModalBoxUntilClosed() {
		final boolean[] closedByKey = new boolean[1];
		// The about box is modal, so notifyListeners returns only after it closes; this timer
		// fires inside its loop, sends Escape and sets the flag, which must be true once the
		// selection returns.
		display.timerExec(1500, () -> {
			post(SWT.KeyDown, SWT.ESC, (char) 27);
			post(SWT.KeyUp, SWT.ESC, (char) 27);
			closedByKey[0] = true;
		});
		menuItem("about").notifyListeners(SWT.Selection, new Event());
		assertTrue(closedByKey[0]);
	}
}

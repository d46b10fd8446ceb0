/*
 * Drives the subtitle player window SubPlayMain in a real SWT display. SubtitleTestFiles writes
 * the subtitle files and audio into a temporary folder that also serves as user.home, so the
 * subplay_conf.xml settings file starts absent in each test. Helpers walk the widget tree to find
 * labels, buttons, choosers and combos by order or text, fire menu items by key, and fill the file
 * dialog the window opens. Modal message boxes block the calling test, so they are closed by
 * Escape keys posted from a repeating display timer.
 */
package org.fensafen.xucker.subplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.commons.swt.ui.FileDirChoicer;
import org.fensafen.xucker.rcp.subplayer.SubtitleTestFiles;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubPlayMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Display display;
	Shell shell;
	SubPlayMain main;
	File first, second, wav;

	@Before
	public void setUp() throws Exception {
		// Settings are written to and read from user.home, so pointing it at the temporary folder
		// isolates each test. aboutAndExit checks that subplay_conf.xml appears there.
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		first = SubtitleTestFiles.write(tmp.getRoot(), "first.srt", SubtitleTestFiles.FIRST_SRT);
		second = SubtitleTestFiles.write(tmp.getRoot(), "second.srt", SubtitleTestFiles.SECOND_SRT);
		wav = SubtitleTestFiles.wav(tmp.getRoot());
		display = Display.getDefault();
		shell = new Shell(display);
		main = new SubPlayMain(shell);
	}

	@After
	public void tearDown() {
		// The guard covers tests that have already disposed the shell themselves.
		if (!shell.isDisposed()) shell.dispose();
	}

	/**
	 * Searches depth-first and pre-order, so matches are appended in widget order with a parent
	 * before its children. Indexes such as the first or second Label therefore follow the layout
	 * order.
	 */
	static List find(Composite parent, Class type, List found) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) found.add(children[i]);
			if (children[i] instanceof Composite) find((Composite) children[i], type, found);
		}
		return found;
	}

	/**
	 * Returns the first match in tree order by exact text. A missing button fails the test with an
	 * AssertionError naming the text.
	 */
	static Button button(Composite parent, String text) {
		List buttons = find(parent, Button.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++) {
			if (((Button) buttons.get(i)).getText().equals(text)) return (Button) buttons.get(i);
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Index 0 is the first subtitle's label and index 1 the second's, as the assertions below use
	 * them.
	 */
	String shown(int i) {
		return ((Label) find(shell, Label.class, new ArrayList()).get(i)).getText();
	}

	void select(String key) {
		MenuItem item = main.menu.getMenuItem(key);
		// notifyListeners does not change a check or radio item's state, so the selection is
		// flipped first to act like a real click. Plain items only receive the event.
		if ((item.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) item.setSelection(!item.getSelection());
		item.notifyListeners(SWT.Selection, null);
	}

	/** The dialog that new and edit open: fills its three choosers and presses OK. */
	void fillFileDialog(File firstSub, File secondSub, File audio) {
		// New and edit open their dialog as the first child shell of the main window.
		Shell dialog = shell.getShells()[0];
		List choicers = find(dialog, FileDirChoicer.class, new ArrayList());
		((FileDirChoicer) choicers.get(0)).setFile(firstSub);
		((FileDirChoicer) choicers.get(1)).setFile(secondSub);
		((FileDirChoicer) choicers.get(2)).setFile(audio);
		// The cancel button is checked before OK, because OK disposes the dialog.
		assertShown(dialog, button(dialog, "キャンセル"));
		button(dialog, "OK").notifyListeners(SWT.Selection, null);
		assertTrue(dialog.isDisposed());
	}

	/** The GTK fonts must not push the control out of the dialog. */
	static void assertShown(Shell dialog, Control control) {
		Rectangle bounds = control.getBounds();
		// The bottom-right pixel is at x + width - 1, y + height - 1. The rectangle's string
		// serves as the failure message.
		assertTrue(bounds.toString(), dialog.getClientArea().contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1));
	}

	@Test
	public void newAndEditShowTheSubtitles() {
		// "start new" is on by default: the window opens the file dialog at once
		fillFileDialog(first, second, wav);
		// The labels show the first entry of each subtitle file, and the list holds three entries.
		assertEquals("Hello world", shown(0));
		assertEquals("こんにちは", shown(1));
		assertEquals(wav.getAbsolutePath(), main.getSubPlayFileXmlObject().getFirstWavFilePath());
		assertEquals(3, main.getSublist().size());

		select("edit");
		// Edit reopens the dialog. With the second file used as the first subtitle and no second
		// file, the second label is empty.
		fillFileDialog(second, null, wav);
		assertEquals("こんにちは", shown(0));
		assertEquals("", shown(1));
	}

	@Test
	public void moveAndSettings() {
		fillFileDialog(first, second, wav);
		// Last goes to the third entry, where the second label is empty. Prev, first and next then
		// move both files' entries together.
		select("last");
		assertEquals("Third\nmore", shown(0));
		assertEquals("", shown(1));
		select("prev");
		assertEquals("Second line", shown(0));
		select("first");
		select("next");
		assertEquals("二番目", shown(1));
		// Turning off the second subtitle clears its label.
		select("checkPlaySecondSub");
		assertEquals("", shown(1));
		// w10 and m1p5 are radio items, and checkStartNew turns start-new off. All three must
		// survive a restart.
		select("w10");
		select("m1p5");
		select("checkStartNew");
		shell.dispose();
		// the settings come back on the next start, which no longer opens the file dialog
		shell = new Shell(display);
		main = new SubPlayMain(shell);
		// With start-new off, no dialog shell opens.
		assertEquals(0, shell.getShells().length);
		assertTrue(main.menu.getMenuItem("w10").getSelection());
		assertFalse(main.menu.getMenuItem("w0").getSelection());
		assertTrue(main.menu.getMenuItem("m1p5").getSelection());
		assertFalse(main.menu.getMenuItem("checkPlaySecondSub").getSelection());
	}

	@Test
	public void saveAndOpenTheProject() {
		fillFileDialog(first, second, wav);
		// A mark from 1500 to 2000 ms covers only the second subtitle, as the last two assertions
		// show.
		main.getSubPlayFileXmlObject().addMark(new Mark(1500, 2000));
		File project = new File(tmp.getRoot(), "project.xml");
		main.save(project);
		shell.dispose();

		shell = new Shell(display);
		main = new SubPlayMain(shell);
		// Start-new is still on here, so the opening dialog is closed before the project is
		// loaded.
		shell.getShells()[0].dispose();
		main.open(project);
		assertEquals(first.getAbsolutePath(), main.getSubPlayFileXmlObject().getFirstSubFilePath());
		assertEquals(second.getAbsolutePath(), main.getSubPlayFileXmlObject().getSecondSubFilePath());
		assertEquals("Hello world", shown(0));
		assertFalse(main.getMarkControler().isMarked((org.fensafen.xucker.subtitle.StandardSubObject) main.getSublist().get(0)));
		assertTrue(main.getMarkControler().isMarked((org.fensafen.xucker.subtitle.StandardSubObject) main.getSublist().get(1)));
	}

	/** Presses Escape, through the X server, until the modal message box that is open goes away. */
	void closeMessageBoxes() {
		// display.post queues real key events, which reach a modal message box while the test is
		// blocked inside it. The task re-arms itself every 300 ms and stops only once the main
		// shell is disposed, so it keeps pressing Escape for the rest of the test.
		display.timerExec(300, new Runnable() {
			public void run() {
				if (shell.isDisposed()) return;
				Event key = new Event();
				key.type = SWT.KeyDown;
				key.keyCode = SWT.ESC;
				display.post(key);
				key.type = SWT.KeyUp;
				display.post(key);
				display.timerExec(300, this);
			}
		});
	}

	@Test
	public void exportMarkedSubtitlesRepeated() throws Exception {
		fillFileDialog(first, second, wav);
		main.getSubPlayFileXmlObject().addMark(new Mark(1500, 2000));
		main.getSubPlayFileXmlObject().addMark(new Mark(2200, 2600));
		File out = tmp.newFolder("out");
		select("export_audio");
		Shell dialog = shell.getShells()[0];
		((FileDirChoicer) find(dialog, FileDirChoicer.class, new ArrayList()).get(0)).setFile(out);
		// setSelection fires no event, so both radio buttons are set by hand: all off, marked only
		// on.
		button(dialog, "すべて").setSelection(false);
		button(dialog, "マーク有りのみ").setSelection(true);
		((Combo) find(dialog, Combo.class, new ArrayList()).get(0)).select(1); // 3 times
		((Combo) find(dialog, Combo.class, new ArrayList()).get(1)).select(1); // 0.5 s apart
		assertShown(dialog, button(dialog, "キャンセル"));
		// Started before the export so that its message boxes, which would block notifyListeners,
		// get closed.
		closeMessageBoxes();
		button(dialog, "　出力開始　").notifyListeners(SWT.Selection, null);
		long end = System.currentTimeMillis() + 10000;
		// Events are pumped until the export closes the dialog or 10 s pass, and the assertion
		// below tells the two apart.
		while (!dialog.isDisposed() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) display.sleep();
		}
		assertTrue(dialog.isDisposed());
		// 500 ms played 3 times with 2 gaps of 500 ms; then 400 ms
		assertEquals(2500, WaveUtils.countAudioMillisecond(new File(out, "tone0001.wav")));
		assertEquals(2200, WaveUtils.countAudioMillisecond(new File(out, "tone0002.wav")));
		assertFalse(new File(out, "tone0003.wav").exists());
	}

	/**
	 * Pumps all pending events, then sleeps 10 ms, until the time runs out or the played file
	 * reaches until milliseconds. Long.MAX_VALUE makes it wait the full time, which checks that
	 * nothing more is played.
	 */
	void spin(long millis, File played, long until) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && WaveUtils.countAudioMillisecond(played) < until) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void autoplayPlayAndStop() throws Exception {
		File played = new File(tmp.getRoot(), "played.wav");
		// The test measures playback by the length of this file. The property is cleared in
		// finally so other tests are unaffected.
		System.setProperty("xucker.sound.output", played.getAbsolutePath());
		try {
			fillFileDialog(first, second, wav);
			select("autoplay");
			// margin 0.1 s: 400-1100, 1400-2100, 2100-2700 of the 8-bit WAV, each last block
			// rounded up to 64 bytes
			spin(8000, played, 2008);
			spin(300, played, Long.MAX_VALUE);
			assertEquals(2008, WaveUtils.countAudioMillisecond(played));
			assertEquals("Third\nmore", shown(0));

			// With repeat on, prev returns to the second subtitle and play loops it. The test
			// waits for two passes of 700 ms before pressing stop.
			select("checkRepeat");
			select("prev");
			select("play");
			spin(1000, played, 2008 + 1400);
			select("stop");
			long stopped = WaveUtils.countAudioMillisecond(played);
			// At least one full 700 ms pass has been played before stop.
			assertTrue(stopped > 2008 + 700);
			spin(500, played, Long.MAX_VALUE);
			// Nothing is appended after stop, and the position stays on the second subtitle.
			assertEquals(stopped, WaveUtils.countAudioMillisecond(played));
			assertEquals("Second line", shown(0));

			// reversed from the second subtitle: 1400-2100, then 400-1100, each rounded up as above
			select("checkRepeat");
			select("checkReverse");
			select("autoplay");
			// Reverse autoplay from the second subtitle plays 700 + 700 ms plus 8 ms of rounding
			// and ends on the first subtitle.
			spin(3000, played, stopped + 1408);
			spin(300, played, Long.MAX_VALUE);
			assertEquals(stopped + 1408, WaveUtils.countAudioMillisecond(played));
			assertEquals("Hello world", shown(0));
		} finally {
			System.clearProperty("xucker.sound.output");
		}
	}

	/** Exports every subtitle range into a new folder and waits until the dialog closes. */
	File exportAll() throws Exception {
		// newFolder fails if out already exists, so this helper runs at most once per test. It
		// makes no assertion itself; callers check the files.
		File out = tmp.newFolder("out");
		select("export_audio");
		Shell dialog = shell.getShells()[0];
		((FileDirChoicer) find(dialog, FileDirChoicer.class, new ArrayList()).get(0)).setFile(out);
		closeMessageBoxes();
		button(dialog, "　出力開始　").notifyListeners(SWT.Selection, null);
		long end = System.currentTimeMillis() + 10000;
		while (!dialog.isDisposed() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return out;
	}

	@Test
	public void exportAllSubtitlesOfAnMp3() throws Exception {
		fillFileDialog(first, null, SubtitleTestFiles.mp3(tmp.getRoot()));
		File out = exportAll();
		// the MP3 frames of each range, copied as they are: 500, 500 and 400 ms at 32 kbps
		assertEquals(3, out.list().length);
		assertTrue(new File(out, "tone0001.mp3").length() > 1500);
		assertTrue(new File(out, "tone0003.mp3").length() < new File(out, "tone0001.mp3").length());
		assertTrue(org.fensafen.xucker.mp3.MP3Utils.getAudioDurationTime(new File(out, "tone0002.mp3")) >= 400);
	}

	@Test
	public void exportAnMp3SubtitleThatEndsPastTheAudio() throws Exception {
		// One subtitle runs from 2 s to 5 s, past the end of the 3 s audio.
		File late = SubtitleTestFiles.write(tmp.getRoot(), "late.srt", "1\r\n00:00:02,000 --> 00:00:05,000\r\nEnd\r\n");
		fillFileDialog(late, null, SubtitleTestFiles.mp3(tmp.getRoot()));
		File out = exportAll();
		// the last second of the 3 s file, not a single frame
		assertTrue(org.fensafen.xucker.mp3.MP3Utils.getAudioDurationTime(new File(out, "tone0001.mp3")) >= 800);
	}

	@Test
	public void aDamagedSettingsFileStartsWithTheDefaults() throws Exception {
		shell.dispose();
		// Writes a truncated XML settings file into the redirected user.home.
		SubtitleTestFiles.write(tmp.getRoot(), "subplay_conf.xml", "<?xml version=\"1.0\"?><java><obj");
		shell = new Shell(display);
		main = new SubPlayMain(shell);
		// "start new" is on by default, so the file dialog opens
		assertEquals(1, shell.getShells().length);
		assertTrue(main.menu.getMenuItem("w0").getSelection());
	}

	@Test
	public void openingAFileThatIsNoProjectKeepsTheProject() {
		fillFileDialog(first, second, wav);
		// Opening an SRT as a project shows a message box, which the timer closes, and keeps the
		// loaded project.
		closeMessageBoxes();
		main.open(first);
		assertEquals(first.getAbsolutePath(), main.getSubPlayFileXmlObject().getFirstSubFilePath());
		assertEquals("Hello world", shown(0));
	}

	@Test
	public void aProjectFileThatCallsOtherClassesRunsNothing() throws Exception {
		fillFileDialog(first, second, wav);
		File made = new File(tmp.getRoot(), "made");
		// Read as a java.beans XML stream, this document would construct a File and call
		// createNewFile on it. The test asserts that no file appears and the current project stays
		// shown.
		File project = SubtitleTestFiles.write(tmp.getRoot(), "project.xml", "<?xml version=\"1.0\"?><java>"
				+ "<object class=\"java.io.File\"><string>" + made + "</string><void method=\"createNewFile\"/></object></java>");
		closeMessageBoxes();
		main.open(project);
		assertFalse(made.exists());
		assertEquals("Hello world", shown(0));
	}

	@Test
	public void aboutAndExit() {
		// The start-new dialog is closed first. About shows a message box that the timer closes,
		// and exit must dispose the window and write the settings file.
		shell.getShells()[0].dispose();
		select("checkReverse");
		closeMessageBoxes();
		select("about");
		select("exit");
		assertTrue(shell.isDisposed());
		assertTrue(new File(tmp.getRoot(), "subplay_conf.xml").isFile());
	}
}

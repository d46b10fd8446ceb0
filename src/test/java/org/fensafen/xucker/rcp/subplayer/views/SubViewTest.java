/*
 * Exercises the subtitle player view end to end: each @Test starts the subplayer application in a
 * separate workbench JVM through WorkbenchRunner, and the named static method then runs in that
 * workbench's UI thread. The JVM gets two system properties. One names an output WAV under the
 * JUnit temporary folder, which the in-workbench methods read back to measure played audio and to
 * find a directory for subtitle and media files. The other names a plug-in customization file for
 * the web URL preferences. Helpers walk SWT widget trees to find buttons, the draw2d canvas and
 * its label figures, and drive them by sending events straight to their listeners.
 */
package org.fensafen.xucker.rcp.subplayer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.rcp.subplayer.SubplayerPlugin;
import org.fensafen.xucker.rcp.subplayer.SubtitleTestFiles;
import org.fensafen.xucker.rcp.subplayer.actions.PlayAction;
import org.fensafen.xucker.rcp.subplayer.actions.RepeatPlayAction;
import org.fensafen.xucker.rcp.subplayer.actions.SingleRepeatAction;
import org.fensafen.xucker.rcp.subplayer.preferences.WebTranslatePage;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The RCP subtitle player in its own workbench; the methods without @Test run inside it.
 */
public class SubViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String PAGES = "org.fensafen.xucker.rcp.subplayer.preferences.";

	/**
	 * The workbench runs in another JVM, so the output path reaches it only as a system property;
	 * the method name is looked up there by WorkbenchTestApplication.
	 */
	void run(String method) throws Exception {
		WorkbenchRunner.run(WorkbenchRunner.SUBPLAYER, SubViewTest.class, method,
				"-Dxucker.sound.output=" + new File(tmp.getRoot(), "played.wav"), webOnThisMachine());
	}

	/**
	 * The JVM argument that points the web views' URL settings at this machine from the start (the
	 * translate view opens its page at start; on port 9 nothing answers).
	 */
	public static String webOnThisMachine() throws IOException {
		// The file is removed only when this test JVM exits, so it still exists while the
		// workbench JVM reads it.
		File customization = File.createTempFile("subplayer", ".ini");
		customization.deleteOnExit();
		// Keys are written as plugin-id/preference-key, and the %text token stays in each URL
		// template.
		Files.write(customization.toPath(), ("org.fensafen.xucker.rcp.subplayer/subplay.translatetext=http://127.0.0.1:9/text?q=%text\n"
				+ "org.fensafen.xucker.rcp.subplayer/subplay.translateword=http://127.0.0.1:9/word?q=%text\n").getBytes());
		return "-Declipse.pluginCustomization=" + customization;
	}

	@Test
	public void playsTheSubtitlesOfAWavAndAnMp3() throws Exception {
		run("play");
	}

	@Test
	public void translateAndDictionaryViewsShowTheSubtitle() throws Exception {
		run("translate");
	}

	@Test
	public void preferencePagesAndLayerBoundsStoredOnClose() throws Exception {
		run("preferences");
		// After the workbench has closed, reads the subplayer preferences file written into the
		// workspace that WorkbenchRunner made for SubViewTest.preferences, to confirm that the
		// dragged layer position and the dialog's changes were stored.
		String prefs = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
				"target/workbench-tests/SubViewTest.preferences/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.fensafen.xucker.rcp.subplayer.prefs").toPath()));
		assertTrue(prefs, prefs.contains("subplay.layer_x_1=34") && prefs.contains("subplay.layer_y_1=140"));
		assertTrue(prefs, prefs.contains("subplay.extend=0") && prefs.contains("subview.layer1_transparent=100"));
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static SubView view() {
		return (SubView) page().findView(SubView.ID);
	}

	/**
	 * Depth-first walk below parent that appends each descendant that is an instance of type to
	 * found, in child order, so index 0 is the first match in that order; it returns found so
	 * calls can be chained.
	 */
	static List find(Composite parent, Class type, List found) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) found.add(children[i]);
			if (children[i] instanceof Composite) find((Composite) children[i], type, found);
		}
		return found;
	}

	static Composite window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Fires Selection on the first button in tree order whose text equals text exactly; the
	 * listeners run at once in this thread, and the test fails if no button matches.
	 */
	static void press(Composite parent, String text) {
		List buttons = find(parent, Button.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++) {
			if (((Button) buttons.get(i)).getText().equals(text)) {
				((Button) buttons.get(i)).notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static FigureCanvas canvas() {
		// Takes the first FigureCanvas under the window; get(0) throws if there is none.
		return (FigureCanvas) find(window(), FigureCanvas.class, new ArrayList()).get(0);
	}

	/**
	 * Collects the texts of the Label figures directly under the canvas contents, in figure order;
	 * other figures and nested labels are skipped.
	 */
	static List layerTexts() {
		List texts = new ArrayList();
		List figures = canvas().getContents().getChildren();
		for (int i = 0; i < figures.size(); i++) {
			if (figures.get(i) instanceof Label) texts.add(((Label) figures.get(i)).getText());
		}
		return texts;
	}

	static File dir() {
		return new File(System.getProperty("xucker.sound.output")).getParentFile();
	}

	/**
	 * Milliseconds of audio written to the output file so far, or 0 before the file exists.
	 */
	static long played() {
		File played = new File(System.getProperty("xucker.sound.output"));
		return played.exists() ? WaveUtils.countAudioMillisecond(played) : 0;
	}

	/**
	 * Waits up to 10 s for at least millis of played audio, then pumps events for another 700 ms
	 * and requires exactly millis, so playback that runs past its range fails the test.
	 */
	static void playUntil(long millis) {
		WorkbenchRunner.waitUntil(() -> played() >= millis, 10000);
		long end = System.currentTimeMillis() + 700;
		WorkbenchRunner.waitUntil(() -> System.currentTimeMillis() > end, 2000);
		assertEquals(millis, played());
	}

	public static void play() throws Exception {
		SubView view = view();
		// Subtitles are opened before the sound file; the two visible layers then show the first
		// two subtitles.
		view.open(SubtitleTestFiles.write(dir(), "first.srt", SubtitleTestFiles.FIRST_SRT));
		view.open(SubtitleTestFiles.wav(dir()));
		assertEquals("[Hello world, Second line]", layerTexts().toString());
		// '>' advances one subtitle, shifting the text of both layers.
		press(window(), ">");
		assertEquals("[Second line, Third\nmore]", layerTexts().toString());
		// a double click on the second layer makes its subtitle current
		Object second = canvas().getContents().getChildren().stream().filter(f -> f instanceof Label).toArray()[1];
		((org.eclipse.draw2d.MouseListener) second).mouseDoubleClicked(null);
		// The second layer is empty because the third subtitle is the last one.
		assertEquals("[Third\nmore, ]", layerTexts().toString());
		press(window(), "<");
		// extend 250 ms (the default): 1250-2250 of the 8-bit WAV
		new PlayAction().run(null);
		// Exactly 2250 - 1250 = 1000 ms must be written.
		playUntil(1000);
		// from the current subtitle on: 1250-2250, then 2250-2850 (not before the end of the last)
		new RepeatPlayAction().run(null);
		// 2600 = 1000 from the first play + 1000 for 1250-2250 + 600 for 2250-2850, because
		// played() counts everything written to the output file.
		playUntil(2600);
		assertEquals("[Third\nmore, ]", layerTexts().toString());
		// again and again, until the next choice stops it
		new SingleRepeatAction().run(null);
		// Waits until more than 1200 ms beyond the 2600 already counted has been written, then the
		// second call of the same action ends the repeat.
		WorkbenchRunner.waitUntil(() -> played() > 2600 + 1200, 10000);
		new SingleRepeatAction().run(null);
		long stopped = played();
		long end = System.currentTimeMillis() + 500;
		WorkbenchRunner.waitUntil(() -> System.currentTimeMillis() > end, 2000);
		// Nothing more may be written during half a second of event pumping after the stop.
		assertEquals(stopped, played());
		// an MP3 (another format: the stand-in starts its file anew)
		view.open(SubtitleTestFiles.mp3(dir()));
		new PlayAction().run(null);
		// Loosely bounds the played length, because the MP3's output is counted from an empty
		// file.
		WorkbenchRunner.waitUntil(() -> played() > 300 && played() < 1000, 10000);
	}

	public static void translate() throws Exception {
		// Synchronized, because the server's handler thread adds entries while the UI thread reads
		// them in waitUntil.
		List queries = Collections.synchronizedList(new ArrayList());
		// Port 0 lets the system choose a free port, and backlog 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Stores the raw path and query, so spaces appear as '+' and a newline as %0A, as the
			// client encoded them.
			queries.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			byte[] page = "<html><body>ok</body></html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
			// These replace the port-9 URLs from webOnThisMachine with this server's address.
			store.setValue(WebTranslatePage.TRANSLATE_TEXT, base + "/text?q=%text");
			store.setValue(WebTranslatePage.TRANSLATE_WORD, base + "/word?q=%text");
			assertTrue(page().findView(TranslateView.ID).getSite().getPage().isPartVisible(page().findView(TranslateView.ID)));
			assertNotNull(page().showView(WebDictionaryView.ID));
			view().open(SubtitleTestFiles.write(dir(), "first.srt", SubtitleTestFiles.FIRST_SRT));
			press(window(), ">");
			// the view on top fetches its page from the server
			WorkbenchRunner.waitUntil(() -> queries.contains("/word?q=Second+line"), 20000);
			assertNotNull(page().showView(TranslateView.ID));
			press(window(), ">");
			// %0A is the newline in the subtitle text "Third\nmore".
			WorkbenchRunner.waitUntil(() -> queries.contains("/text?q=Third%0Amore"), 20000);
			// the library view opens under its own id
			assertTrue(page().showView(LibralyView.ID) instanceof LibralyView);
		} finally {
			// Stops at once, also after a failed assertion, so the server does not outlive the
			// test method.
			server.stop(0);
		}
	}

	public static void preferences() throws Exception {
		IPreferenceStore store = SubplayerPlugin.getDefault().getPreferenceStore();
		assertEquals(250, store.getDefaultInt("subplay.extend"));
		assertTrue(new File(store.getDefaultString("subview.bgimage")).isFile());
		// With blocking turned off, open returns at once, so this thread can edit the dialog's
		// widgets while it is shown.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGES + "SubPlayPage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List texts = find(dialog.getShell(), Text.class, new ArrayList());
		for (int i = 0; i < texts.size(); i++) {
			Text text = (Text) texts.get(i);
			// The extend field is found by its default text "250", not by its label.
			if (text.getText().equals("250")) text.setText("0");
		}
		dialog.setSelectedNode(PAGES + "SubViewPage");
		// Selecting the node in the tree viewer shows the page, so its Scale exists before the
		// search below.
		dialog.getTreeViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(
				dialog.getPreferenceManager().find(PAGES + "SubViewPage")));
		Scale scale = (Scale) find(dialog.getShell(), Scale.class, new ArrayList()).get(0);
		// 200 is the stored default; setSelection alone sends no event, so the explicit Selection
		// event makes the page take 100.
		assertEquals(200, scale.getSelection());
		scale.setSelection(100);
		scale.notifyListeners(SWT.Selection, new Event());
		dialog.getTreeViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(
				dialog.getPreferenceManager().find(PAGES + "WebTranslatePage")));
		texts = find(dialog.getShell(), Text.class, new ArrayList());
		for (int i = 0; i < texts.size(); i++) {
			Text text = (Text) texts.get(i);
			// Only the word URL is changed; it is matched by the prefix that webOnThisMachine set.
			if (text.getText().startsWith("http://127.0.0.1:9/word")) text.setText("http://127.0.0.1:9/w?%text");
		}
		// Apply and Close stores the values of every page, which are checked against the store
		// right after.
		press(dialog.getShell(), "Apply and Close");
		assertEquals(0, store.getInt("subplay.extend"));
		assertEquals(100, store.getInt("subview.layer1_transparent"));
		assertEquals("http://127.0.0.1:9/w?%text", store.getString(WebTranslatePage.TRANSLATE_WORD));
		// a new SubView takes the stored layer bounds
		store.setValue("subplay.layer_x_2", 10);
		page().hideView(view());
		page().showView(SubView.ID);
		assertEquals(10, view().getLayerBounds(1).x);
		long end = System.currentTimeMillis() + 500;
		WorkbenchRunner.waitUntil(() -> System.currentTimeMillis() > end, 2000);

		SubView view = view();
		// Layer 0 starts at (4, 120) with size 700 x 240; index 1 exists and index 2 does not, so
		// the view has two layers.
		assertEquals(new Rectangle(4, 120, 700, 240), view.getLayerBounds(0));
		assertNotNull(view.getLayerBounds(1));
		assertNull(view.getLayerBounds(2));
		// drag layer 1 by 30, 20
		FigureCanvas canvas = canvas();
		// A press at (50, 150) inside layer 0, a move to (80, 170) with button 1 held, then a
		// release moves the layer by 30 and 20, from (4, 120) to (34, 140).
		mouse(canvas, SWT.MouseDown, 50, 150, 0);
		mouse(canvas, SWT.MouseMove, 80, 170, SWT.BUTTON1);
		mouse(canvas, SWT.MouseUp, 80, 170, SWT.BUTTON1);
		assertEquals(new Rectangle(34, 140, 700, 240), view.getLayerBounds(0));
		// closed as a user closes the window: the advisor stores the bounds
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().close();
	}

	/**
	 * Builds an event for button 1 at (x, y) with the given state mask and sends it straight to
	 * the listeners of control.
	 */
	static void mouse(Control control, int type, int x, int y, int state) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		event.stateMask = state;
		control.notifyListeners(type, event);
	}
}

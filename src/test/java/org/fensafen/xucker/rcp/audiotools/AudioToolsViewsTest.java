/*
 * Runs inside an Eclipse workbench through WorkbenchRunner and drives the Audio Tools window with
 * SWT events alone. convertView converts a generated WAV to mp3, back to 8-bit wav and to ogg,
 * then tries a text file, waiting on the "Audio Tools" console for each converter's message.
 * mediaInfoView drops a file on the MediaInfo tree, and pages fills the FFmpeg, TooLame and
 * MediaInfo preference pages and checks the stores. Widgets are found by type and position in the
 * widget tree, so changing a view's layout order breaks these lookups.
 */
package org.fensafen.xucker.rcp.audiotools;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.fensafen.xucker.rcp.audiotools.ffmpeg.FFMpegPage;
import org.fensafen.xucker.rcp.audiotools.toolame.TooLamePage;
import org.fensafen.xucker.rcp.audiotools.views.SimpleConvertView;
import org.fensafen.xucker.rcp.mediainfo.MediaInfoPreferencePage;
import org.fensafen.xucker.rcp.mediainfo.MediaInfoRcpPlugin;
import org.fensafen.xucker.rcp.mediainfo.views.MediaInfoView;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.fensafen.xucker.snack.SnackExecuterTest;
import org.junit.Test;

/** The audio tools window: converting, MediaInfo and the preference pages, on made-up files. */
public class AudioToolsViewsTest {

	@Test
	public void convertViewMediaInfoAndPages() throws Exception {
		// The runner is given the method name "inside", which must match the public static method
		// below.
		WorkbenchRunner.run(WorkbenchRunner.AUDIOTOOLS, AudioToolsViewsTest.class, "inside");
	}

	/**
	 * convertView sets the ffmpeg preferences that its conversions depend on, so it runs first.
	 */
	public static void inside() throws Exception {
		convertView();
		mediaInfoView();
		pages();
	}

	/**
	 * Depth first, parents before children and the control itself included, so list indexes follow
	 * creation order.
	 */
	static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, found);
		return found;
	}

	public static <T extends Control> List<T> find(Control control, Class<T> type) {
		return find(control, type, new ArrayList<T>());
	}

	/**
	 * A programmatic select sends no Selection event in SWT, so the listeners are notified by
	 * hand.
	 */
	static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Drops files on a control through its drop target's own listeners, as a drag from the desktop would. */
	public static void drop(Control control, String... paths) throws Exception {
		// The target is the DropTarget that SWT keeps under DND.DROP_TARGET_KEY in the control's
		// data.
		DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
		// SWT's DNDEvent class and the DropTargetEvent constructor that takes it are not public,
		// hence the reflection.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> newDndEvent = dndEvent.getDeclaredConstructor();
		newDndEvent.setAccessible(true);
		Event event = (Event) newDndEvent.newInstance();
		event.widget = target;
		// The paths go in as the event's data, as a file drop would carry them.
		event.data = paths;
		Constructor<DropTargetEvent> newDropEvent = DropTargetEvent.class.getDeclaredConstructor(dndEvent);
		newDropEvent.setAccessible(true);
		// Each listener gets a fresh DropTargetEvent built from the same underlying event.
		for (DropTargetListener listener : target.getDropListeners())
			listener.drop(newDropEvent.newInstance(event));
	}

	static String console() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().equals("Audio Tools"))
				return ((MessageConsole) console).getDocument().get();
		// An empty string before the console exists lets waitUntil keep polling.
		return "";
	}

	static void convertView() throws Exception {
		IPreferenceStore store = AudioToolsPlugin.getDefault().getPreferenceStore();
		// The preferences are set before the view is looked up, so 64 is used as the default mp3
		// bitrate when mp3 is chosen.
		store.setValue("ffmpeg_path", "/usr/bin/ffmpeg");
		store.setValue(FFMpegPage.MP3_DEFAULT_BITRATE, 64);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The view's composite is found as the parent of the "Convert" button.
		Composite view = (Composite) find(page.getWorkbenchWindow().getShell(), Button.class).stream()
				.filter(b -> b.getText().equals("Convert")).findFirst().get().getParent();
		assertNotNull(page.findView(SimpleConvertView.ID_VIEW));
		Text input = find(view, Text.class).get(0);
		List<Combo> combos = find(view, Combo.class);
		// Combos by creation order; index 3 is set to "8" further down.
		Combo format = combos.get(0), channels = combos.get(1), bitrate = combos.get(2), samplerate = combos.get(4);
		Button convert = find(view, Button.class).get(1);
		// The temporary file is deleted and remade as a folder to hold this test's files.
		File dir = File.createTempFile("convert", "");
		dir.delete();
		dir.mkdirs();
		File wav = SnackExecuterTest.writeWav(new File(dir, "tone.wav"), 22050, 1);

		input.setText(wav.getAbsolutePath());
		select(format, "mp3");
		// The 64 kbit/s preference is expected to appear as 64000, with 15 choices in the list.
		assertEquals("64000", bitrate.getText());
		assertEquals(15, bitrate.getItemCount());
		select(channels, "2");
		convert.notifyListeners(SWT.Selection, new Event());
		File mp3 = new File(dir, "tone.mp3");
		// The mp3 is expected to exist as soon as the click returns, while the console line may
		// come later and is waited for.
		assertTrue(mp3.length() > 0);
		WorkbenchRunner.waitUntil(() -> console().contains("Done: " + mp3), 5000);
		assertTrue(console().contains("-b:a 64000 -ac 2"));

		input.setText(mp3.getAbsolutePath());
		select(format, "wav");
		assertFalse(bitrate.isEnabled());
		// Renaming sends the next output to copy.wav instead of the tone.wav written at the start.
		mp3.renameTo(new File(dir, "copy.mp3"));
		input.setText(new File(dir, "copy.mp3").getAbsolutePath());
		select(channels, "1");
		select(combos.get(3), "8");
		select(samplerate, "8000");
		convert.notifyListeners(SWT.Selection, new Event());
		// The chosen one channel, 8 bits and 8000 Hz are expected to give unsigned 8-bit mono PCM.
		assertEquals("PCM_UNSIGNED 8000.0 Hz, 8 bit, mono, 1 bytes/frame",
				AudioSystem.getAudioFileFormat(new File(dir, "copy.wav")).getFormat().toString());
		WorkbenchRunner.waitUntil(() -> console().contains("Tritonus: "), 5000);

		input.setText(wav.getAbsolutePath());
		select(format, "ogg");
		select(samplerate, "16000");
		convert.notifyListeners(SWT.Selection, new Event());
		assertTrue(new File(dir, "tone.ogg").length() > 0);
		WorkbenchRunner.waitUntil(() -> console().contains("OggTools: "), 5000);

		// notes.txt is never written; with ogg still chosen, the view is expected to report that
		// no converter handles txt.
		input.setText(new File(dir, "notes.txt").getAbsolutePath());
		convert.notifyListeners(SWT.Selection, new Event());
		WorkbenchRunner.waitUntil(() -> console().contains("No converter from txt to ogg"), 5000);
	}

	static void mediaInfoView() throws Exception {
		MediaInfoView view = (MediaInfoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(MediaInfoView.ID_VIEW);
		// The view's composite is taken as the parent of the first tree in the window.
		Composite parent = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Tree.class).get(0).getParent();
		Tree tree = find(parent, Tree.class).get(0);
		File wav = SnackExecuterTest.writeWav(File.createTempFile("info", ".wav"), 16000, 1);
		// The folder is dropped first, yet the label is expected to show the file.
		drop(tree, wav.getParent(), wav.getAbsolutePath());
		assertEquals(wav.getAbsolutePath(), find(parent, Label.class).get(0).getText());
		assertEquals("General", tree.getItem(0).getText());
		assertEquals("Audio", tree.getItem(1).getText());
		assertTrue(tree.getItem(1).getItemCount() > 10);
		assertNotNull(view);
	}

	static Shell shell() {
		// Each page gets its own child shell, so the Text indexes below count only that page's
		// fields.
		return new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	static void pages() {
		Shell shell = shell();
		try {
			PreferencePage ffmpeg = new FFMpegPage();
			ffmpeg.createControl(shell);
			List<Text> texts = find(shell, Text.class);
			texts.get(0).setText("/usr/bin/ffmpeg");
			// The field at index 2 is left alone, so MP2 is expected to keep 160.
			texts.get(1).setText("192");
			texts.get(3).setText("448");
			assertTrue(ffmpeg.performOk());
			IPreferenceStore store = AudioToolsPlugin.getDefault().getPreferenceStore();
			assertEquals("/usr/bin/ffmpeg", store.getString("ffmpeg_path"));
			assertEquals(192, store.getInt(FFMpegPage.MP3_DEFAULT_BITRATE));
			assertEquals(160, store.getInt(FFMpegPage.MP2_DEFAULT_BITRATE));
			assertEquals(448, store.getInt(FFMpegPage.AC3_DEFAULT_BITRATE));
		} finally {
			shell.dispose();
		}
		shell = shell();
		try {
			PreferencePage toolame = new TooLamePage();
			toolame.createControl(shell);
			find(shell, Text.class).get(0).setText("/opt/toolame");
			toolame.performOk();
			assertEquals("/opt/toolame", AudioToolsPlugin.getDefault().getPreferenceStore().getString("toolame_path"));
		} finally {
			shell.dispose();
		}
		shell = shell();
		try {
			IPreferenceStore store = MediaInfoRcpPlugin.getDefault().getPreferenceStore();
			// The default path is checked before the page overwrites the stored value.
			assertTrue(store.getDefaultString(MediaInfoPreferencePage.MEDIAINFO_PATH).endsWith("MediaInfo_Cmd_Win32/MediaInfo.exe"));
			PreferencePage mediainfo = new MediaInfoPreferencePage();
			mediainfo.createControl(shell);
			find(shell, Text.class).get(0).setText("/usr/bin/mediainfo");
			mediainfo.performOk();
			assertEquals("/usr/bin/mediainfo", store.getString(MediaInfoPreferencePage.MEDIAINFO_PATH));
		} finally {
			shell.dispose();
		}
	}
}

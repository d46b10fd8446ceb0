/*
 * Exercises the English jobs of the speech program: play, play-selection and stop on the text
 * view, the language modes, the voice sliders and their saved values, WAV and OGG export with an
 * overwrite prompt, split export through a wizard, and clipboard monitoring. Each @Test only names
 * a static *Inside method for WorkbenchRunner.run, with xucker.sound.output set to a fresh
 * temporary path. Several checks compare the played file's length before and after an action, so
 * they depend on earlier steps in the same method.
 */
package org.fensafen.xucker.rcp.speech;

import static org.fensafen.xucker.rcp.speech.Inside.*;
import static org.fensafen.xucker.rcp.test.WorkbenchRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.rcp.speech.actions.LanguageAction;
import org.fensafen.xucker.rcp.speech.actions.MonitorClipboardAction;
import org.fensafen.xucker.rcp.speech.actions.PlayerAction;
import org.fensafen.xucker.rcp.speech.views.MonitorClipboardView;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;
import org.fensafen.xucker.rcp.speech.views.VoiceSettingView;
import org.fensafen.xucker.rcp.speech.wizards.MultiOutput;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.fensafen.xucker.rcp.ui.FileDirChoicer;
import org.fensafen.xucker.speech.VoiceControler;
import org.fensafen.xucker.speech.multi.LineSplitter;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeech;
import org.fensafen.xucker.speech.multi.USJPSplitter;
import org.junit.Test;

/** The English jobs of the speech program, inside its workbench. */
public class SpeechProgramTest {
	static void run(String method) throws Exception {
		File played = File.createTempFile("played", ".wav");
		played.delete();
		WorkbenchRunner.run(WorkbenchRunner.SPEECH, SpeechProgramTest.class, method,
				"-Dxucker.sound.output=" + played);
	}

	static File played() {
		return new File(System.getProperty("xucker.sound.output"));
	}

	static MultiTypeTextSpeech speech() {
		return SpeechPlugin.getDefault().getSpeech();
	}

	static PlayTextView textView() {
		return (PlayTextView) view(PlayTextView.VIEW_ID);
	}

	@Test
	public void playAndStop() throws Exception {
		run("playAndStopInside");
	}

	public static void playAndStopInside() throws Exception {
		PlayTextView text = textView();
		final IAction play = action(text, PlayerAction.ID_PLAY);
		final IAction stop = action(text, PlayerAction.ID_STOP);
		final IAction selection = action(text, PlayerAction.ID_PLAY_SELECT);
		assertTrue(play.isEnabled());
		assertFalse(stop.isEnabled());
		text.setText("Hello. This is the speech program.");
		play.run();
		// Right after play starts, stop must be the only one of the three actions that is enabled.
		// The two waits bound one whole play: 10 s to start and 30 s to finish.
		waitUntil(() -> stop.isEnabled() && !play.isEnabled() && !selection.isEnabled(), 10000);
		waitUntil(() -> play.isEnabled() && !stop.isEnabled(), 30000);
		// kevin16 speaks 16 kHz: two sentences are well over one second
		assertTrue(hasFrames(played(), 16000));

		// textArea is private, so the selection of the first five characters, "Hello", is set
		// through reflection.
		Field area = PlayTextView.class.getDeclaredField("textArea");
		area.setAccessible(true);
		((Text) area.get(text)).setSelection(0, 5);
		long before = played().length();
		selection.run();
		waitUntil(() -> stop.isEnabled(), 10000);
		waitUntil(() -> play.isEnabled(), 30000);
		long hello = played().length() - before;
		// before holds the bytes of the full two-sentence play, so the selection's share must be
		// more than zero but smaller than that.
		assertTrue(hello > 0 && hello < before);

		text.setText("This is a long text that is stopped before it ends. It goes on and on, sentence after sentence.");
		play.run();
		waitUntil(() -> stop.isEnabled(), 10000);
		stop.run();
		// Stopping must bring play back within 10 s, far sooner than the long text would take to
		// speak.
		waitUntil(() -> play.isEnabled() && !stop.isEnabled(), 10000);
		assertFalse(speech().isPlaying());
	}

	@Test
	public void languageSwitchesPlayersAndSplitter() throws Exception {
		run("languageInside");
	}

	public static void languageInside() {
		PlayTextView text = textView();
		SpeechPlugin plugin = SpeechPlugin.getDefault();
		assertTrue(action(text, LanguageAction.ID_JP_US).isChecked());
		check(action(text, LanguageAction.ID_US), true);
		assertTrue(plugin.getUsPlayer().isEnabled());
		assertFalse(plugin.getJpPlayer().isEnabled());
		assertTrue(speech().getSpliter() instanceof LineSplitter);
		// In US mode the LineSplitter gives all of "abc あ" one piece typed us. In JP mode the
		// first piece is typed jp. JP_US switches to USJPSplitter and turns both players on.
		assertEquals("us", speech().getSpliter().split("abc あ")[0].getType());
		assertEquals(SpeechPlugin.US, plugin.getLanguageMode());
		check(action(text, LanguageAction.ID_JP), true);
		assertFalse(plugin.getUsPlayer().isEnabled());
		assertTrue(plugin.getJpPlayer().isEnabled());
		assertEquals("jp", speech().getSpliter().split("abc あ")[0].getType());
		assertEquals(SpeechPlugin.JP, plugin.getLanguageMode());
		check(action(text, LanguageAction.ID_JP_US), true);
		assertTrue(plugin.getUsPlayer().isEnabled() && plugin.getJpPlayer().isEnabled());
		assertTrue(speech().getSpliter() instanceof USJPSplitter);
		assertEquals(SpeechPlugin.US_JP, plugin.getLanguageMode());
	}

	@Test
	public void voiceSettingsApplySaveAndReset() throws Exception {
		run("voiceSettingsInside");
	}

	/**
	 * The search starts two parents above the voice list, so only this view's scales are seen. The
	 * scales are told apart by their maximum: 600 for pitch, 40 for duration stretch and 200 for
	 * pitch range.
	 */
	static Scale scale(VoiceSettingView view, int maximum) {
		for (Scale s : find(view.getVoiceList().getParent().getParent(), Scale.class)) {
			if (s.getMaximum() == maximum) {
				return s;
			}
		}
		throw new AssertionError("no scale up to " + maximum);
	}

	/**
	 * setSelection alone notifies no listener, so a Selection event is sent to make the view apply
	 * the value.
	 */
	static void slide(Scale scale, int value) {
		scale.setSelection(value);
		scale.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	public static void voiceSettingsInside() throws Exception {
		VoiceSettingView view = (VoiceSettingView) view(VoiceSettingView.VIEW_ID);
		assertEquals("kevin16", view.getVoiceList().getText());
		slide(scale(view, 600), 250);
		slide(scale(view, 40), 20);
		slide(scale(view, 200), 30);
		assertEquals(250f, VoiceControler.getInstance().getVoice().getPitch(), 0f);
		// Duration stretch is the slider value divided by ten, so 20 gives 2.0. Pitch and pitch
		// range take the slider value as it is.
		assertEquals(2.0f, VoiceControler.getInstance().getVoice().getDurationStretch(), 0f);
		assertEquals(30f, VoiceControler.getInstance().getVoice().getPitchRange(), 0f);

		// Hiding the view saves kevin16.pitch. Showing the view again must restore the slider to
		// 250 from that saved value.
		page().hideView(view);
		assertEquals(250f, SpeechPlugin.getDefault().getPluginPreferences().getFloat("kevin16.pitch"), 0f);
		view = (VoiceSettingView) page().showView(VoiceSettingView.VIEW_ID);
		assertEquals(250, scale(view, 600).getSelection());

		action(view, "org.fensafen.xucker.rcp.speech.actions.DefaultValueAction").run();
		float pitch = VoiceControler.getInstance().getDefaultPitch();
		assertEquals(pitch, VoiceControler.getInstance().getVoice().getPitch(), 0f);
		// The slider holds the integer part of the float default, so 100.5 would show as 100.
		assertEquals((int) pitch, scale(view, 600).getSelection());
		page().hideView(view);
		assertEquals(pitch, SpeechPlugin.getDefault().getPluginPreferences().getFloat("kevin16.pitch"), 0f);
	}

	@Test
	public void exportWritesWaveAndOggAskingBeforeOverwrite() throws Exception {
		run("exportInside");
	}

	public static void exportInside() throws Exception {
		textView().setText("Hello world.");
		File dir = Files.createTempDirectory("export").toFile();
		final File wav = new File(dir, "hello.wav");
		answerFileDialog(wav.getPath());
		select(button(window(), "Save to file"), true);
		// Saving runs in the background, so the wait requires both a WAV with frames and an idle
		// speech engine.
		waitUntil(() -> hasFrames(wav, 8000) && !speech().isPlaying(), 30000);

		// an existing file is asked for; "No" leaves it as it is
		long length = wav.length();
		textView().setText("A longer text that would replace the file.");
		answerFileDialog(wav.getPath());
		answerShell("ファイルの上書きの確認", "いいえ");
		select(button(window(), "Save to file"), true);
		// Answering No must end the job before any speech starts, leaving the saved length
		// unchanged.
		assertFalse(speech().isPlaying());
		assertEquals(length, wav.length());

		final File ogg = new File(dir, "hello.ogg");
		answerFileDialog(ogg.getPath());
		select(button(window(), "Save to file"), true);
		waitUntil(() -> ogg.length() > 1000 && !speech().isPlaying(), 30000);
		Thread.sleep(500);
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(ogg);
		in.read(head);
		in.close();
		// Every Ogg stream begins with the capture pattern OggS, so these four bytes tell the
		// format apart from WAV whatever the file is named.
		assertEquals("OggS", new String(head, "US-ASCII"));
	}

	@Test
	public void splitExportWritesOneFilePerPiece() throws Exception {
		run("splitExportInside");
	}

	public static void splitExportInside() throws Exception {
		StringBuffer longLine = new StringBuffer();
		// "long line " has ten characters, so the loop stops after 20 copies, at 200 characters.
		// The third file name is expected to keep only the first 128 of them.
		while (longLine.length() < 200) {
			longLine.append("long line ");
		}
		textView().setText("First line\nSecond line\n" + longLine);
		final File dir = Files.createTempDirectory("split").toFile();
		// This is queued before the button press so that, 500 ms later, it fills in the wizard
		// from the event loop while the wizard is showing. MultiOutput.current must be set by
		// then.
		Display.getCurrent().timerExec(500, () -> {
			Shell wizard = MultiOutput.current.getShell();
			select(button(wizard, SpeechPlugin.getResourceString("aspossibleastext")), true);
			select(button(wizard, SpeechPlugin.getResourceString("order")), false);
			find(wizard, FileDirChoicer.class).get(0).setFile(dir);
			select(button(wizard, "&Finish"), true);
		});
		select(button(window(), "Save split files"), true);
		// The count of three names can be reached while files are still being written, so each
		// file's frames are awaited separately afterwards.
		waitUntil(() -> dir.list().length == 3 && !speech().isPlaying(), 60000);
		String[] names = { "First line.wav", "Second line.wav", longLine.substring(0, 128) + ".wav" };
		for (String name : names) {
			final File file = new File(dir, name);
			waitUntil(() -> hasFrames(file, 4000), 10000);
		}
	}

	@Test
	public void clipboardTextIsSpoken() throws Exception {
		run("clipboardInside");
	}

	static void copy(String text) {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	public static void clipboardInside() throws Exception {
		MonitorClipboardView view = (MonitorClipboardView) view(MonitorClipboardView.ID_VIEW);
		// The monitor action is taken as the first item of the view's toolbar, not looked up by
		// id.
		IAction monitor = ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager()
				.getItems()[0]).getAction();
		check(monitor, true);
		copy("Hello from the clipboard.");
		waitUntil(() -> hasFrames(played(), 8000) && !speech().isPlaying(), 30000);
		check(monitor, false);

		IAction action = action(textView(), MonitorClipboardAction.ID_Action);
		check(action, true);
		// The played file keeps growing across both parts, so this baseline isolates what the
		// second copied text adds.
		final long before = played().length();
		copy("Another text.");
		waitUntil(() -> played().length() > before && !speech().isPlaying(), 30000);
		check(action, false);
	}
}

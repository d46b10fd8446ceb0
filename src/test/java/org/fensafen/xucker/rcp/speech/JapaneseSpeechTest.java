/*
 * Checks the Japanese side inside the speech workbench. It covers voice settings that become Gtalk
 * tags and saved preferences, Japanese and mixed text sent through the plugin's players, and the
 * tag, play, stop and write actions of the sytazo Gtalk perspective. Each @Test passes a static
 * *Inside method name to WorkbenchRunner.run, with xucker.sound.output set to a fresh temporary
 * path. played() reads that same property back, so both sides rely on the same name.
 */
package org.fensafen.xucker.rcp.speech;

import static org.fensafen.xucker.rcp.speech.Inside.*;
import static org.fensafen.xucker.rcp.test.WorkbenchRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioSystem;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.actions.LanguageAction;
import org.fensafen.xucker.rcp.speech.actions.PlayerAction;
import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;
import org.fensafen.xucker.rcp.speech.views.JapaneseVoiceSettingView;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.fensafen.xucker.speech.multi.GtalkWelnovioJPPlayer;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeech;
import org.junit.Test;

import sytazo.views.GtalkSpeakerSettingView;
import sytazo.views.GtalkView;

/** The Japanese side of the speech program (Gtalk, welnovio, Sen) and the sytazo perspective. */
public class JapaneseSpeechTest {
	/**
	 * The temporary file is deleted at once, so only its unused name is passed on.
	 */
	static void run(String method) throws Exception {
		File played = File.createTempFile("played", ".wav");
		played.delete();
		WorkbenchRunner.run(WorkbenchRunner.SPEECH, JapaneseSpeechTest.class, method,
				"-Dxucker.sound.output=" + played);
	}

	static File played() {
		return new File(System.getProperty("xucker.sound.output"));
	}

	/**
	 * Searches every control in the window and returns the first visible Scale with the given
	 * maximum; hidden scales with the same maximum are skipped.
	 */
	static Scale scale(int maximum) {
		for (Scale s : find(window(), Scale.class)) {
			if (s.getMaximum() == maximum && s.isVisible()) {
				return s;
			}
		}
		throw new AssertionError("no scale up to " + maximum);
	}

	@Test
	public void japaneseTextPlaysAndExportsThroughGtalkAndWelnovio() throws Exception {
		run("japaneseInside");
	}

	public static void japaneseInside() throws Exception {
		SpeechPlugin plugin = SpeechPlugin.getDefault();
		final MultiTypeTextSpeech speech = plugin.getSpeech();
		GtalkWelnovioJPPlayer jp = (GtalkWelnovioJPPlayer) plugin.getJpPlayer();
		JapaneseVoiceSettingView settings = (JapaneseVoiceSettingView) view(JapaneseVoiceSettingView.VIEW_ID);
		assertSame(jp, settings.getGtalkWelnovioJPPlayer());
		assertNotNull(jp.getWelnovioJPPlayer());

		// speaker, and pitch / rate sent as Gtalk tags, saved per voice
		select(button(window(), "female01"), true);
		assertEquals("female01", jp.getGtalkPlayer().getGtalk().getSpeaker());
		scale(100).setSelection(15);
		// SWT's setSelection fires no listener, so the Selection event is sent by hand. A
		// selection of 15 then comes out as LEVEL 1.5.
		scale(100).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals("<PITCH LEVEL=\"1.5\">", settings.getGtalkHeaderTag());
		assertEquals("</PITCH>", settings.getGtalkFooterTag());
		// Switching to male02 saves female01's pitch under female01.pitch. The header tag becomes
		// empty for the new speaker.
		select(button(window(), "male02"), true);
		assertEquals(1.5f, plugin.getPluginPreferences().getFloat("female01.pitch"), 0f);
		assertEquals("", settings.getGtalkHeaderTag());

		// Japanese text played by Gtalk
		PlayTextView text = (PlayTextView) view(PlayTextView.VIEW_ID);
		check(action(text, LanguageAction.ID_JP), true);
		text.setText("今日は良い天気です。");
		final IAction play = action(text, PlayerAction.ID_PLAY);
		play.run();
		// The first wait, for play to become disabled, shows that playing began. The second, for
		// it to come back, marks the end. Waiting only for enabled could pass before playing had
		// started.
		waitUntil(() -> !play.isEnabled(), 10000);
		waitUntil(() -> play.isEnabled(), 60000);
		assertTrue(hasFrames(played(), 11025));

		// mixed text exported: English by kevin16, Japanese by Gtalk
		check(action(text, LanguageAction.ID_JP_US), true);
		File dir = Files.createTempDirectory("jp").toFile();
		File mixed = new File(dir, "mixed.wav");
		File english = new File(dir, "english.wav");
		// Each Write runs on this thread. The English-only file is the baseline, and the mixed
		// file must be more than 5000 frames longer, which holds only if the Japanese part was
		// spoken as well.
		new MultiTypeTextSpeech.Write(speech, mixed, "Good morning. おはようございます。").run();
		new MultiTypeTextSpeech.Write(speech, english, "Good morning. ").run();
		assertTrue(AudioSystem.getAudioFileFormat(mixed).getFrameLength()
				> AudioSystem.getAudioFileFormat(english).getFrameLength() + 5000);

		// welnovio_jp3 speaks the Sen pronunciation through welnovio
		select(button(window(), "welnovio_jp3"), true);
		assertTrue(jp.isMbrokaJP());
		File welnovio = new File(dir, "welnovio.wav");
		// The expected length is 6 × 85 × 11025 / 1000 = 5622 frames in integer arithmetic, with
		// 30 frames allowed either way.
		new MultiTypeTextSpeech.Write(speech, welnovio, "今日は").run();
		// キョーワ: k j o o w a, six units of 85 ms at 11025 Hz
		assertEquals(6 * 85 * 11025 / 1000, AudioSystem.getAudioFileFormat(welnovio).getFrameLength(), 30);
	}

	@Test
	public void gtalkPerspectivePlaysTagsAndWrites() throws Exception {
		run("gtalkInside");
	}

	public static void gtalkInside() throws Exception {
		page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
				.findPerspectiveWithId("sytazo.GtalkPerspective"));
		GtalkView view = (GtalkView) view(GtalkView.ID_VIEW);
		final Gtalk gtalk = ((GtalkSpeakerSettingView) view(GtalkSpeakerSettingView.ID_VIEW)).getGtalk();
		select(button(window(), "female01"), true);
		assertEquals("female01", gtalk.getSpeaker());

		view.getInputArea().setText("こんにちは");
		// Characters 2 to 5 are にちは, so only those get wrapped. The empty selection at 2 then puts
		// the silence tag between こん and the wrapped part.
		view.getInputArea().setSelection(2, 5);
		action(view, "sytazo.actions.volume").run();
		assertEquals("こん<VOLUME LEVEL=\"2\">にちは</VOLUME>", view.getInputArea().getText());
		view.getInputArea().setSelection(2, 2);
		action(view, "sytazo.actions.silence").run();
		assertTrue(view.getInputArea().getText().startsWith("こん<SILENCE MSEC=\"1000\"/>"));

		action(view, "sytazo.actions.play").run();
		waitUntil(() -> gtalk.isPlaying(), 10000);
		waitUntil(() -> !gtalk.isPlaying(), 60000);
		assertTrue(hasFrames(played(), 11025));

		view.getInputArea().setText("これは止める長い文です。まだまだ続きます。");
		action(view, "sytazo.actions.play").run();
		// Stop is pressed only after Gtalk has a process, and the next assert requires stop to
		// clear it at once. Playing may end later, hence the wait that follows.
		waitUntil(() -> gtalk.getProcess() != null, 10000);
		action(view, "sytazo.actions.stop").run();
		assertEquals(null, gtalk.getProcess());
		waitUntil(() -> !gtalk.isPlaying(), 10000);

		File wav = new File(Files.createTempDirectory("gtalk").toFile(), "gtalk.wav");
		answerFileDialog(wav.getPath());
		action(view, "sytazo.actions.write").run();
		// The file is read right after run(), so writing must be finished by the time the action
		// returns.
		assertEquals(16000f, AudioSystem.getAudioFileFormat(wav).getFormat().getSampleRate(), 0f);
		assertTrue(hasFrames(wav, 16000));
		assertFalse(gtalk.isPlaying());
	}
}

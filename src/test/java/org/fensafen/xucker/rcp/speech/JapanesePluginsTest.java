/*
 * Drives three Japanese text views and checks what they produce. Each @Test hands
 * WorkbenchRunner.run the IDE host, this class and the name of a public static *Inside method, and
 * that method holds the checks. The Sen checks put one sentence into a view's input area, run an
 * action by id and read the result area. The speech check points xucker.sound.output at a
 * temporary path and watches that file grow.
 */
package org.fensafen.xucker.rcp.speech;

import static org.fensafen.xucker.rcp.speech.Inside.*;
import static org.fensafen.xucker.rcp.test.WorkbenchRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.ui.IViewPart;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.rcp.jpspeech.actions.JPSpeechAction;
import org.fensafen.xucker.rcp.jpspeech.views.JPSpeechView;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.junit.Test;

/** AllaNia, jp.quadevex.akjrcp.sen and jpspeech views in the IDE host (Window > Show View). */
public class JapanesePluginsTest {
	static final String INPUT = "今日は東京へ行く";

	/**
	 * Rewrites the input with INPUT before every action, so no result depends on the previous
	 * action's output. The result area is read right after run(), so each action must fill it
	 * before it returns.
	 */
	static String run(IViewPart view, Text input, Text result, String action) {
		input.setText(INPUT);
		action(view, action).run();
		return result.getText();
	}

	@Test
	public void senViewsReadSplitAndPronounce() throws Exception {
		WorkbenchRunner.run(WorkbenchRunner.IDE, JapanesePluginsTest.class, "senInside");
	}

	public static void senInside() throws Exception {
		AllaNia.views.SenView allania = (AllaNia.views.SenView) page().showView(AllaNia.views.SenView.ID_VIEW);
		Text in = allania.getInputArea(), out = allania.getResultArea();
		assertEquals("キョウハトウキョウヘイク", run(allania, in, out, "sen.actions.kana"));
		assertEquals("キョーワトーキョーエイク", run(allania, in, out, "sen.actions.hatuon"));
		assertEquals("今日 は 東京 へ 行く", run(allania, in, out, "sen.actions.wakati"));

		// The second Sen view adds hiragana actions. kana and gana give the same reading in
		// katakana and in hiragana, and the hatuon variants spell it as spoken, for example キョーワ
		// for キョウハ.
		jp.quadevex.akjrcp.sen.views.SenView sen = (jp.quadevex.akjrcp.sen.views.SenView) page()
				.showView(jp.quadevex.akjrcp.sen.views.SenView.ID_VIEW);
		in = sen.getInputArea();
		out = sen.getResultArea();
		assertEquals("キョウハトウキョウヘイク", run(sen, in, out, "sen.actions.kana"));
		assertEquals("キョーワトーキョーエイク", run(sen, in, out, "sen.actions.hatuon"));
		assertEquals("きょうはとうきょうへいく", run(sen, in, out, "sen.actions.gana"));
		assertEquals("きょーわとーきょーえいく", run(sen, in, out, "sen.actions.gana_hatuon"));
		assertEquals("今日 は 東京 へ 行く", run(sen, in, out, "sen.actions.wakati"));
	}

	@Test
	public void jpspeechViewPlaysAndStops() throws Exception {
		File played = File.createTempFile("played", ".wav");
		// Only the file's unused name is kept; the file itself is deleted.
		played.delete();
		WorkbenchRunner.run(WorkbenchRunner.IDE, JapanesePluginsTest.class, "jpspeechInside",
				"-Dxucker.sound.output=" + played);
	}

	public static void jpspeechInside() throws Exception {
		final File played = new File(System.getProperty("xucker.sound.output"));
		final JPSpeechView view = (JPSpeechView) page().showView(JPSpeechView.ID_VIEW);
		view.getInputArea().setText("こんにちは");
		action(view, JPSpeechAction.SPEEK).run();
		// こ ん に ち は: nine units of 85 ms, played at 16 kHz
		waitUntil(() -> hasFrames(played, 9 * 85 * 16), 20000);
		// a new play is taken once the player thread has let go of the last one
		final java.lang.reflect.Field playing = JPSpeechView.class.getDeclaredField("playing");
		// The field is private, so setAccessible must come before the poll below reads it. An
		// IllegalAccessException there becomes a test failure.
		playing.setAccessible(true);
		waitUntil(() -> {
			try {
				return !playing.getBoolean(view);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 10000);

		view.getInputArea().setText("おはようございます。きょうもいいてんきですね。");
		// played.length() counts bytes, so this baseline limits the later checks to what the
		// second play adds. The final bound, 16000 × 2, is 32000 bytes.
		final long before = played.length();
		action(view, JPSpeechAction.SPEEK).run();
		waitUntil(() -> played.length() > before, 20000);
		action(view, JPSpeechAction.STOP).run();
		Thread.sleep(1000);
		// stopped early: far less than the whole text went to the device
		assertTrue(played.length() - before < 16000 * 2);
	}
}

/*
 * Checks the reading, pronunciation and space-separated splitting that a tagger from the stubs
 * folder gives. NAME_ASCENDING runs "loadWithoutConfiguration…" before "readingPronunciation…",
 * because "l" sorts before "r".
 */
package jp.quadevex.akjrcp.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SenTools keeps the first tagger it loads, so the failing load runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StringTaggerControlerTest {
	@Test
	public void readingPronunciationAndWakati() throws Exception {
		// The folder path is relative to the working directory the tests run in.
		StringTaggerControler c = new StringTaggerControler(
				SenTools.loadStringTagger(new File("stubs/jp.quadevex.akjrcp.lib.sen")));
		assertEquals("キョウハトウキョウヘイク", c.getReading("今日は東京へ行く"));
		assertEquals("キョーワトーキョーエイク", c.getPronunciation("今日は東京へ行く"));
		assertEquals("今日 は 東京 へ 行く", c.getWakati("今日は東京へ行く"));
		// Empty input yields an empty string, not null.
		assertEquals("", c.getWakati(""));
	}

	@Test
	public void loadWithoutConfigurationGivesNull() {
		assertNull(SenTools.loadStringTagger(new File("no-such-plugin")));
	}
}

/*
 * Checks that the subtitle reader turns SRT text written to a temporary file into timed entries in
 * milliseconds, keeping multi-line text, non-ASCII text and a final cue with no text, and that the
 * MP3 check on file names ignores case.
 */
package org.fensafen.xucker.rcp.subplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.fensafen.xucker.subtitle.TimeBaseFileObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeBaseFileObjectReadUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsSrtWithCrLfAndByteOrderMark() throws Exception {
		TimeBaseFileObject first = TimeBaseFileObjectReadUtils.read(SubtitleTestFiles.write(tmp.getRoot(), "a.srt", SubtitleTestFiles.FIRST_SRT));
		assertEquals(3, first.size());
		assertEquals(2200, first.get(2).getStartTime());
		assertEquals(2600, first.get(2).getEndTime());
		assertEquals("Third\nmore", first.get(2).getText());
		TimeBaseFileObject second = TimeBaseFileObjectReadUtils.read(SubtitleTestFiles.write(tmp.getRoot(), "b.srt",
				SubtitleTestFiles.SECOND_SRT + "\n\n3\n01:02:03,004 --> 01:02:04,000\n\n"));
		assertEquals("こんにちは", second.get(0).getText());
		// 01:02:03,004 is 3600000 + 2 * 60000 + 3 * 1000 + 4 = 3723004 milliseconds.
		assertEquals(3723004, second.get(2).getStartTime());
		assertEquals("", second.get(2).getText());
		assertTrue(TimeBaseFileObjectReadUtils.isMP3File("A.MP3"));
		assertFalse(TimeBaseFileObjectReadUtils.isMP3File("a.wav"));
	}
}

/*
 * Checks that NothingSplitter returns the whole text, line breaks and Japanese included, as a
 * single part of type us.
 */
package org.fensafen.xucker.speech.multi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NothingSplitterTest {
	@Test
	public void keepsTheWholeTextAsOneEnglishPart() {
		MultiTypeText[] parts = new NothingSplitter().split("Hello.\nこんにちは");
		assertEquals(1, parts.length);
		assertEquals("Hello.\nこんにちは", parts[0].getText());
		assertEquals("us", parts[0].getType());
	}
}

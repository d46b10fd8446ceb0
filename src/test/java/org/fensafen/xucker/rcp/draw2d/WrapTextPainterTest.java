/*
 * Checks how WrapTextPainter splits text into words, wraps the words into rows and finds the word
 * under a point, drawing on an offscreen image with the system font.
 */
package org.fensafen.xucker.rcp.draw2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class WrapTextPainterTest {
	@Test
	public void wrapsWordsAndFindsTheClickedOne() {
		Display display = Display.getDefault();
		Image image = new Image(display, 400, 200);
		GC gc = new GC(image);
		try {
			Font font = display.getSystemFont();
			gc.setFont(font);
			int twoWords = gc.stringExtent("one two").x;
			// The width is "one two" plus one pixel, so those two words fit on the first row and
			// "three" has to wrap.
			WrapTextPainter painter = new WrapTextPainter(twoWords + 1, font);
			painter.setText("one two three\nfour");
			painter.paint(gc, 0, 0);

			// Each space and the newline is a word of its own, so the seven tokens take indices 0
			// to 6.
			assertArrayEquals(new String[] { "one", " ", "two", " ", "three", "\n", "four" },
					new String[] { painter.getWord(0), painter.getWord(1), painter.getWord(2), painter.getWord(3),
							painter.getWord(4), painter.getWord(5), painter.getWord(6) });
			// "three" wraps to the second row, "four" starts the third
			assertArrayEquals(new int[] { 3, 5 }, painter.splitLine(gc));
			int row = gc.getFontMetrics().getHeight();
			// Points use the middle of a row; just past "one " on the first row lands on word 2,
			// "two".
			assertEquals(2, painter.getClickIndex(gc.stringExtent("one ").x + 1, row / 2));
			// The second row starts with the space at index 3, so just past that space lands on
			// word 4, "three".
			assertEquals(4, painter.getClickIndex(gc.stringExtent(" ").x + 1, row + row / 2));
			assertEquals(6, painter.getClickIndex(1, 2 * row + row / 2));
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}

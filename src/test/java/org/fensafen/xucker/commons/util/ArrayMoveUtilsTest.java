/*
 * Moves elements of a four-item list to the top, bottom, one place up and one place down, checking
 * the order after each step.
 */
package org.fensafen.xucker.commons.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArrayMoveUtilsTest {
	@Test
	public void movesAnElementWithinTheList() {
		List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
		ArrayMoveUtils.moveTop(list, "c");
		assertEquals(Arrays.asList("c", "a", "b", "d"), list);
		ArrayMoveUtils.moveBottom(list, "a");
		assertEquals(Arrays.asList("c", "b", "d", "a"), list);
		ArrayMoveUtils.moveUp(list, "d");
		assertEquals(Arrays.asList("c", "d", "b", "a"), list);
		ArrayMoveUtils.moveDown(list, "c");
		assertEquals(Arrays.asList("d", "c", "b", "a"), list);
		// "d" is already first and "a" already last, so both moves are expected to leave the list
		// as it is.
		ArrayMoveUtils.moveUp(list, "d");
		ArrayMoveUtils.moveDown(list, "a");
		assertEquals(Arrays.asList("d", "c", "b", "a"), list);
	}
}

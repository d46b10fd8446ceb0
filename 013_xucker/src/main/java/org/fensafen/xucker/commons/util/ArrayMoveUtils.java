/*
 * Reorders a list in place by moving one element to the front, to the end, or one slot toward
 * either side; each move removes the element's first occurrence and reinserts it.
 */
package org.fensafen.xucker.commons.util;

import java.util.List;

public class ArrayMoveUtils {

	@SuppressWarnings("unchecked")
	public static void moveTop(List array, Object o){
		array.remove(o);
		array.add(0, o);
	}
	@SuppressWarnings("unchecked")
	public static void moveBottom(List array, Object o){
		array.remove(o);
		// If o is absent, the remove changes nothing and o is still appended.
		array.add(array.size(), o); 
	}
	@SuppressWarnings("unchecked")
	public static void moveUp(List array, Object o){
		// Example: [a, b, c] with c gives idx 2, removal leaves [a, b], and inserting at 1 yields
		// [a, c, b]; absent or already-first elements stay where they are.
		int idx = array.indexOf(o);
		if(idx == -1 || idx == 0) return;
		array.remove(o);
		array.add(idx - 1, o); 
	}
	@SuppressWarnings("unchecked")
	public static void moveDown(List array, Object o){
		int idx = array.indexOf(o);
		if(idx == -1 || idx == array.size() - 1) return;
		array.remove(o);
		array.add(idx + 1, o); 
	}
}

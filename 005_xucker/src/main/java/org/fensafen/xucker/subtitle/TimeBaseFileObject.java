/*
 * Wraps an untyped list of subtitles, and get casts each element back to StandardSubObject.
 */
package org.fensafen.xucker.subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtitle file: its StandardSubObjects in time order.
 */
public class TimeBaseFileObject {
	private List subs = new ArrayList();

	public List getSubs() {
		return subs;
	}
	/**
	 * Appends without sorting, so the list is in time order only if callers add subtitles in that
	 * order.
	 */
	public void add(StandardSubObject sub) {
		subs.add(sub);
	}
	public StandardSubObject get(int index) {
		return (StandardSubObject) subs.get(index);
	}
	public int size() {
		return subs.size();
	}
}

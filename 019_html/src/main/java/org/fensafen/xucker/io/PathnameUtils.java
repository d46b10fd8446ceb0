package org.fensafen.xucker.io;

/**
 * Helpers for the path names written in links.
 */
public class PathnameUtils {
	/**
	 * The path without its query and anchor: "a.html?x=1#top" gives "a.html", "#top" gives "".
	 */
	public static String getNonQueryAnchorPath(String path) {
		int end = path.length();
		int query = path.indexOf('?');
		int anchor = path.indexOf('#');
		if (query != -1) {
			end = query;
		}
		if (anchor != -1 && anchor < end) {
			end = anchor;
		}
		return path.substring(0, end);
	}
}

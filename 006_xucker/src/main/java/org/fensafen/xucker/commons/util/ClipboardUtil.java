package org.fensafen.xucker.commons.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

public class ClipboardUtil {
	/**
	 * Returns the text now on the clipboard, or null when it holds no text. Must run on the
	 * display's thread.
	 */
	public static String getCurrentText(Display display) {
		Clipboard clipboard = new Clipboard(display);
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}
}

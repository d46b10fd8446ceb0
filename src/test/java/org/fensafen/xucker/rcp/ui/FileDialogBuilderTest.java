/*
 * Checks the filters that FileDialogBuilder builds from named extension groups: the group named at
 * creation comes first, then a grouped entry that joins its members' extensions before each
 * member, then an entry with every extension. The dialog is created on a shell but never opened.
 */
package org.fensafen.xucker.rcp.ui;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class FileDialogBuilderTest {
	@Test
	public void pairsNamesWithExtensionsSelectedFirst() {
		FileDialogBuilder builder = new FileDialogBuilder();
		builder.add("Audio", "Wave", new String[] { "wav" });
		builder.add("Audio", "MP3", new String[] { "mp3" });
		builder.add("Text", new String[] { "txt", "log" });
		Shell shell = new Shell(Display.getDefault());
		try {
			FileDialog dialog = builder.createFileDialog(shell, SWT.OPEN, "Text");
			assertArrayEquals(new String[] { "*.txt;*.log", "*.wav;*.mp3", "*.wav", "*.mp3", "*.wav;*.mp3;*.txt;*.log" },
					dialog.getFilterExtensions());
			assertArrayEquals(new String[] { "Text (*.txt,*.log)", "Audio (*.wav,*.mp3)", "Wave (*.wav)", "MP3 (*.mp3)",
					"All Supported Types (*.wav,*.mp3,*.txt,*.log)" }, dialog.getFilterNames());
		} finally {
			shell.dispose();
		}
	}
}

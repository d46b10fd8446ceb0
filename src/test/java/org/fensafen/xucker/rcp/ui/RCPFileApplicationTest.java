/*
 * Tests the open flow of RCPFileApplication inside an IDE workbench. A subclass records which
 * hooks run. The save prompt and the file dialog block in their own event loop, so they are
 * answered by key events posted to the display from timers that were queued before each dialog
 * opened.
 */
package org.fensafen.xucker.rcp.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.junit.Test;

/** Runs in a workbench window, as the file dialogs of RCPFileApplication need one. */
public class RCPFileApplicationTest {
	@Test
	public void opensTheFileChosenInTheDialog() throws Exception {
		WorkbenchRunner.run(WorkbenchRunner.IDE, RCPFileApplicationTest.class, "inside");
	}

	/**
	 * display.post puts a synthetic key into the system input queue, so it reaches whichever
	 * window has focus, not a chosen widget.
	 */
	private static void post(Display display, int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		display.post(key);
	}

	/**
	 * Types into whatever dialog is open, after a while: Ctrl+L (a location) when asked, the text,
	 * then the key.
	 */
	static void typeLater(Display display, boolean location, String text, int key) {
		// Each step queues the next: 2.5 s for the dialog to open and take focus, then 1 s before
		// the text and 1 s before the final key.
		display.timerExec(2500, () -> {
			if (location) {
				post(display, SWT.KeyDown, SWT.CTRL, '\0');
				post(display, SWT.KeyDown, 0, 'l');
				post(display, SWT.KeyUp, 0, 'l');
				post(display, SWT.KeyUp, SWT.CTRL, '\0');
			}
			display.timerExec(1000, () -> {
				for (char c : text.toCharArray()) {
					post(display, SWT.KeyDown, 0, c);
					post(display, SWT.KeyUp, 0, c);
				}
				display.timerExec(1000, () -> {
					post(display, SWT.KeyDown, key, '\0');
					post(display, SWT.KeyUp, key, '\0');
				});
			});
		});
	}

	public static void inside() throws Exception {
		File file = File.createTempFile("doc", ".txt");
		file.deleteOnExit();
		List<String> calls = new ArrayList<>();
		RCPFileApplication app = new RCPFileApplication() {
			protected void execNew() {
				calls.add("new");
			}

			protected void execOpen() {
				calls.add("open " + getFile());
			}

			protected boolean execSave() {
				calls.add("save " + getFile());
				return true;
			}

			protected void updateTitle() {
				calls.add("title " + getFileName());
			}
		};
		app.setOpenFilterNames(new String[] { "Text (*.txt)" });
		app.setOpenFilterExtensions(new String[] { "*.txt" });
		Display display = Display.getCurrent();

		// unsaved changes: Esc in the save prompt cancels the open
		app.setNeedSave(true);
		// Escape is queued before openFile blocks in the prompt; no hook runs, so calls stays
		// empty.
		typeLater(display, false, "", SWT.ESC);
		app.openFile();
		assertEquals(Arrays.asList(), calls);

		app.setNeedSave(false);
		// With nothing to save, the file dialog opens directly; the typed path and Enter choose
		// the file, which runs execOpen and then updateTitle, in that order.
		typeLater(display, true, file.getPath(), SWT.CR);
		app.openFile();
		assertEquals(file, app.getFile());
		assertEquals(Arrays.asList("open " + file, "title " + file.getName()), calls);
	}
}

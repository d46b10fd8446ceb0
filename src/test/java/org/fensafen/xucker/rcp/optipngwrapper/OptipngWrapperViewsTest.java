/*
 * Tests the OptiPNG wrapper window inside a running workbench: the JUnit method starts the
 * application through WorkbenchRunner, which calls inside by name. inside drops PNG files and a
 * folder on the file list, deletes an entry and drops it again, and changes the level and keep
 * settings in the preference store. It then runs Optimize, checks the result row, tries a bad
 * optipng path and clears the list. Widgets are found by their type and their position among
 * controls of that type, so adding or reordering controls in a view changes which one a test
 * reaches.
 */
package org.fensafen.xucker.rcp.optipngwrapper;

import static org.fensafen.xucker.rcp.audiotools.AudioToolsViewsTest.drop;
import static org.fensafen.xucker.rcp.audiotools.AudioToolsViewsTest.find;
import static org.junit.Assert.*;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.optipngwrapper.OptiPNGExecuterTest;
import org.fensafen.xucker.rcp.optipngwrapper.views.OptipngWrapperView;
import org.fensafen.xucker.rcp.optipngwrapper.views.ResultView;
import org.fensafen.xucker.rcp.test.WorkbenchRunner;
import org.fensafen.xucker.rcp.ui.FileListImage;
import org.junit.Test;

/** The OptiPNG wrapper window on made-up PNG files and folders. */
public class OptipngWrapperViewsTest {

	@Test
	public void addDeleteOptimizeAndTheMissingOptipngBox() throws Exception {
		WorkbenchRunner.run(WorkbenchRunner.OPTIPNG, OptipngWrapperViewsTest.class, "inside");
	}

	static void click(Control control) {
		// A real click on a check box flips its selection before the Selection event, so this does
		// the same; other controls only get the event.
		if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)
			((Button) control).setSelection(!((Button) control).getSelection());
		control.notifyListeners(SWT.Selection, new Event());
	}

	static <T extends Control> T child(Control parent, Class<T> type, int index) {
		// The index is the position in the list that find returns for that type under the parent.
		return find(parent, type).get(index);
	}

	public static void inside() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		FileListImage list = ((FileListImageView) page.findView(FileListImageView.ID_VIEW)).getFileListImage();
		assertNotNull(page.findView(OptipngWrapperView.ID_VIEW));
		Table table = list.getFileListTable().getTable();
		// While the list is empty, the image canvas shows and the table is hidden.
		assertTrue(list.getImageCanvas().isVisible());
		assertFalse(table.isVisible());

		Control settings = OptipngWrapperPlugin.getDefault().getWrapperView().getViewSite().getShell();
		// Finds Optimize by its localized label anywhere in the settings view's shell; get throws
		// if there is no such button.
		Button optimize = find(settings, Button.class).stream().filter(b -> b.getText().equals(Messages.getString("optimize")))
				.findFirst().get();
		Control view = optimize.getParent();
		// Optimize stays disabled until the list has files.
		assertFalse(optimize.isEnabled());
		Text optipngPath = child(view, Text.class, 1);
		assertTrue(optipngPath.getText().endsWith("optipng/optipng.exe"));

		File dir = File.createTempFile("pngs", "");
		dir.delete();
		OptiPNGExecuterTest.writePng(new File(dir, "pics/a.png"));
		OptiPNGExecuterTest.writePng(new File(dir, "pics/sub/b.png"));
		File c = OptiPNGExecuterTest.writePng(new File(dir, "c.png"));
		long size = c.length();
		drop(list.getImageCanvas(), new File(dir, "pics").getAbsolutePath(), c.getAbsolutePath());
		// The folder is one row and c.png is another, so the folder is not expanded when it is
		// dropped.
		assertEquals(2, table.getItemCount());
		assertTrue(table.isVisible());
		assertTrue(optimize.isEnabled());

		// delete the selected file from the context menu, then drop it on the table again
		table.setSelection(1);
		table.getMenu().getItem(3).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, table.getItemCount());
		drop(table, c.getAbsolutePath());
		assertEquals(2, table.getItemCount());

		IPreferenceStore store = OptipngWrapperPlugin.getDefault().getPreferenceStore();
		CCombo level = child(view, CCombo.class, 0);
		// Selecting index 2 and sending the event saves "2" under "level".
		level.select(2);
		level.notifyListeners(SWT.Selection, new Event());
		assertEquals("2", store.getString("level"));
		Button keep = child(view, Button.class, 4);
		// The first click clears keepmodified; the second click sets the box back to how it was
		// before the run.
		click(keep);
		assertFalse(store.getBoolean("keepmodified"));
		click(keep);

		click(optimize);
		Table results = child(((ResultView) page.findView(ResultView.ID_VIEW)).getViewSite().getShell(), Table.class, 1);
		// Three rows come back, a.png and b.png from the folder and c.png, so folders are walked
		// down into when optimizing. The wait also needs Optimize to be usable again.
		WorkbenchRunner.waitUntil(() -> results.getItemCount() == 3 && optimize.isEnabled(), 30000);
		assertEquals("c.png", results.getItem(2).getText(0));
		assertEquals(dir.getAbsolutePath(), results.getItem(2).getText(3));
		// Column 2 holds the bytes saved (old size minus new size), column 1 a percentage and
		// column 3 the directory.
		assertEquals(size - c.length(), Long.parseLong(results.getItem(2).getText(2)));
		assertTrue(results.getItem(2).getText(1).endsWith("%"));
		assertTrue(new File(dir, "c.png.bk").exists());

		// a path that does not exist shows the error box (closed with Escape) and leaves Optimize usable
		optipngPath.setText("/no/such/optipng");
		Display display = Display.getCurrent();
		boolean[] shown = { false };
		// The error box runs its own event loop inside click(optimize), so this timer fires while
		// that call is still blocked, and posts Escape down and up to close the box. The flag is
		// true after the click only if the timer ran during it.
		display.timerExec(1500, () -> {
			shown[0] = true;
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.ESC;
				key.character = SWT.ESC;
				display.post(key);
			}
		});
		click(optimize);
		assertTrue(shown[0]);
		assertTrue(optimize.isEnabled());
		// The failed run adds no rows to the results.
		assertEquals(3, results.getItemCount());

		// Menu item 5 empties the list, which brings back the image canvas and disables Optimize.
		table.getMenu().getItem(5).notifyListeners(SWT.Selection, new Event());
		assertEquals(0, table.getItemCount());
		WorkbenchRunner.waitUntil(() -> list.getImageCanvas().isVisible(), 5000);
		assertFalse(optimize.isEnabled());
	}
}

/*
 * Fills a two-column CopyTable and copies a cell twice, once through the cursor's context menu and
 * once with Ctrl+C. Each copy is checked by reading the system clipboard through AWT, so the text
 * must reach the real clipboard.
 */
package org.fensafen.xucker.commons.swt.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class CopyTableTest {
	@Test
	public void copiesTheCellUnderTheCursor() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			CopyTable copyTable = new CopyTable(shell, SWT.NONE);
			new TableColumn(copyTable.getTable(), SWT.NONE);
			new TableColumn(copyTable.getTable(), SWT.NONE);
			new TableItem(copyTable.getTable(), SWT.NONE).setText(new String[] { "a1", "b1" });
			new TableItem(copyTable.getTable(), SWT.NONE).setText(new String[] { "a2", "b2" });
			// Row 1, column 1 is the cell holding "b2".
			copyTable.getTableCursor().setSelection(1, 1);

			// The first item of the cursor's menu is expected to copy the selected cell.
			copyTable.getTableCursor().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			assertEquals("b2", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

			copyTable.getTableCursor().setSelection(0, 0);
			Event ctrlC = new Event();
			// Ctrl+C is sent as a KeyUp with the CTRL state mask and the lower-case 'c' key code.
			ctrlC.stateMask = SWT.CTRL;
			ctrlC.keyCode = 'c';
			copyTable.getTableCursor().notifyListeners(SWT.KeyUp, ctrlC);
			assertEquals("a1", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		} finally {
			shell.dispose();
		}
	}
}

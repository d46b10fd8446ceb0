package org.fensafen.xucker.commons.swt.series;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills a shell with a table of results, one column for each label; the caller opens the shell.
 */
public class ResultDialog {
	private Shell shell;

	private Table table;

	private String[] labels;

	public ResultDialog(Shell shell, String[] labels, int[] widths) {
		this.shell = shell;
		this.labels = labels;
		shell.setText("結果");
		shell.setLayout(new FillLayout());
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		int width = 0;
		for (int i = 0; i < labels.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(labels[i]);
			column.setWidth(widths[i]);
			width += widths[i];
		}
		shell.setSize(width + 40, 300);
	}

	public void setResultData(ResultData[] data) {
		table.removeAll();
		for (int i = 0; i < data.length; i++) {
			addRow(table, labels, data[i]);
		}
	}

	/**
	 * Adds one row: the value of each label in its column, in the row's color.
	 */
	public static void addRow(Table table, String[] labels, ResultData data) {
		TableItem item = new TableItem(table, SWT.NONE);
		for (int i = 0; i < labels.length; i++) {
			String value = data.getValue(labels[i]);
			item.setText(i, value == null ? "" : value);
		}
		if (data.getColor() != null) {
			item.setForeground(data.getColor());
		}
	}

	public Shell getShell() {
		return shell;
	}
}

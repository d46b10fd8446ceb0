/*
 * Builds an SWT table with a file-name column and a text column. The wizard's choice composites
 * use it as their shared preview grid, taking the widget through getTable and filling the rows
 * themselves.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class ExportTable {
	public Table getTable() {
		return table;
	}
	public void setTable(Table table) {
		this.table = table;
	}
	private Table table;
	public ExportTable(Composite parent, int style) {
		super();

		table = new Table(parent, SWT.NONE);
		// Column order matters: callers set each row as a two-element array of file name, then
		// text.
		TableColumn filenameColumn = new TableColumn(table, SWT.NONE);
		TableColumn textColumn = new TableColumn(table, SWT.NONE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		filenameColumn.setText(SpeechPlugin.getResourceString("filename"));
		filenameColumn.setWidth(150);
		textColumn.setText(SpeechPlugin.getResourceString("text"));
		textColumn.setWidth(350);
	}
}

/*
 * Builds a fixed SWT window in its constructor, then runs a subclass's per-file work over the
 * listed paths each time the run button is pressed. The constructor calls beforeConstract first,
 * so the settings it reads (APP_NAME, version, ICON_RESOURCE, EXEC_LABEL, the result columns) can
 * be changed before use. It then creates the widgets, then calls createOptionUI and
 * afterConstract. Every selection event reaches widgetSelected. Events from the run button go to
 * execute, which clears the result table and walks each listed path depth first. Events from any
 * other source go to otherWidgetSelected.
 */
package org.fensafen.xucker.commons.swt.series.fls;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.fensafen.xucker.commons.swt.series.FileListTypeMenu;
import org.fensafen.xucker.commons.swt.series.ResultData;
import org.fensafen.xucker.commons.swt.series.ResultDialog;
import org.fensafen.xucker.rcp.ui.FileListTable;

/**
 * Abstract base for a window that works on a list of files itself: the file list, an option
 * group that the subclass fills, the run button, a result table and the menu bar. The run calls
 * beforeExecute, execFile for each listed file (the files of a listed folder that have one of the
 * list's extensions) and afterExecute, which adds rows with addResult.
 */
public abstract class FileListStandard implements SelectionListener {
	protected Shell shell;

	protected FileListTable fileListTable;

	protected RowData fileListTableRowData;

	protected Group optionGroup;

	protected Button execButton;

	protected Table resultTable;

	/**
	 * The constructor's column loop indexes this array together with resultColumnWidth. A subclass
	 * that changes one must give the other at least as many entries, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String[] resultColumnText = { "結果" };

	protected int[] resultColumnWidth = { 470 };

	protected String HOMEPAGE_URL = "http://www.sample-app.example/";

	protected String APP_NAME = "FileList";

	protected String ICON_RESOURCE;

	protected String EXEC_LABEL = "実行";

	protected double version = 0.1;

	/**
	 * Runs inside the constructor before any widget exists. By Java's rules, the subclass's own
	 * field initializers have not run yet, so this method may set the protected settings but
	 * should not rely on subclass fields.
	 */
	protected abstract void beforeConstract();

	protected abstract void createOptionUI(Group group);

	/**
	 * Receives every listed path that is not a directory, whatever its extension. It also receives
	 * each file under a listed folder that passes isListed.
	 */
	public abstract void execFile(File file);

	public FileListStandard(Shell shell) {
		this.shell = shell;
		beforeConstract();
		shell.setText(APP_NAME + " " + version);
		if (ICON_RESOURCE != null) {
			// The image and the white background below are operating-system resources, so dispose
			// listeners free them when the shell goes.
			final Image icon = new Image(shell.getDisplay(), FileListStandard.class.getClassLoader().getResourceAsStream(ICON_RESOURCE));
			shell.setImage(icon);
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					icon.dispose();
				}
			});
		}
		final Color background = new Color(shell.getDisplay(), 255, 255, 255);
		shell.setBackground(background);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				background.dispose();
			}
		});
		// RowLayout places children in creation order: input group, option group, run button,
		// result table.
		shell.setLayout(new RowLayout());
		Group listGroup = createGroup("入力");
		fileListTable = new FileListTable(listGroup, SWT.BORDER);
		// Kept in a field so a subclass can resize the file list later.
		fileListTableRowData = new RowData(455, 130);
		fileListTable.setLayoutData(fileListTableRowData);
		optionGroup = createGroup("オプション");
		execButton = new Button(shell, SWT.NONE);
		execButton.setText(EXEC_LABEL);
		execButton.setLayoutData(new RowData(130, 30));
		execButton.addSelectionListener(this);
		resultTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		resultTable.setHeaderVisible(true);
		resultTable.setLinesVisible(true);
		resultTable.setLayoutData(new RowData(465, 70));
		for (int i = 0; i < resultColumnText.length; i++) {
			TableColumn column = new TableColumn(resultTable, SWT.NONE);
			column.setText(resultColumnText[i]);
			column.setWidth(resultColumnWidth[i]);
		}
		// Runs after every other widget exists, so the subclass's option UI may refer to
		// execButton or resultTable.
		createOptionUI(optionGroup);
		new FileListTypeMenu(shell, fileListTable, version, HOMEPAGE_URL, APP_NAME);
		afterConstract();
	}

	private Group createGroup(String text) {
		Group group = new Group(shell, SWT.NONE);
		group.setText(text);
		group.setLayoutData(new RowData(480, SWT.DEFAULT));
		group.setLayout(new RowLayout());
		return group;
	}

	protected void afterConstract() {
	}

	public void beforeExecute() {
	}

	public void afterExecute() {
	}

	protected void otherWidgetSelected(SelectionEvent event) {
	}

	public void addResult(ResultData data) {
		ResultDialog.addRow(resultTable, resultColumnText, data);
	}

	public void widgetSelected(SelectionEvent event) {
		if (event.getSource() == execButton) {
			execute();
		} else {
			otherWidgetSelected(event);
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	private void execute() {
		// Rows from the previous run are cleared before beforeExecute, so rows that beforeExecute
		// adds with addResult are kept.
		resultTable.removeAll();
		beforeExecute();
		String[] files = fileListTable.getFiles();
		for (int i = 0; i < files.length; i++) {
			execPath(new File(files[i]));
		}
		afterExecute();
	}

	private void execPath(File file) {
		// A plain file is handed over directly, with no extension check.
		if (!file.isDirectory()) {
			execFile(file);
			return;
		}
		File[] children = file.listFiles();
		// listFiles returns null when the folder cannot be read; that folder is skipped quietly.
		if (children == null) {
			return;
		}
		// File ordering compares path names, so children are processed in name order.
		Arrays.sort(children);
		for (int i = 0; i < children.length; i++) {
			// Subfolders are always entered; only plain files are filtered by extension.
			if (children[i].isDirectory() || isListed(children[i].getName())) {
				execPath(children[i]);
			}
		}
	}

	private boolean isListed(String name) {
		String[] extensions = fileListTable.getFileExtension();
		for (int i = 0; extensions != null && i < extensions.length; i++) {
			// Only the name is lower-cased, so extensions must be given in lower case. For
			// example, "Index.HTML" becomes "index.html", which ends with ".html" for the
			// extension "html".
			if (name.toLowerCase().endsWith("." + extensions[i])) {
				return true;
			}
		}
		// A null extension list accepts every file; an empty list accepts none.
		return extensions == null;
	}
}

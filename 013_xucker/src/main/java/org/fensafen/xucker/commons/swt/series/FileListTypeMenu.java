/*
 * Every push item in the menu bar calls back into this one adapter. createItem registers it, and
 * widgetSelected picks the action by comparing the event source with the stored item fields. The
 * constructor builds the file menu and then the help menu. A later setListener call slips the
 * settings menu in just before help. List actions go to the FileListTable, exit closes the shell,
 * and the help items use the url, appName and version given at construction.
 */
package org.fensafen.xucker.commons.swt.series;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.util.Messages;
import org.fensafen.xucker.rcp.ui.FileListTable;

/**
 * The menu bar of a file-list program: the file menu adds to and clears the list, the settings
 * menu (once a listener is set) opens the settings, the help menu shows the home page and the
 * version.
 */
public class FileListTypeMenu extends SelectionAdapter {
	private Shell shell;

	private FileListTable listTable;

	private double version;

	private String url;

	private String appName;

	private Menu bar;

	/**
	 * Matched by identity in widgetSelected; property stays null until setListener runs.
	 */
	private MenuItem addFile, addFolder, deleteAll, exit, property, homepage, about;

	private PropertyMenuListener listener;

	public FileListTypeMenu(Shell shell, FileListTable listTable, double version, String url, String appName) {
		this.shell = shell;
		this.listTable = listTable;
		this.version = version;
		this.url = url;
		this.appName = appName;
		// The bar is set on the shell first, and each createMenu call appends its cascade at the
		// end, so the call order is the order shown.
		bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu file = createMenu("ファイル");
		addFile = createItem(file, Messages.getString("FileListTable.addfile"));
		addFolder = createItem(file, Messages.getString("FileListTable.adddir"));
		deleteAll = createItem(file, Messages.getString("FileListTable.deleteall"));
		// The separator gets no listener, so it never reaches widgetSelected.
		new MenuItem(file, SWT.SEPARATOR);
		exit = createItem(file, "終了");
		Menu help = createMenu("ヘルプ");
		homepage = createItem(help, "ホームページ");
		about = createItem(help, "バージョン情報");
	}

	/**
	 * Appends a cascade to the bar and hangs a new drop-down menu, owned by the shell, under it.
	 */
	private Menu createMenu(String text) {
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		item.setMenu(menu);
		return menu;
	}

	private MenuItem createItem(Menu menu, String text) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// Registering this adapter on each item sends every choice through widgetSelected.
		item.addSelectionListener(this);
		return item;
	}

	/**
	 * Adds the settings menu, before the help menu.
	 */
	public void setListener(PropertyMenuListener listener) {
		this.listener = listener;
		// Calling setListener again only swaps the listener; this check keeps a second settings
		// menu from being added.
		if (property == null) {
			// Index getItemCount() - 1 places the cascade before the last one: with file and help
			// present (count 2) it goes in at index 1, between them.
			MenuItem item = new MenuItem(bar, SWT.CASCADE, bar.getItemCount() - 1);
			item.setText("設定");
			Menu menu = new Menu(shell, SWT.DROP_DOWN);
			item.setMenu(menu);
			property = createItem(menu, "設定...");
		}
	}

	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if (source == addFile) {
			listTable.execAddFile();
		} else if (source == addFolder) {
			listTable.execAddFolder();
		} else if (source == deleteAll) {
			listTable.execDeleteAll();
		} else if (source == exit) {
			shell.close();
		} else if (source == property) {
			// The property item is made only inside setListener, so a listener was set by then.
			listener.openProperty();
		} else if (source == homepage) {
			Program.launch(url);
		} else if (source == about) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setText(appName);
			// For example, appName "Tool", version 1.5 and url "u" give "Tool 1.5" on the first
			// line and "u" on the second; a whole-number version prints as "2.0".
			box.setMessage(appName + " " + version + "\n" + url);
			box.open();
		}
	}
}

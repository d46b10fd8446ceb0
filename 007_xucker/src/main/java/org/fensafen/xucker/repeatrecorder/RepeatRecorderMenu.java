/*
 * Builds the shell's menu bar once, at construction, and dispatches each selection by reflection.
 * Each item stores a key, and call_event invokes action_ plus that key on whatever object
 * setExecuteObject last set; for example, the wav export item calls action_exportWav with this
 * menu. A failing call is printed and then shown in an error box. As a ControledObject it has no
 * check state.
 */
package org.fensafen.xucker.repeatrecorder;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.MethodUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.rcp.audiotools.spectrogram.ControledObject;

/**
 * Builds the menu bar on the given shell and routes each item selection to a method named
 * "action_" plus the item's key, on the execute object, with this menu as the argument.
 */
public class RepeatRecorderMenu implements SelectionListener, ControledObject {
	/**
	 * Target of the action_ methods, of any class; the methods are matched by name only at run
	 * time.
	 */
	private Object executeObject;
	private Shell shell;

	public RepeatRecorderMenu(Shell parent) {
		shell = parent;
		// A menu made with SWT.BAR becomes the window's top bar once it is set on the shell.
		Menu root_menu = new Menu(parent, SWT.BAR);
		parent.setMenuBar(root_menu);
		Menu file_menu = addCascade(root_menu, "ファイル");
		addItem(file_menu, "開く", "open");
		new MenuItem(file_menu, SWT.SEPARATOR);
		addItem(file_menu, "終了", "exit");
		Menu export_menu = addCascade(root_menu, "出力");
		addItem(export_menu, "ピッチを出力 (csv)", "exportPitch");
		addItem(export_menu, "音声を出力 (wav)", "exportWav");
		addItem(export_menu, "画像を出力 (png)", "exportImg");
		Menu help_menu = addCascade(root_menu, "ヘルプ");
		addItem(help_menu, "About RepeatRecorder", "about");
		addItem(help_menu, "ホームページ", "homepage");
	}

	private Menu addCascade(Menu root_menu, String text) {
		Menu menu = new Menu(root_menu);
		MenuItem item = new MenuItem(root_menu, SWT.CASCADE);
		item.setText(text);
		item.setMenu(menu);
		return menu;
	}

	private void addItem(Menu menu, String text, String keyName) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// The key travels as the item's data, and widgetSelected reads it back to choose the
		// method.
		item.setData(keyName);
		item.addSelectionListener(this);
	}

	public void widgetSelected(SelectionEvent event) {
		call_event((String) event.widget.getData());
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	public void call_event(String keyName) {
		try {
			// MethodUtils looks up a public method with this name whose parameter type accepts
			// this menu; for the key "open" that is action_open.
			MethodUtils.invokeMethod(executeObject, "action_" + keyName, this);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			showError(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			showError(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// Unwraps the exception so the box shows the error the action itself threw.
			showError(e.getCause() != null ? e.getCause() : e);
		}
	}

	private void showError(Throwable t) {
		// No box once the shell is gone, for example when an action fails during exit.
		if (shell == null || shell.isDisposed()) {
			return;
		}
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText("エラー");
		box.setMessage(String.valueOf(t));
		box.open();
	}

	public void setExecuteObject(Object executeObject) {
		this.executeObject = executeObject;
	}

	/**
	 * The menu holds no check items, so it has no flags of its own.
	 */
	public void setSelection(String name, boolean selected) {
	}

	/**
	 * Always false, matching setSelection, which keeps nothing.
	 */
	public boolean getSelection(String name) {
		return false;
	}
}

package org.fensafen.xucker.rcp.speech;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Test helpers that run inside the workbench (see WorkbenchRunner): views, their actions, widgets
 * by text, and answers to the dialogs the jobs open.
 */
public class Inside {
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static IViewPart view(String id) {
		return page().findView(id);
	}

	/** The view action with that id, from the view's tool bar or its menu. */
	public static IAction action(IViewPart view, String id) {
		IContributionItem item = view.getViewSite().getActionBars().getToolBarManager().find(id);
		if (item == null) {
			item = view.getViewSite().getActionBars().getMenuManager().find(id);
		}
		return ((ActionContributionItem) item).getAction();
	}

	public static void check(IAction action, boolean checked) {
		action.setChecked(checked);
		action.run();
	}

	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The button with that text, a visible one first (views of other perspectives hide theirs). */
	public static Button button(Control root, String text) {
		Button hidden = null;
		for (Button b : find(root, Button.class)) {
			if (text.equals(b.getText())) {
				if (b.isVisible()) {
					return b;
				}
				hidden = hidden != null ? hidden : b;
			}
		}
		if (hidden == null) {
			throw new AssertionError("no button " + text);
		}
		return hidden;
	}

	public static Shell window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Selects (or clears) a button and sends the selection event that a click sends. */
	public static void select(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The WAV has at least that many frames (false while it is missing or still being written). */
	public static boolean hasFrames(File wav, long frames) {
		try {
			return wav.exists() && AudioSystem.getAudioFileFormat(wav).getFrameLength() >= frames;
		} catch (Exception e) {
			return false;
		}
	}

	/** Answers the next GTK file dialog with that path, from a Display timer. */
	public static void answerFileDialog(final String path) {
		final Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				if (!answerFileDialogNow(path)) {
					display.timerExec(200, this);
				}
			}
		});
	}

	static boolean answerFileDialogNow(String path) {
		long list = GTK.gtk_window_list_toplevels();
		try {
			for (int i = 0; i < OS.g_list_length(list); i++) {
				long window = OS.g_list_nth_data(list, i);
				long name = OS.G_OBJECT_TYPE_NAME(window);
				byte[] bytes = new byte[C.strlen(name)];
				C.memmove(bytes, name, bytes.length);
				if (new String(bytes).equals("GtkFileChooserDialog") && GTK.gtk_widget_get_visible(window)) {
					GTK.gtk_file_chooser_set_current_name(window, Converter.wcsToMbcs(path, true));
					GTK3.gtk_window_activate_default(window);
					return true;
				}
			}
			return false;
		} finally {
			OS.g_list_free(list);
		}
	}

	/** Clicks the button of the next SWT dialog shell with that title, from a Display timer. */
	public static void answerShell(final String title, final String buttonText) {
		final Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					for (Shell dialog : shell.getShells()) {
						if (title.equals(dialog.getText()) && dialog.isVisible()) {
							button(dialog, buttonText).notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
				display.timerExec(200, this);
			}
		});
	}
}

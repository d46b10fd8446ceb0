package org.fensafen.xucker.commons.swt.series;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/** Finds and clicks the controls of an SWT window in the tests. */
public class Widgets {
	public static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	public static Button button(Composite root, String text) {
		for (Button button : all(root, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public static void check(Button button, boolean selected) {
		button.setSelection(selected);
		click(button);
	}

	/**
	 * Clicks a control whose job may open a modal message box, and closes the box with Esc.
	 * Returns whether a box was open.
	 */
	public static boolean clickClosingMessageBox(Widget widget) {
		Display display = widget.getDisplay();
		boolean[] opened = { false };
		Runnable close = () -> {
			opened[0] = true;
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.ESC;
				display.post(key);
			}
		};
		display.timerExec(1000, close);
		click(widget);
		display.timerExec(-1, close);
		return opened[0];
	}
}

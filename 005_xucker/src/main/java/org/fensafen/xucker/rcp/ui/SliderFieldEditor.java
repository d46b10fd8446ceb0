/*
 * Edits one integer preference with an SWT Scale laid out in three grid columns: the field label,
 * the scale, and a label that echoes the scale's value. The constructor stores min, max and
 * increment before createControl because building the controls reads them. doLoad and
 * doLoadDefault push a stored value into the scale, and doStore writes the scale's selection back
 * to the preference store.
 */
package org.fensafen.xucker.rcp.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * An integer preference between min and max, edited with a slider that moves by increment on a
 * page step; the current value is shown beside it.
 */
public class SliderFieldEditor extends FieldEditor {
	private int min;
	private int max;
	private int increment;
	private Scale scale;
	private Label valueLabel;

	public SliderFieldEditor(String name, String labelText, Composite parent, int min, int max, int increment) {
		this.min = min;
		this.max = max;
		this.increment = increment;
		init(name, labelText);
		createControl(parent);
	}

	/**
	 * The label and the value label take one column each, so the scale gets the remaining
	 * numColumns - 2.
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) scale.getLayoutData()).horizontalSpan = numColumns - 2;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);
		scale = new Scale(parent, SWT.HORIZONTAL);
		scale.setMinimum(min);
		scale.setMaximum(max);
		scale.setPageIncrement(increment);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = numColumns - 2;
		scale.setLayoutData(data);
		valueLabel = new Label(parent, SWT.NONE);
		// A fixed width of 40 keeps the layout from shifting as the number changes.
		valueLabel.setLayoutData(new GridData(40, SWT.DEFAULT));
		scale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only user moves fire this listener, so setValue updates the label itself.
				valueLabel.setText("" + scale.getSelection());
			}
		});
	}

	private void setValue(int value) {
		scale.setSelection(value);
		// The label shows what the scale actually holds after setSelection, not the requested
		// value.
		valueLabel.setText("" + scale.getSelection());
	}

	protected void doLoad() {
		setValue(getPreferenceStore().getInt(getPreferenceName()));
	}

	protected void doLoadDefault() {
		setValue(getPreferenceStore().getDefaultInt(getPreferenceName()));
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), scale.getSelection());
	}

	public int getNumberOfControls() {
		// Label, scale and value label; FieldEditor builds the grid with this many columns.
		return 3;
	}
}

package org.fensafen.xucker.rcp.ui;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * TEMP copy (owned by helper subplayer): an integer preference set with a slider from min to max.
 */
public class SliderFieldEditor extends FieldEditor {
	private Scale scale;
	private Label valueLabel;
	private int min;
	private int max;
	private int increment;

	public SliderFieldEditor(String name, String labelText, Composite parent, int min, int max, int increment) {
		this.min = min;
		this.max = max;
		this.increment = increment;
		init(name, labelText);
		createControl(parent);
	}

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
		valueLabel.setLayoutData(new GridData(30, SWT.DEFAULT));
		scale.addListener(SWT.Selection, e -> valueLabel.setText(String.valueOf(scale.getSelection())));
	}

	private void show(int value) {
		scale.setSelection(value);
		valueLabel.setText(String.valueOf(scale.getSelection()));
	}

	protected void doLoad() {
		show(getPreferenceStore().getInt(getPreferenceName()));
	}

	protected void doLoadDefault() {
		show(getPreferenceStore().getDefaultInt(getPreferenceName()));
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), scale.getSelection());
	}

	public int getNumberOfControls() {
		return 3;
	}
}

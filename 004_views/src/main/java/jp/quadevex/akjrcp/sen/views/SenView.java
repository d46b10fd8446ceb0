/*
 * Shows a labelled input text area above a labelled result area, each stretching to fill the view.
 * SenAction finds this view by ID_VIEW, reads text through getInputArea and writes its output
 * through getResultArea. SenAction also logs through the shared static log.
 */
package jp.quadevex.akjrcp.sen.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class SenView extends ViewPart {

	public static Log log = LogFactory.getLog(SenView.class);

	/**
	 * The fully qualified class name, which SenAction passes to findView to locate the open
	 * instance.
	 */
	public static final String ID_VIEW = SenView.class.getName();

	private Text inputArea;

	private Text resultArea;

	public Text getInputArea() {
		return inputArea;
	}

	public void setInputArea(Text inputArea) {
		this.inputArea = inputArea;
	}

	public Text getResultArea() {
		return resultArea;
	}

	public void setResultArea(Text resultArea) {
		this.resultArea = resultArea;
	}

	public void createPartControl(Composite parent) {

		// A default GridLayout has one column, so the two labels and two text areas stack
		// vertically in creation order. FILL_BOTH lets both text areas share the spare space.
		parent.setLayout(new GridLayout());

		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("input"));

		inputArea = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		{
			inputArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

		label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("result"));

		resultArea = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		{
			resultArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
	}

	/**
	 * inputArea exists only after createPartControl has run.
	 */
	public void setFocus() {
		inputArea.setFocus();
	}
}

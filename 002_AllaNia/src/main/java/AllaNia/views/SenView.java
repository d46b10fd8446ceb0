/*
 * Eclipse view with two stacked multi-line text areas, input above result, each under a label
 * whose text comes from Messages. SenAction finds this view by ID_VIEW, reads the input area and
 * fills the result area.
 */
package AllaNia.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class SenView extends ViewPart {
	/**
	 * The fully qualified class name, which SenAction passes to findView.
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
	
	/**
	 * Both text areas use FILL_BOTH, so they share the extra space of the single-column grid.
	 */
	public void createPartControl(Composite parent) {

		parent.setLayout(new GridLayout());
		
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("input"));
		inputArea = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		inputArea.setLayoutData(new GridData(GridData.FILL_BOTH ));
		
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("result"));
		resultArea = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		resultArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

	/**
	 * inputArea is assigned only in createPartControl, so this relies on that having run first.
	 */
	public void setFocus() {
		inputArea.setFocus();
	}
}

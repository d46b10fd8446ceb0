/*
 * An Eclipse view whose only control is a multi-line scrolling text area, built when the workbench
 * creates the view and focused when it is activated.
 */
package sytazo.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class GtalkView extends ViewPart {

	/**
	 * Resolves to the fully qualified name "sytazo.views.GtalkView".
	 */
	public static final String ID_VIEW = GtalkView.class.getName();
	
	private Text inputArea;	//下部のテキストエリア

	
	public Text getInputArea() {
		return inputArea;
	}

	/**
	 * A replaced control becomes the one setFocus targets.
	 */
	public void setInputArea(Text inputArea) {
		this.inputArea = inputArea;
	}

	/**
	 * Viewの表示
	 */
	public void createPartControl(Composite parent) {
		
		//下部のテキストエリアを作成
		inputArea = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	/**
	 * Viewのフォーカス
	 */
	public void setFocus() {
		// inputArea stays null until createPartControl runs, so an earlier call fails.
		inputArea.setFocus();
	}

}

/*
 * Settings dialog for choosing the wrapped command's executable, with a read-only path field and a
 * browse button. It fills in OkCancelDialog's hooks: createGUI builds the widgets, do_other_ui
 * handles the browse button, and getValue exposes the path under WrapperFileStandard.COMMAND_PATH,
 * which WrapperFileStandard.clickOkButton stores. commandLabel is read when createGUI builds the
 * group, and exeName each time the browse button is clicked.
 */
package org.fensafen.xucker.commons.swt.series.wfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.swt.ui.OkCancelDialog;
import org.fensafen.xucker.commons.swt.ui.OkCancelDialogListener;

public class WrapperFileStandardSettingDialog extends OkCancelDialog {
	
	
	/**
	 * @return Returns the commandLabel.
	 */
	public String getCommandLabel() {
		return commandLabel;
	}
	/**
	 * @param commandLabel The commandLabel to set.
	 */
	public void setCommandLabel(String commandLabel) {
		this.commandLabel = commandLabel;
	}
	/**
	 * @return Returns the exeName.
	 */
	public String getExeName() {
		return exeName;
	}
	/**
	 * @param exeName The exeName to set.
	 */
	public void setExeName(String exeName) {
		this.exeName = exeName;
	}

	protected String commandLabel;
	protected String exeName;
	protected String searchButtonLabel = "参照";

	/**
	 * Read-only, so its text changes only through setCommandPath, either from the caller or from
	 * the browse dialog.
	 */
	private Text pathText;
	protected Group group1;
	private Button searchButton;
	
	public WrapperFileStandardSettingDialog(OkCancelDialogListener listener,Shell parent) {
		super(listener,parent);
	}
	/**
	 * An empty field is reported as null, which the OK handler treats as no change.
	 */
	public String getCommandPath(){
		String value = this.pathText.getText();
		if(value.equals(""))return null;
		else return value;
	}
	/**
	 * パスのセット
	 * @param value
	 */
	public void setCommandPath(String value){
		// Null is ignored, so the field keeps its current text.
		if(value != null) this.pathText.setText(value);
	}
	/*
	 * (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialog#createGUI()
	 */
	public void createGUI() {
		group1 = new Group(shell, SWT.NONE);
		RowData group1_row = new RowData();
		group1_row.width = 250;
		group1.setLayoutData(group1_row);
		group1.setLayout(new RowLayout());
		group1.setText(commandLabel);
		pathText = new Text(group1, SWT.READ_ONLY);
		pathText.setBackground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		RowData data2 = new RowData();
		data2.width = 230;
		pathText.setLayoutData(data2);
		this.searchButton = new Button(group1, SWT.NONE);
		this.searchButton.setText(this.searchButtonLabel);
		RowData data3 = new RowData();
		data3.width = 50;
		this.searchButton.setLayoutData(data3);
		// The dialog itself is the listener; do_other_ui picks out this button by identity.
		this.searchButton.addSelectionListener(this);
	}
	
	
	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialog#afterInit()
	 */
	protected void afterInit() {

	}

	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialog#beforeInit()
	 */
	protected void beforeInit() {

	}

	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialog#do_other_ui(org.eclipse.swt.events.SelectionEvent)
	 */
	protected void do_other_ui(SelectionEvent event) {
		// Other sources are ignored here.
		if(event.getSource() == this.searchButton){
			FileDialog dialog = new FileDialog(shell,SWT.NULL);
			if(this.exeName != null){
				String[] filterExtensions = new String[1];
				// exeName is used unchanged as the only filter. When it is null, no filter is set.
				filterExtensions[0] = this.exeName;
				dialog.setFilterExtensions(filterExtensions);
			}
			String path = dialog.open();
			// Cancel returns null and keeps the previous path.
			if(path != null)this.setCommandPath(path);
		}
	}
	
	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialog#getValue(java.lang.String)
	 */
	public String getValue(String key) {
		// Only COMMAND_PATH is answered; any other key yields null.
		if(key.equals(WrapperFileStandard.COMMAND_PATH)){
			return this.getCommandPath();
		}
		return null;
	}


}

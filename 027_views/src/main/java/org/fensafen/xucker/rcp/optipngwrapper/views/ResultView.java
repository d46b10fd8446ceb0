/*
 * Shows per-file optimization results in a four-column table: file name, percentage decrease,
 * bytes decreased and directory. OptipngWrapperView calls setResultData on the UI thread after
 * each run, and each call replaces the previous rows.
 */
package org.fensafen.xucker.rcp.optipngwrapper.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.optipngwrapper.ResultData;
import org.fensafen.xucker.rcp.optipngwrapper.Messages;

public class ResultView extends ViewPart implements SelectionListener {
	public final static String ID_VIEW = ResultView.class.getName();
	private Table table1;
	private Button button1;
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// setResultData depends on this table, so it works only after createPartControl has run.
		this.table1 = new Table(parent, SWT.FULL_SELECTION);
		this.table1.setHeaderVisible(true);
		this.table1.addSelectionListener(this);
		RowData table1_data = new RowData();
		TableColumn table1_column = new TableColumn(this.table1, SWT.NONE);
		table1_column.setText(Messages.getString("fileName"));
		table1_column.setWidth(85);
		TableColumn table1_column2 = new TableColumn(this.table1, SWT.NONE);
		table1_column2.setText(Messages.getString("decrese_persent"));
		table1_column2.setWidth(50);
		TableColumn dicreaseByte = new TableColumn(this.table1, SWT.NONE);
		dicreaseByte.setText(Messages.getString("decrese_byte"));
		dicreaseByte.setWidth(65);
		TableColumn table1_column4 = new TableColumn(this.table1, SWT.NONE);
		table1_column4.setText(Messages.getString("directory"));
		table1_column4.setWidth(80);
	}

	public void setFocus() {
	}
	/**
	 * The handler is chosen by comparing the event source by identity with the view's widgets.
	 */
	public void widgetSelected(SelectionEvent event) 
	{
		Object target = event.getSource();
		if(target==null){
			System.out.println("target==null");
		}else if(target==this.table1){do_table1();}
		else if(target==this.button1){do_button1();}
	}
	
	public void widgetDefaultSelected(SelectionEvent arg0) 
	{
	}
	
	public void do_table1()
	{
		
	}
	public void do_button1()
	{
		
	}
	
	/**
	 * Clears every row, then adds one TableItem per entry in array order; a percent of 12 shows as
	 * "12%". An empty array leaves the table empty.
	 */
	public void setResultData(ResultData[] data) {
		this.table1.removeAll();
		for (int i = 0; i < data.length; i++) {
			String[] values=new String[4];
			values[0]=data[i].getFile();
			values[1]=new StringBuffer().append(data[i].getPercent()).append("%").toString();
			values[2]=new StringBuffer().append(data[i].getBytes()).toString();
			values[3]=data[i].getDirectory();
			TableItem item=new TableItem(this.table1, SWT.NONE);
			item.setText(values);
		}
	}
}

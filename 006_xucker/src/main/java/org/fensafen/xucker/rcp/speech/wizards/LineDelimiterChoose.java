/*
 * Lets the user pick where the text is cut into pieces: at line breaks, at ".", or at the string
 * from the "maru" resource. It previews each piece with its file name. Any radio change calls
 * MultiOutput.current.updateTable, so all wizard previews follow the choice. The static split
 * method does the cutting and is also used by the file-name page and the wizard's finish step, so
 * the previews and the written files come from the same split.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class LineDelimiterChoose extends Composite
        implements SelectionListener {

	/* @jve:decl-index=0:
	 */
	public static Log log = LogFactory.getLog(LineDelimiterChoose.class);
	private Button returnRadio = null;
	private Button dotRadio = null;
	private Button maruRadio = null;
	private Label splitCharLabel = null;
	private Label previewLabel = null;
	private Table table = null;

	/**
	 * This is the default constructor
	 */
	public LineDelimiterChoose(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridData gridData18 = new GridData();
		GridData gridData5 = new GridData();
		GridData gridData4 = new GridData();
		GridData gridData2 = new GridData();
		GridData gridData3 = new GridData();
		GridLayout gridLayout1 = new GridLayout();
		splitCharLabel = new Label(this, SWT.NONE);
		returnRadio = new Button(this, SWT.RADIO);
		dotRadio = new Button(this, SWT.RADIO);
		maruRadio = new Button(this, SWT.RADIO);
		previewLabel = new Label(this, SWT.NONE);
		// Children are added in grid order for three columns: the label across all, the three
		// radios on one row, then the preview label and table across all.
		createTable();
		returnRadio.setText(SpeechPlugin.getResourceString("return"));
		// Line breaks are the default delimiter.
		returnRadio.setSelection(true);
		returnRadio.setLayoutData(gridData18);
		returnRadio.addSelectionListener(this);
	
		this.setLayout(gridLayout1);
		gridLayout1.numColumns = 3;
		gridLayout1.makeColumnsEqualWidth = true;
		dotRadio.setText(".");
		dotRadio.setLayoutData(gridData5);
		dotRadio.addSelectionListener(this);


		maruRadio.setText(SpeechPlugin.getResourceString("maru"));
		maruRadio.setLayoutData(gridData4);
		maruRadio.addSelectionListener(this);
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.verticalAlignment = GridData.CENTER;
		gridData5.horizontalAlignment = GridData.FILL;
		gridData5.verticalAlignment = GridData.CENTER;
		gridData4.horizontalAlignment = GridData.FILL;
		gridData4.verticalAlignment = GridData.CENTER;
		splitCharLabel.setText(SpeechPlugin.getResourceString("splitchar"));
		splitCharLabel.setLayoutData(gridData2);
		gridData2.horizontalSpan = 3;
		previewLabel.setText(SpeechPlugin.getResourceString("preview"));
		previewLabel.setLayoutData(gridData3);
		gridData3.horizontalSpan = 3;
		this.setSize(new Point(306, 321));
	}

	/**
	 * Same pipeline as FileNameChoose.updateTable: split by the current delimiter, ask the wizard
	 * for names, then refill this page's table.
	 */
	public void updateTable() {
		// まず行を選び出す
		// 次にファイル名を作る。
		// テーブルを作成する
		
		String[] texts = split(MultiOutput.current
				.getText(),MultiOutput.current.getLineDelimiter());
		String[] fileNames = MultiOutput.current.getFileNames(texts);
		setTable(fileNames, texts);
	}

	public String getLineDelimiter() {
		// Returns the LINE marker rather than a real character when neither "." nor maru is
		// chosen; split recognises the marker and cuts by lines instead.
		String result = LineDelimiterChoose.LINE;
		if (dotRadio.getSelection())
			return ".";
		if (maruRadio.getSelection())
			return SpeechPlugin.getResourceString("maru");
		return result;
	}

	/**
	 * This method initializes table
	 *  
	 */
	private void createTable() {
		GridData gridData6 = new GridData();
		table = new ExportTable(this, SWT.NONE).getTable();
		gridData6.horizontalSpan = 3;
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.verticalAlignment = GridData.FILL;
		gridData6.heightHint = 200;
		table.setLayoutData(gridData6);
	}

	public void widgetSelected(SelectionEvent e) {
		MultiOutput.current.updateTable();

	}

	public void setTable(String[] fileName, String[] text) {

		// Row i pairs fileName[i] with text[i]; fileName needs at least text.length entries.
		table.removeAll();
		for (int i = 0; i < text.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);

			item.setText(new String[] { fileName[i], text[i]});

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Marker that split compares with equals to choose line-based splitting.
	 */
	public static String LINE = "line";

	/**
	 * 区切り文字毎に分割する（区切り文字は前の部分に含む）
	 * LINE の場合は改行毎に分割する
	 */
	public static String[] split(String text, String split) {
		String[] result = (String[]) null;
		if (split.equals(LINE)) {
			result = splitLine(text, false);
		} else {
			// Each piece keeps its trailing delimiter. For example, "a.b.c" with "." gives "a.",
			// "b.", "c", while "a.b." gives only "a.", "b." because an empty remainder is not
			// added. Empty text gives an empty array.
			List strList = new ArrayList();
			int current = 0;
			int match = text.indexOf(split);
			while (match != -1) {
				strList.add(text.substring(current, match + split.length()));
				current = match + split.length();
				match = text.indexOf(split, current);
			}
			if (current < text.length()) {
				strList.add(text.substring(current));
			}
			result = (String[]) strList.toArray(new String[strList.size()]);
		}

		return result;
	}

	/**
	 * 改行に従って分割する 改行自体は含まない
	 * addEmpty が false なら空行は除く
	 */
	private static String[] splitLine(String text, boolean addEmpty) {
		List strList = new ArrayList();
		// BufferedReader.readLine treats "\n", "\r" and "\r\n" as line ends and strips them, so
		// text with any of these line endings splits the same way.
		BufferedReader reader = new BufferedReader(new StringReader(text));
		try {
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// With addEmpty false, as split passes it, zero-length lines are dropped but lines
				// of only spaces are kept; e.g. "a\n\nb" gives "a", "b".
				if (!addEmpty && line.length() <= 0) {
					continue;
				}
				strList.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (String[]) strList.toArray(new String[strList.size()]);
	}

}

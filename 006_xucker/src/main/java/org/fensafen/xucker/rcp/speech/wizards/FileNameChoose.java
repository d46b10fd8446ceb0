/*
 * Lets the user choose how output file names are formed and previews the result in an ExportTable.
 * Names are either numbered, with a header, footer and digit count, or made from the text itself.
 * Every text edit, radio change or digit-count change calls MultiOutput.current.updateTable, which
 * refreshes the previews of all three wizard pages. updateTable splits the wizard text with the
 * chosen delimiter, asks the wizard for matching file names and rewrites the table. The getters at
 * the end expose the control values to the rest of the wizard.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

public class FileNameChoose extends Composite
implements SelectionListener,ModifyListener
{


    /**
     * Enables the header, footer and digit-count controls only when numbered naming is chosen,
     * then refreshes the previews. It is attached to both radios, so one click can run it for the
     * radio being deselected as well as the one being selected.
     */
    public class TypeSelect implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            if(FileNameChoose.this.asPossibleRadio.getSelection()) {
                footerText.setEnabled(false);
                headerText.setEnabled(false);
                orderHeaderLabel.setEnabled(false);
                numIndexLabel.setEnabled(false);
                orderFooterLabel.setEnabled(false);
                numberLengthCombo.setEnabled(false);
            }else {
                footerText.setEnabled(true);
                headerText.setEnabled(true);
                orderHeaderLabel.setEnabled(true);
                numIndexLabel.setEnabled(true);
                orderFooterLabel.setEnabled(true);
                numberLengthCombo.setEnabled(true);
                
            }
            MultiOutput.current.updateTable();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
	/**
	 * asPossibleRadio and orderRadio form one radio group under this composite; orderRadio starts
	 * selected, so numbered naming is the default.
	 */
	private Button asPossibleRadio = null;
	private Button orderRadio = null;
	private Label filenameTypeLabel = null;
	private Label previewLabel = null;
	private Table table = null;
	private Label orderHeaderLabel = null;
	private Text headerText = null;

	private Label numIndexLabel = null;

	private Combo numberLengthCombo = null;

	private Label orderFooterLabel = null;

	private Text footerText = null;
	/**
	 * This is the default constructor
	 */
	public FileNameChoose(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
	    // A single TypeSelect instance serves both radio buttons.
	    TypeSelect typeSelect = new TypeSelect();
		GridData gridData14 = new GridData();
		GridData gridData17 = new GridData();
		GridData gridData16 = new GridData();
		GridData gridData13 = new GridData();
		GridData gridData3 = new GridData();
		GridData gridData15 = new GridData();
		GridLayout gridLayout1 = new GridLayout();

		filenameTypeLabel = new Label(this, SWT.NONE);
		orderRadio = new Button(this, SWT.RADIO);
		asPossibleRadio = new Button(this, SWT.RADIO);
		orderHeaderLabel = new Label(this, SWT.NONE);
		headerText = new Text(this, SWT.BORDER);
		// Header and footer edits refresh the previews on every change through modifyText.
		headerText.addModifyListener(this);
		orderFooterLabel = new Label(this, SWT.NONE);
		footerText = new Text(this, SWT.BORDER);
		footerText.addModifyListener(this);
		numIndexLabel = new Label(this, SWT.NONE);
		// Widgets are created in grid order for four columns: the label row, then the two radios
		// at two cells each, then header label, header text, footer label and footer text. After
		// those come the digit label and combo, and last the preview label and table across the
		// full width.
		createCombo();
		previewLabel = new Label(this, SWT.NONE);
		createTable();
		asPossibleRadio.setText(SpeechPlugin.getResourceString("aspossibleastext"));
		asPossibleRadio.setSelection(false);
		asPossibleRadio.setLayoutData(gridData14);
        asPossibleRadio.addSelectionListener(typeSelect);

		// Several GridData fields are set after setLayoutData below; this still takes effect
		// because GridLayout reads them when it lays out the children.
		this.setLayout(gridLayout1);
		gridLayout1.numColumns = 4;
		gridLayout1.makeColumnsEqualWidth = true;
		orderRadio.setText(SpeechPlugin.getResourceString("order"));
		orderRadio.setLayoutData(gridData17);
		orderRadio.setSelection(true);
		orderRadio.addSelectionListener(typeSelect);
		
		gridData14.horizontalAlignment = GridData.FILL;
		gridData14.verticalAlignment = GridData.CENTER;
		gridData14.horizontalSpan = 2;
		gridData17.horizontalAlignment = GridData.FILL;
		gridData17.verticalAlignment = GridData.CENTER;
		gridData17.horizontalSpan = 2;
		filenameTypeLabel.setText(SpeechPlugin.getResourceString("filenametype"));
		filenameTypeLabel.setLayoutData(gridData16);
		gridData16.horizontalSpan = 4;
		previewLabel.setText(SpeechPlugin.getResourceString("preview"));
		previewLabel.setLayoutData(gridData15);
		gridData15.horizontalSpan = 4;
		orderHeaderLabel.setText(SpeechPlugin.getResourceString("orderheadertext"));
		gridData13.horizontalSpan = 1;
		gridData13.horizontalAlignment = GridData.FILL;
		gridData13.verticalAlignment = GridData.CENTER;
		headerText.setLayoutData(gridData13);
		numIndexLabel.setText(SpeechPlugin.getResourceString("numindex"));
		orderFooterLabel.setText(SpeechPlugin.getResourceString("orderfootertext"));
		gridData3.horizontalAlignment = GridData.FILL;
		gridData3.verticalAlignment = GridData.CENTER;
		footerText.setLayoutData(gridData3);
		this.setSize(new Point(441, 321));
	}

	/**
	 * This method initializes table	
	 *
	 */
	private void createTable() {
		GridData gridData15 = new GridData();

		// Only the Table from ExportTable is kept; a span of 4 stretches it across all columns and
		// a heightHint of 200 fixes the preview height.
		table = new ExportTable(this, SWT.NONE).getTable();
		gridData15.horizontalSpan = 4;
		gridData15.horizontalAlignment = GridData.FILL;
		gridData15.verticalAlignment = GridData.FILL;
		gridData15.heightHint = 200;
		table.setLayoutData(gridData15);
	}

	/**
	 * Fires for the digit-count combo, so changing the length refreshes every preview.
	 */
	public void widgetSelected(SelectionEvent e) {
		MultiOutput.current.updateTable();
	}
	public void updateTable() {
		// まず行を選び出す
		// 次にファイル名を作る。
		// テーブルを作成する

		String[] texts = LineDelimiterChoose.split(MultiOutput.current
				.getText(),MultiOutput.current.getLineDelimiter());
		// texts and fileNames are used as parallel arrays: row i pairs fileNames[i] with texts[i].
		String[] fileNames = MultiOutput.current.getFileNames(texts);
		setTable(fileNames, texts);
	}
	public void setTable(String[] fileName, String[] text) {

		// Clears all rows first, then adds one row per text; fileName needs at least text.length
		// entries or the loop throws ArrayIndexOutOfBoundsException.
		table.removeAll();
		for (int i = 0; i < text.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);

			item.setText(new String[] { fileName[i], text[i]});

		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	
	 public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	/**
	 * This method initializes combo	
	 *
	 */
	private void createCombo() {
		GridData gridData2 = new GridData();
		numberLengthCombo = new Combo(this, SWT.READ_ONLY);
		// Offers digit counts 1 to 6; select(2) makes "3" the default, and READ_ONLY stops the
		// user from typing other values.
		numberLengthCombo.add("1");
		numberLengthCombo.add("2");
		numberLengthCombo.add("3");
		numberLengthCombo.add("4");
		numberLengthCombo.add("5");
		numberLengthCombo.add("6");
		numberLengthCombo.select(2);
		numberLengthCombo.addSelectionListener(this);
		gridData2.widthHint = 50;
		numberLengthCombo.setLayoutData(gridData2);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent arg0) {
		MultiOutput.current.updateTable();

	}
	/** *********************************************************************
	 * 外部へのインターフェイス 
	 ****/
	public String getFileNameHeader() {
		return headerText.getText();
	}
	public String getFileNameFooter() {
		return footerText.getText();
	}
	public boolean isNumberName() {
		// True when numbered naming is selected rather than names taken from the text.
		return orderRadio.getSelection();
	}
	public String getNumberLength() {
		// Returns the chosen digit count as its label string, e.g. "3" by default, not as a
		// number.
		return numberLengthCombo.getItem(numberLengthCombo.getSelectionIndex());
	}

}

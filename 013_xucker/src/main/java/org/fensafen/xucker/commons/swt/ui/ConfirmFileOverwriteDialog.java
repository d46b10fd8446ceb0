package org.fensafen.xucker.commons.swt.ui;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal prompt that asks whether to overwrite filePath. open() blocks until the shell closes and
 * returns one of YES, NO, CANCELL, ALL_YES or ALL_NO.
 */
public class ConfirmFileOverwriteDialog extends Dialog implements SelectionListener{
	/**  [はい] 選択時の戻り値つまり選択値  (<i> = YES(0)</i>)*/
	public final static int YES=0;
	/**  [いいえ] 選択時の戻り値つまり選択値  (<i> = NO（1)</i>)*/
	public final static int NO=1;
	/**  [キャンセル] 選択時の戻り値つまり選択値  (<i> = CANCELL(2)</i>)*/
	public final static int CANCELL=2;
	/**  [以降すべてはいを選択] 選択時の戻り値つまり選択値  (<i> = ALL_YES(3)</i>)*/
	public final static int ALL_YES=3;	
	/**  [以降すべていいえを選択] 選択時の戻り値つまり選択値  (<i> = ALL_NO(4)</i>)*/
	public final static int ALL_NO=4;
	
	/** [はい]のボタンラベル 初期値 "はい"*/
	public static String YES_LABEL ="はい";
	/** [いいえ]のボタンラベル 初期値 "いいえ"*/
	public static String NO_LABEL ="いいえ";
	/** [キャンセル]のボタンラベル 初期値 "キャンセル"*/
	public static String CANCELL_LABEL ="キャンセル";
	/** [以降すべてはいを選択]のボタンラベル 初期値 "以降 すべて はい"*/
	public static String ALL_YES_LABEL ="以降 すべて はい";
	/** [以降すべていいえを選択]のボタンラベル 初期値 "以降 すべて いいえ"*/
	public static String ALL_NO_LABEL ="以降 すべて いいえ";
	
	/**
	 * %FILE is replaced with filePath in open(). The message and title are static, so every
	 * instance shares them.
	 */
	private static String message="ファイル\n%FILE\nはすでに存在します。ファイルを上書きしますか?";
	private static String title = "ファイルの上書きの確認";
	/**
	 * Only widgetSelected writes this field. Closing the window frame without pressing a button
	 * leaves the current value, which is CANCELL on the first open.
	 */
	private int select =CANCELL;
	private String filePath;

	private Button yesButton;
	private Button noButton;

	/**このダイアログのシェル*/
	private Shell shell;

	private Button cancelButton;

    private Button yesAllButton;

    private Button noAllButton;
	
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath The filePath to set.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public ConfirmFileOverwriteDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL);
	}
	
	/**
	 * setFilePath must be called first. With a null path this throws IOException before any widget
	 * is created.
	 */
	public int open() throws IOException{
		if (filePath ==null){
			throw new IOException("path not found");
		}
		Shell parent = getParent();
		shell = new Shell(parent,SWT.APPLICATION_MODAL| SWT.DIALOG_TRIM|SWT.BORDER|SWT.TITLE);    //1番目の引数に親Shellを入れます。
		shell.setSize(380, 140);
		shell.setText(title);
		shell.setLayout(new RowLayout());
		    
		Label img = new Label(shell,0);
		// The PNG is loaded from the classpath, so the resource must be packaged under that exact
		// path.
		InputStream imgStream = this.getClass().getClassLoader().getResourceAsStream("org/fensafen/xucker/commons/resource/overwrite.png");
		Image image;
		try {
			image = new Image(Display.getCurrent(),imgStream);
		} finally {
			if (imgStream != null) imgStream.close();
		}
		img.setImage(image);
		Label label = new Label(shell,0);
		label.setText(message.replace("%FILE",filePath));
		RowData label_data = new RowData();
		label_data.width=300;
		label.setLayoutData(label_data);
		yesButton = new Button(shell, 0);
		yesButton.setText(YES_LABEL);
		yesButton.addSelectionListener(this);
		noButton = new Button(shell, 0);
		noButton.setText(NO_LABEL);
		noButton.addSelectionListener(this);
		cancelButton = new Button(shell, 0);
		cancelButton.setText(CANCELL_LABEL);
		cancelButton.addSelectionListener(this);
		yesAllButton = new Button(shell, 0);
		yesAllButton.setText(ALL_YES_LABEL);
		yesAllButton.addSelectionListener(this);
		noAllButton = new Button(shell, 0);
		noAllButton.setText(ALL_NO_LABEL);
		noAllButton.addSelectionListener(this);
		
		shell.open();
		
		// Initial focus is on No, so a key press that activates the focused button declines the
		// overwrite; given once the shell is open, since opening focuses the first button.
		noButton.setFocus();
		
		// Standard SWT modal loop: events are dispatched until the shell is disposed by a button
		// or by the window frame.
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
		  if (!display.readAndDispatch()) display.sleep();
		}
		image.dispose();
		
		return select;
	}

	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e){
		if ( e.getSource() == yesButton){
			select = YES;
		}else if (e.getSource() == noButton){
			select = NO;
		}else if (e.getSource() == cancelButton){
			select = CANCELL;
		}else if (e.getSource() == yesAllButton){
			select = ALL_YES;
		}else if (e.getSource() == noAllButton){
			select = ALL_NO;
		}
		// Every button closes the shell, which ends the loop in open() and lets it return select.
		shell.close();
	}
    /* (非 Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        
    }
}

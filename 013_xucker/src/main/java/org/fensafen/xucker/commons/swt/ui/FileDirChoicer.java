/*
 * Shows one file or directory path in a read-only text field, with an optional label, a browse
 * button and an optional reset button, and tells registered listeners when that path is set or
 * cleared. A path can arrive through the browse dialog, through a file dropped onto the text
 * field, or through the setters. The dialog and drop routes go through inSetText, which stores the
 * text and then fires an add event through fileListChanger; reset and removePath fire a remove
 * event. The type chosen at construction decides which dialog the browse button opens and which
 * forwarded paths are accepted.
 */
package org.fensafen.xucker.commons.swt.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.util.WildCard;
import org.fensafen.xucker.rcp.ui.FileStatusChangeListener;
import org.fensafen.xucker.rcp.ui.FileStatusChanger;

/**
 * ファイルまたはディレクトリを選択するフォームを提供します。
 * 入力されているファイルを取得し、File change listenerを実装するクラスに変更を通知します。
 */
public class FileDirChoicer extends Canvas implements SelectionListener {
    
    /**
     * ファイルの場合のタイプ定数
     */
    public final static int FILE=0;
    
    /**
     * ディレクトの場合のタイプ定数
     */
    public final static int DIR=1;
    
    Layout rowLayout;
	RowData labelLayoutData;
	RowData textLayoutData;
	RowData buttonLayoutData;
    
	private Button button;
	private Label label;
	private Text text;
	
	/**
	 * 0 equals FILE. The constructor overwrites it with whatever it is given: any value other than
	 * FILE makes the browse button open a directory dialog, while addDirectory accepts only
	 * exactly DIR.
	 */
	private int type = 0;
	
	private String[] filterExtensions;
	private String[] filterNames;
    
	/**
	 * ファイルの変更通知を発行するインスタンス
	 * ドロップされたファイル・ディレクトリをこのフォームに反映します。
	 */
	FileStatusChanger fileListChanger = new FileStatusChanger() {
        // The changer's add callbacks are routed back to this control, so added paths still pass
        // the type and filter checks in addFile and addDirectory before they are shown.
        public void addFile(String path) {
            FileDirChoicer.this.addFile(path);
        }
        public void addDirectory(String path) {
            FileDirChoicer.this.addDirectory(path);
        }
	};
	
    private Button resetButton;
    private RowData resetButtonLayoutData;
    
	/**
	 * パス表示"Text"部分の幅を設定します。
	 * @param width パス表示"Text"部分の幅
	 */
	public void setPathWidth(int width){
		// The width is stored in the layout data, so it takes effect the next time this composite
		// is laid out.
		textLayoutData.width=width;
	}
	
	/* (非 Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    label.setEnabled(enabled);
	    text.setEnabled( enabled);
	    button.setEnabled( enabled);
	    // The reset button exists only when the constructor was given haveReset true.
	    if ( resetButton != null){
	    		resetButton.setEnabled(enabled);
	    }
	}
	
	/**
	 * このコントロールからのファイル変更通知リスナーを削除します。
	 * @param listener ファイル変更通知を受け取るリスナー
	 */
	public void removeFileListChangeListener(FileStatusChangeListener listener){
		fileListChanger.removeFileListChangeListener(listener);
	}
	
	/**
	 * このコントロールからのファイル作成通知リスナーを登録します。
	 * @param listener ファイル変更通知を受け取るリスナー
	 */
	public void addFileListChangeListener(FileStatusChangeListener listener){
		fileListChanger.addFileListChangeListener(listener);
	}
			
	/**
	 * ファイルまたはディレクトリを選択するフォームを提供します。
	 * @param parent 親のコンポーネント
	 * @param style Canvas のスタイル
	 * @param type ファイル( FILE=0 ) 、ディレクトリ( DIR=1 ) の選択のタイプ
	 * @param labelText フォーム左横に表示するラベル名
	 */
	public FileDirChoicer(Composite parent, int style,int type,String labelText) {
	    this(parent,style,type,labelText,false);
	}

    /**
     * 入力パスを設定します。
     * @param path　入力パスを設定します。
     */
    public void addFile(String path) {
        // A file is taken only in FILE mode and only if it passes the extension filter. Otherwise
        // the call is ignored and no event fires.
        if ( this.type == FILE  && isAllowFile(path) ){
        		inSetText(path);
        }
    }
    
    public void addDirectory(String path) {
        if ( this.type == DIR ){
        		inSetText(path);
        }
    }
    

    /**
     * ファイルまたはディレクトリを選択するフォームを提供します。
     * @param parent 親のコンポーネント
     * @param style Canvas のスタイル
     * @param type ファイル( FILE=0 ) 、ディレクトリ( DIR=1 ) の選択のタイプ
     * @param labelText フォーム左横に表示するラベル名
     * @param haveReset このコンポーネントにリセットボタンを表示する場合:true
     */
    public FileDirChoicer(Composite parent, int style,int type,String labelText,boolean haveReset) {
		super(parent,style);
		this.type = type;
		
		rowLayout = new RowLayout();
		setLayout(rowLayout);

		label = new Label(this,SWT.NONE);
		// The label is created even without text, but in that case it gets no fixed width.
		if (labelText != null){
			label.setText(labelText);
			labelLayoutData = new RowData();
			labelLayoutData.width=100;
			label.setLayoutData(labelLayoutData);
		}

		// The field is read-only, so the user can change the path only through the dialog, a drop,
		// or the reset button.
		text = new Text(this,SWT.READ_ONLY);
		textLayoutData = new RowData();
		textLayoutData.width=200;
		text.setLayoutData(textLayoutData);
		text.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));

		button = new Button(this,SWT.NONE);
		button.setText("参照");
		buttonLayoutData = new RowData();
		buttonLayoutData.width=50;
		button.setLayoutData(buttonLayoutData);
		button.addSelectionListener(this);

		if (haveReset) {
		    resetButton = new Button(this,SWT.NONE);
		    resetButton.setText("リセット");
		    resetButtonLayoutData = new RowData();
		    resetButtonLayoutData.width=50;
		    resetButton.setLayoutData(buttonLayoutData);
		    resetButton.addSelectionListener(this);
		}
		    
		//ドロップサポート
		Transfer[] types = new Transfer[] { FileTransfer.getInstance() };
		int operations = DND.DROP_COPY;
		// Drops are accepted only on the text field and only as copy operations. The changer's
		// monitor handles the drop.
		DropTarget target = new DropTarget(text,operations);
		target.setTransfer(types);		
		target.addDropListener(fileListChanger.getMonitor());
	}
    
    
	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if ( e.getSource() == button){
			if ( type == FILE){
				openFileDialog();
			}else{
				openDirectoryDialog();
			}
		} else if ( e.getSource() == resetButton){
		    // The previous path is read before clearing so that the remove event can name it.
		    // Unlike removePath, this fires even when the field was already empty.
		    String pre =text.getText(); 
		    text.setText("");
		    fileListChanger.fireRemoveFile(pre);
		}
	}

    /**
     * ディレクトリ選択ダイアログを開き、選択されたディレクトリを入力テキストに設定します。
     */
    private void openDirectoryDialog() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		// open returns null when the dialog is cancelled, which leaves the current path unchanged
		// and sends no event.
		String result = dialog.open();
		if (result != null){
		    inSetText(result);
		}
	}

    /**
     * 現在の入力テキストを引数に変更し変更通知イベントを発行します。
     * @param result 
     */
    public void inSetText(String result) {
        // The text is set before the event fires, so listeners that call getFile see the new path.
        text.setText(result);
        fileListChanger.fireAddFile(result);
    }

    private void openFileDialog() {
		FileDialog dialog = new FileDialog(this.getShell(),SWT.OPEN);
        
		// Filters are passed on only when set; otherwise the dialog keeps its defaults.
		if ( filterExtensions != null ){
		    dialog.setFilterExtensions(filterExtensions);
		}
		if ( filterNames != null ){
		    dialog.setFilterNames(filterNames);
		}
		
		String result = dialog.open();
		// A null result from a cancelled dialog is dropped inside setFilePathLabel.
		setFilePathLabel(result);
	}
	
	private void setFilePathLabel(String filePath) {
		if (filePath != null){
		    inSetText(filePath);
		}
	}

	public void removePath() {
		//入力ファイル領域に何か記入されていたら削除イベントをセンドします。
		String path =text.getText();
		// The remove event fires before the text is cleared, so a listener can still read the old
		// path through getFile.
		if (! path.equals("")){
		    fileListChanger.fireRemoveFile( path);
		    text.setText("");
		}
	}
	/* (非 Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
		
	}
	
	/**
	 * 存在しているファイルを選択状態にします。
	 * @param file 存在しているファイル
	 */
	public void setFile(File file){
	    // Sets the text directly and fires no add or remove event, unlike inSetText.
	    if ( file != null){
	        text.setText( file.getAbsolutePath());
	    }else{
	        text.setText("");
	    }
	}
	
	/**
	 * 入力されているパスの File インスタンスを生成します。
	 * @return　File インスタンス
	 */
	public File getFile(){
		File file=null;
	    // An empty field yields null rather than a File for the empty path.
	    if ( ! text.getText().equals("")){
	        file = new File(text.getText());
	    }
	    return file;
	}

	/**
	 * 設定されたファイル名またはディレクトリ名の絶対パスを示す文字列を返します。
	 * @return 設定されたファイル名またはディレクトリ名の絶対パスを返します。
	 */
	public String getAbsoluteFilePath(){
		// getAbsolutePath resolves a relative path against the current working directory.
		if (getFile() == null){
			return "";
		}
		return getFile().getAbsolutePath();
	}
	
	/**
	 * ファイルを選択状態にします。
	 * @param filePath 存在しているファイルの「絶対パス」を示す文字列
	 */
	public void setFilePath(String filePath){
	    // Both null and an empty string clear the field.
	    if ( filePath == null || filePath.equals("") ){
	        setFile(null);
	    }else{
	        setFile( new File(filePath));
	    }
	}	

    private boolean isAllowFile(String path) {
        // With no filter, every path is allowed. With filters, each pattern is matched against the
        // whole path, not just the file name: one match accepts the path, and an empty array
        // rejects every path.
        if ( this.filterExtensions == null ){
            return true;
        }
        if ( this.filterExtensions != null ){
            File file = new File(path);
            for (int i = 0; i < filterExtensions.length; i++) {
                WildCard wildCard = new WildCard(filterExtensions[i]);
                if ( wildCard.match(path)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

	/**
	 * @return Returns the filterExtensions.
	 */
	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	/**
	 * このフォームから選択ができるファイルを限定します。
	 * 
     * 指定する文字列は * ワイルドカードと ? ワイルドカードが利用できます。
	 * 
	 * @param alowExtensions
	 *            許可するファイルのワイルドカード文字列の配列
	 */
	public void setFilterExtensions(String[] alowExtensions) {
		// The same patterns serve both as FileDialog filter extensions and as wildcards checked
		// against paths passed to addFile.
		this.filterExtensions = alowExtensions;
	}

	/**
	 * @return Returns the filterNames.
	 */
	public String[] getFilterNames() {
		return filterNames;
	}

	/**
	 * @param filterNames The filterNames to set.
	 */
	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}

}

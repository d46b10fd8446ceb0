/*
 * Reusable SWT table of file and folder paths, filled from a popup menu, file drops,
 * setFileListText and the Delete key. Every addition passes through addFilePath, which applies the
 * optional extension filter, or addDirectoryPath, which honors acceptFolder. Subclasses decide how
 * an accepted path becomes a row through addFileItem and addDirectoryItem, and build the columns
 * in createHeader. Each accepted or removed path is announced to the registered
 * FileStatusChangeListeners through fireAddFile and fireRemoveFile. Paths are read back from each
 * row's text and can be saved and restored as one semicolon-separated string.
 */
package org.fensafen.xucker.rcp.ui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.fensafen.xucker.commons.util.Messages;

/**
 * 
 * アーカイビングファイル選択テーブルもとい汎用的なテーブル。
 */
public abstract class AbstractFileListTable extends Composite implements
		KeyListener, MouseListener, SelectionListener {

	/**
	 * ポップアップメニュー
	 */
	protected org.eclipse.swt.widgets.Menu popupMenu;

	/**
	 * メニューitem
	 */
	private org.eclipse.swt.widgets.MenuItem addfile;

	private org.eclipse.swt.widgets.MenuItem addfolder;

	private org.eclipse.swt.widgets.MenuItem separatemenu3;

	private org.eclipse.swt.widgets.MenuItem deletefile;

	private org.eclipse.swt.widgets.MenuItem deleteAll;

	/**
	 * ファイルリストのテーブル
	 */

	protected org.eclipse.swt.widgets.Table table;

	protected org.eclipse.swt.graphics.Image fileIcon;

	protected org.eclipse.swt.graphics.Image folderIcon;
	/**
	 * Extensions without the dot, such as "wav"; null means no filtering.
	 */
	private String[] fileExtension;
	
	FileStatusChanger fileStatusChanger = new FileStatusChanger(); 
	/**
	 * フォルダ追加が有効なら:＝true
	 */
	private boolean acceptFolder = true;

	/**
	 * フォルダー追加の状態を切り替えます。
	 * @param accept 切り替え対象の状態
	 */
	public void setAcceptFolder(boolean accept) {
		// Keeps the menu item in step with the flag that addDirectoryPath checks, so drops and
		// setFileListText also skip folders when it is false.
		this.addfolder.setEnabled(accept);
		this.acceptFolder = accept;
	}

	/**
	 * コンストラクター。
	 * @param parent ：親
	 * @param style ：Tableに設定するstyle
	 */
	public AbstractFileListTable(Composite parent, int style) {
		// The style argument goes to the inner Table, not to this Composite.
		super(parent, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, true);
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.verticalSpacing = 0;
		layout2.horizontalSpacing = 0;
		this.setLayout(new FillLayout());

		// Icons are loaded from the classpath with the current display and left in protected
		// fields for subclasses.
		fileIcon = new Image(Display.getCurrent(), AbstractFileListTable.class
				.getClassLoader().getResourceAsStream(
						"org/fensafen/xucker/commons/resource/file.png"));

		folderIcon = new Image(Display.getCurrent(), AbstractFileListTable.class
				.getClassLoader().getResourceAsStream(
						"org/fensafen/xucker/commons/resource/folder.png"));
		// テーブル
		table = new Table(this, style);
		table.addMouseListener(this);
		table.addKeyListener(this);

		// ポップアップメニュー
		popupMenu = new org.eclipse.swt.widgets.Menu(table);
		table.setMenu(popupMenu);
		
		
		
		addfile = new org.eclipse.swt.widgets.MenuItem(popupMenu, SWT.PUSH);
		addfile.setText(Messages.getString("FileListTable.addfile")); //$NON-NLS-1$
		addfile.addSelectionListener(this);

		addfolder = new org.eclipse.swt.widgets.MenuItem(popupMenu, SWT.PUSH);
		addfolder.setText(Messages.getString("FileListTable.adddir")); //$NON-NLS-1$
		addfolder.addSelectionListener(this);

		separatemenu3 = new org.eclipse.swt.widgets.MenuItem(popupMenu,
				SWT.SEPARATOR);

		deletefile = new org.eclipse.swt.widgets.MenuItem(popupMenu, SWT.PUSH);
		deletefile.setText(Messages.getString("FileListTable.delete_selection")); //$NON-NLS-1$
		deletefile.addSelectionListener(this);
		
		deleteAll = new org.eclipse.swt.widgets.MenuItem(popupMenu, SWT.PUSH);
		deleteAll.setText(Messages.getString("FileListTable.deleteall"));
		deleteAll.addSelectionListener(this);
		// ドロップ操作が可能なオブジェクトとして定義する表示用コンポーネントを指定する
		// ドラッグアンドドロップされるデータタイプを指定します。
		// この場合、 ファイルのみを対象としています。
		Transfer[] types = new Transfer[] { FileTransfer.getInstance() };
		// ドラッグアンドドロップの操作を指定します。 （コピー）
		int operations = DND.DROP_COPY;
		// ドラッグアンドドロップ実装クラス（DropTarget）に、
		// ドラッグアンドドロップが可能なコンポーネントと操作、データタイプを渡す
		DropTarget target = new DropTarget(table, operations);
		// Only file lists are accepted, as copy operations, and each drop goes through DropMonitor
		// to addDragAndDropFile.
		target.setTransfer(types);
		// ドラッグアンドドロップ制御クラスを追加します。
		target.addDropListener(new DropMonitor(this));

		// Called last so subclasses can use table and the menu; it runs inside the superclass
		// constructor, so subclass field initializers have not run yet.
		createHeader();
		
	}


	/**
	 * 仕様：文字列のみをアイテムとして追加する。
	 * @param txt
	 */
	public abstract void addFileItem(String txt);

	/**
	 * 仕様：フォルダのパスをフォルダとしてアイテムとして追加する。
	 * @param dirPath
	 */
	public abstract void addDirectoryItem(String dirPath);
	
	public abstract void createHeader();

	/**
	 * SelectionListenerの具象処理。
	 */
	public void widgetSelected(SelectionEvent arg0) {
		// All menu items share this listener, so the action is picked by comparing the event
		// source by identity; any other source goes to execOther, which does nothing unless
		// overridden.
		Object src = arg0.getSource();
		if (src == popupMenu) {
			do_menu1();
		} else if (src == addfile) {
			execAddFile();
		} else if (src == addfolder) {
			execAddFolder();
		} else if (src == deletefile) {
			execDeleteFile();
		} else if (src == deleteAll){
			execDeleteAll();
		} else {
			execOther(arg0);
		}
	}
	
	public void execOther(SelectionEvent arg) {
		
	}
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}

	public void do_menu1() {
		System.out.println("menu1");
	}

	/**
	 * ファイルを追加する。 フォルダ指定は無効
	 */
	public void execAddFile(){
		FileDialog filedialog = new FileDialog(table.getShell(),SWT.OPEN );
		
		if(fileExtension!=null){
			String[] typelist = new String[fileExtension.length];
			for(int i=0;i<typelist.length;i++){
				// {"wav","mp3"} gives the dialog the filters "*.wav" and "*.mp3".
				typelist[i] = "*."+fileExtension[i];
			}
			filedialog.setFilterExtensions(typelist);
		}
		String select = filedialog.open();
		// open returns null when the dialog is cancelled.
		if(select!=null){
			addFilePath(select);
		}
	}
	/**
	 * フォルダを追加する。
	 */
	public void execAddFolder(){
			DirectoryDialog filedialog = new DirectoryDialog(table.getShell(),SWT.OPEN );
			String select = filedialog.open();
			if(select!=null){
				addDirectoryPath(select);
			}
	}

	/**
	 * 選択されているファイルを削除する
	 */
	public void execDeleteFile() {
		// Only the one row reported by getSelectionIndex is removed; its text is read first
		// because remove disposes the item.
		int select  = table.getSelectionIndex();
		if(select!=-1){
			String path = table.getItem(select).getText();
			table.remove(select);
			fireRemoveFile(table, path);
		}
	}
	/**
	 * 全てのファイルを削除する
	 */
	public void execDeleteAll(){
		int size = table.getItemCount();
		// Walking from the last row down means removing row i never shifts the indices still to
		// visit; listeners get one removal per row.
		for(int i=size-1;i>=0;i--){
			String path = table.getItem(i).getText();
			table.remove(i);
			fireRemoveFile(table, path);
		}
	}


	public Table getTable() {
		return table;
	}


	public void setTable(Table table) {
		this.table = table;
	}


	/**
	 * ;(セミコロン)区切りのファイルパスからアイテムを作成する
	 */
	public void setFileListText(String fileText) {
		if (fileText!=null && fileText.length() > 0) {
			// Each part goes through addDragAndDropFile, so the file system decides file or folder
			// and the filters apply again; "a.wav;music" adds music as a folder only if that
			// directory exists.
			String[] paths = fileText.split(";");
			for (int i = 0; i < paths.length; i++) {
				this.addDragAndDropFile(paths[i]);
			}
		} else {
			return;
		}
	}
	public String[] getFiles(){
		String[] files = new String[table.getItemCount()];
		for(int i =0;i<files.length;i++){
			files[i] = table.getItem(i).getText();
			
		}
		return files;
	}
	public int countFile(){
		return table.getItemCount();
	}

	/**
	 * 全てのファイルパスを;区切りで取得する
	 */
	public String getFileListText() {
		String[] files = getFiles();
		String file = "";
		// Rows a, b, c give "a;b;c", the form setFileListText splits again.
		for (int i = 0; i < files.length; i++) {
			file += files[i];
			if (i != files.length - 1) {
				file += ";";
			}
		}
		return file;
	}

	/**
	 * ファイルのパスとして、拡張子フィルターにかけた上でリストに追加
	 * @param path
	 */
	protected void addFilePath(String path){
		if(fileExtension!=null){
			for(int i=0;i<fileExtension.length;i++){
				// The path is lower-cased but the extension is not, so extensions must be given in
				// lower case; the break adds a path once even if several extensions match.
				if(path.toLowerCase().endsWith(fileExtension[i])){
					this.addFileItem(path);
					this.fireAddFile(table,path);
					break;
				}
			}
		}else{
			this.addFileItem(path);
			// Listeners receive only the paths that were added.
			this.fireAddFile(table,path);
		}
	}
	

	/**
	 * フォルダーとして、必要に応じてパスとしてリストに追加
	 * @param dirPath　追加対象のパス
	 */
	protected void addDirectoryPath(String dirPath){
		// With folders disabled the path is dropped without a row or event.
		if(this.acceptFolder){
			this.addDirectoryItem(dirPath);
			this.fireAddFile(table,dirPath);
		}
	}

	public void mouseDoubleClick(MouseEvent arg0) {

	}

	public void mouseDown(MouseEvent arg0) {

		// A left click on empty space clears the selection, so the next right click finds the
		// delete item disabled.
		if (arg0.button ==1) {
			TableItem ti = table.getItem(new org.eclipse.swt.graphics.Point(
					arg0.x, arg0.y));
			if (ti == null) {
				table.setSelection(-1);
			}
		}
		if (arg0.button == 3) {
			if (table.getSelectionIndex() == -1) {
				deletefile.setEnabled(false);
			} else {
				deletefile.setEnabled(true);
			}
		}
	}

	public void mouseUp(MouseEvent arg0) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// 127 is the Delete key code (SWT.DEL).
		if(e.keyCode==127){
			this.execDeleteFile();
		}
	}

	public String[] getFileExtension() {
		return fileExtension;
	}

	/**
	 * テーブルの格納するファイル拡張子を設定する。null指定でフィルタリング無しとなる。　
	 * @param fileExtension
	 */
	public void setFileExtension(String[] fileExtension) {
		this.fileExtension = fileExtension;
	}
	/**
	 * Listeners are notified in registration order.
	 */
	private List fileListChangeListener = new Vector();
	public synchronized void removeFileListChangeListener(FileStatusChangeListener listener) {
		fileListChangeListener.remove(listener);
	}
	public synchronized void addFileListChangeListener(FileStatusChangeListener listener) {
		fileListChangeListener.add(listener);
	}

	public void fireRemoveFile(Widget widget, String callback) {
		// Both widget and item are set to the table; the event carries the affected path.
		FileStatusChangeEvent fe = new FileStatusChangeEvent(this,callback);
		fe.widget = widget;
		fe.item = widget;
		// Listeners are copied under the same lock that add and remove use, so a listener that
		// registers or unregisters during a callback changes only later notifications.
		synchronized (this) {
			FileStatusChangeListener[] listneres = (FileStatusChangeListener[]) fileListChangeListener
					.toArray(new FileStatusChangeListener[fileListChangeListener
							.size()]);
			for (int i = 0;i<listneres.length;i++) {
				listneres[i].removeList(fe);
			}
		}
	}
	public void fireAddFile(Widget widget, String callback) {
		FileStatusChangeEvent fe = new FileStatusChangeEvent(this,callback);
		fe.widget = widget;
		fe.item = widget;
		synchronized (this) {
			FileStatusChangeListener[] listneres = (FileStatusChangeListener[]) fileListChangeListener
					.toArray(new FileStatusChangeListener[fileListChangeListener
							.size()]);
			for (int i = 0;i<listneres.length;i++) {
				listneres[i].addList(fe);
			}
		}
	}

	public static class DropMonitor extends CopyDropTargetAdapter{
		final AbstractFileListTable owner; 
		public DropMonitor(AbstractFileListTable table){
			this.owner = table;
		}
		@Override
		public void drop(DropTargetEvent event) {
			// FileTransfer delivers the dropped paths as a String array.
			String[] files = (String[])event.data;
			for(int i=0;i<files.length;i++){
				owner.addDragAndDropFile(files[i]);
			}
		}
	}

	public void addDragAndDropFile(String target){
		File file = new File(target);
		// isDirectory is false for paths that do not exist, so those take the file branch and its
		// extension filter.
		if(file.isDirectory()){
			this.addDirectoryPath(target);
		}else{
			this.addFilePath(target);
		}
	}


	public DropTargetListener getDropMonitor(){
		return this.monitor ;
	}
	/**
	 * A separate DropMonitor from the one registered on the table in the constructor; both add
	 * paths through addDragAndDropFile.
	 */
	private DropTargetListener monitor = new DropMonitor(this);
}

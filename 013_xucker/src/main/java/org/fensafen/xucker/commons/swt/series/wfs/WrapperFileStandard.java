/*
 * Builds an SWT window around an external command: an input file list, an output-folder choice, an
 * options group for subclasses, and an execute button that runs the command over the listed files
 * and shows the results in a dialog. The constructor calls beforeInit first, so the subclass can
 * set iconPath, logoPath, allowFileExtension, myselfExeName and labels, which the constructor
 * reads right away. It calls afterInit last, when every widget exists. Checkbox clicks, folder
 * choices, drops and file-list changes all end in checkExecuteButton, which decides whether
 * execute is enabled. The command path comes from a properties file next to the located
 * executable, and is updated when the setting dialog's OK is clicked.
 */
package org.fensafen.xucker.commons.swt.series.wfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.swt.series.FileListTypeMenu;
import org.fensafen.xucker.commons.swt.series.PropertyMenuListener;
import org.fensafen.xucker.commons.swt.series.ResultData;
import org.fensafen.xucker.commons.swt.series.ResultDialog;
import org.fensafen.xucker.rcp.ui.FileListTable;
import org.fensafen.xucker.rcp.ui.FileStatusChangeEvent;
import org.fensafen.xucker.rcp.ui.FileStatusChangeListener;
import org.fensafen.xucker.commons.swt.ui.OkCancelDialog;
import org.fensafen.xucker.commons.swt.ui.OkCancelDialogListener;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.commons.util.FileProperties;
import org.fensafen.xucker.rcp.ui.CopyDropTargetAdapter;

/**
 * The instance registers itself as the listener for its own widgets, the file list, the context
 * menu and the OK/Cancel dialog, so all callbacks arrive here.
 */
public abstract class WrapperFileStandard implements SelectionListener, FileStatusChangeListener,OkCancelDialogListener,PropertyMenuListener{
	
	protected Group group1;
   	protected Button sameoutput;
    protected Text outputLabel;
	protected Button outputButton;
    protected Group optionGroup;
	protected Button executeButton;
	protected Group group3;
	protected Table table1;
    protected Group group4;
	
	protected CCombo level;
	protected FileListTable listTable;
	protected Shell shell;
	protected Image logoImage;
	
	/**
	 * Shown in the window title and passed to the context menu.
	 */
	protected double version = 0.1;
	protected String url = "http://www.sample-app.example/";
	protected String APP_NAME = "Wrapper";
	
	protected String defaultCommandPath;
	protected String logoPath;
	protected String iconPath;
	protected String commandName;
	protected String exeName = "exe";
	protected String[] resultLabels;
	protected int[] resultWidths;
	
	/**
	 * Read when the checkbox is built, so a subclass can replace it in beforeInit.
	 */
	protected String sameoutputLabel = "入力と同じ箇所へ出力";
	
	protected String settingLabel = "設定";
	protected String execLabel = "実行";
	protected String[] allowFileExtension;

	/**
	 * The file searched for by ApplicationUtil.searchFileAroundClass; propertyName is resolved in
	 * that file's folder. If the search returns null, fileProperties stays null and stored command
	 * paths are neither read nor saved.
	 */
	protected String myselfExeName;
	protected String propertyName = "conf.properties";
	
	protected FileProperties fileProperties;
	protected String outputExtension;
	/**
	 * Key shared with the setting dialog's getValue and with the properties file.
	 */
	public final static String COMMAND_PATH = "COMMAND_PATH";
	
	/**
	 * Protected, so subclasses can change the table, output and option group sizes.
	 */
	protected RowData table_rowdata;
	protected RowData output_rowdata;
	protected RowData option_rowdata;
	
	protected abstract void beforeInit();
	protected abstract void afterInit();

	public WrapperFileStandard(Shell shell) {
		this.shell = shell;
		this.beforeInit();//それぞれターゲットごとのデータの設定
		// Runs after beforeInit because it needs myselfExeName and propertyName.
		this.loadProperties();
		// The finally block closes the stream even if building the Image throws.
		InputStream iconStream = WrapperFileStandard.class.getClassLoader().getResourceAsStream(iconPath);
		try {
			shell.setImage(new Image(Display.getCurrent(),iconStream));
		} finally {
			closeStream(iconStream);
		}
		shell.setText(APP_NAME + " " + version);
		// Each group is 480 wide, so the row layout puts one group per row inside the 500-wide
		// window.
		shell.setBounds(0, 0, 500, 400);
		RowLayout layout = new RowLayout();
		shell.setLayout(layout);
		group3 = new Group(shell, SWT.NONE);
		group3.setText("入力");
        RowData group3_data = new RowData();
        group3_data.width = 480;
        group3.setLayoutData(group3_data);
        RowLayout group3_layout = new RowLayout();
        group3.setLayout(group3_layout);
		listTable = new FileListTable(group3, SWT.NONE);
		listTable.addFileListChangeListener(this);
		listTable.setFileExtension(allowFileExtension);
		table1 = listTable.getTable();
		table1.setLinesVisible(true);
		table_rowdata = new RowData();
		table_rowdata.width = 455;
		table_rowdata.height = 130;
		table1.setLayoutData(table_rowdata);
		TableColumn table1_column = new TableColumn(table1, SWT.NONE);
		table1_column.setWidth(470);
		
		group1 = new Group(shell, SWT.NONE);
		group1.setText("出力");
        output_rowdata = new RowData();
        output_rowdata.width = 480;
        group1.setLayoutData(output_rowdata);
        RowLayout group1_layout = new RowLayout();
        group1.setLayout(group1_layout);
        sameoutput = new Button(group1, SWT.CHECK);
        sameoutput.setText(sameoutputLabel);
        sameoutput.addSelectionListener(this);
        RowData sameoutput_data = new RowData();
        sameoutput.setLayoutData(sameoutput_data);
        outputLabel = new Text(group1, SWT.READ_ONLY);
        outputLabel.setText("");
        outputLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        RowData outputLabel_data = new RowData();
        outputLabel_data.width = 200;
        outputLabel.setLayoutData(outputLabel_data);
        // Dropping files on the output field is accepted as a copy; DropMonitor takes a dropped
        // folder as the output location.
        Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		int operations = DND.DROP_COPY;
		DropTarget target2 = new DropTarget(outputLabel, operations);
		target2.setTransfer(types);
		target2.addDropListener(new DropMonitor(this));
		outputButton = new Button(group1, SWT.NONE);
        outputButton.setText("出力先フォルダー");
        outputButton.addSelectionListener(this);
        RowData outputButton_data = new RowData();
        outputButton.setLayoutData(outputButton_data);
        
        optionGroup = new Group(shell, SWT.NONE);
        optionGroup.setText("オプション");
        option_rowdata = new RowData();
        option_rowdata.width = 480;
        optionGroup.setLayoutData(option_rowdata);
        RowLayout group2_layout = new RowLayout();
        optionGroup.setLayout(group2_layout);
		executeButton = new Button(shell, SWT.NONE);
		executeButton.setText(execLabel);
		// Starts disabled; only checkExecuteButton or a finished run enables it.
		executeButton.setEnabled(false);
		executeButton.addSelectionListener(this);
		shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		RowData optimizeButton_data = new RowData();
		optimizeButton_data.width = 130;
		optimizeButton_data.height = 50;
		executeButton.setLayoutData(optimizeButton_data);
		InputStream logoStream = FileListTable.class.getClassLoader().getResourceAsStream(logoPath);
		try {
			logoImage = new Image(Display.getCurrent(),logoStream);
		} finally {
			closeStream(logoStream);
		}
		Label canvas = new Label(shell, SWT.NONE);
		canvas.setImage(logoImage);
		RowData canvas_data = new RowData();
		canvas_data.width = 350;
		canvas_data.height = 50;
		canvas.setLayoutData(canvas_data);
		
		//ファイルリスト用のコンテキストメニューを作成する
		FileListTypeMenu menu = new FileListTypeMenu(shell,listTable,version,url,APP_NAME);
		menu.setListener(this);
		
		// SWT's setSelection fires no selection event, so do_sameoutput is called directly to
		// disable the output controls and evaluate the execute button.
		sameoutput.setSelection(true);
		this.do_sameoutput();
		// Last, so the subclass can add controls to optionGroup and change the stored RowData.
		this.afterInit();
	}
	private void loadProperties(){
		File exeFile = ApplicationUtil.searchFileAroundClass(myselfExeName);
		if(exeFile != null){
			File propertyFile = new File(exeFile.getParent(),propertyName);
			fileProperties = new FileProperties(propertyFile);
		}
	}
	private void saveProperties(){
		if(fileProperties != null)fileProperties.save();
	}
	/**
	 * Accepts null, which getResourceAsStream returns when a resource is missing. Close errors are
	 * printed, not rethrown.
	 */
	private static void closeStream(InputStream in){
		if(in == null)return;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches by comparing the event source with each widget field by identity; other sources
	 * are ignored.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if(source == sameoutput)do_sameoutput();
		else if(source == outputButton)do_outputButton();
		else if(source == executeButton)do_executeButton();
		else if(source == table1)do_table1();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	/**
	 * 
	 * 入力場所と同じファイルへ出力
	 */
	private void do_sameoutput(){
		// When output goes next to the input, the folder button and field are disabled. Their text
		// is kept and is simply ignored at run time.
		if(sameoutput.getSelection() == true){
			outputButton.setEnabled(false);
			outputLabel.setEnabled(false);
		}else {
			outputButton.setEnabled(true);
			outputLabel.setEnabled(true);
		}
		this.checkExecuteButton();
	}
	//出力先フォルダー
	public void do_outputButton() {
		DirectoryDialog dialog = new DirectoryDialog(shell,SWT.OPEN);
		String file = dialog.open();
		// A cancelled dialog returns null, which leaves the previous folder in place.
		if(file != null){
			outputLabel.setText(file);
		}
		this.checkExecuteButton();
	}
	public void do_executeButton(){
		// Disabled while the run is in progress and always re-enabled at the end, even if
		// checkExecuteButton would keep it off.
		executeButton.setEnabled(false);
		
		File commandFile = null;
		// The stored path is used only when it is non-empty and the file exists; otherwise
		// defaultCommandPath is used, if it exists.
		String commandPath = fileProperties != null ? fileProperties.get(COMMAND_PATH) : null;
		if(commandPath != null && !commandPath.equals("")){
			commandFile = new File(commandPath);
			if(!commandFile.exists())commandFile = null;
		}
		if(commandFile == null)commandFile = new File(this.defaultCommandPath);
		
		// If neither the stored path nor defaultCommandPath exists, only an error box is shown and
		// nothing runs.
		if(commandFile.exists()){
		 // A new executer is made for each click, so no files or results carry over between runs.
		 WrapperExecuter executer = this.createWrapperExecuter();
		 executer.setResultLabel(this.resultLabels);
		 executer.setCommandPath(commandFile.getAbsolutePath());
		 executer.setOutputExtension(this.outputExtension);
		 executer.setAllowExtension(this.allowFileExtension);
		 // The folder is passed only when the checkbox is off and the field is not empty. With the
		 // checkbox on, no output is set, even if the field holds "C:\out".
		 if(outputLabel.getText().length() > 0 && sameoutput.getSelection() == false)
		 	executer.setOutput(new File(outputLabel.getText()));
		 String[] files = listTable.getFiles();
		 for (int i = 0; i < files.length; i++) {
			executer.addFile(files[i]);
		 }
		 // An IOException is only printed, and the result dialog still opens with whatever
		 // getResultData returns.
		 try {
		 	executer.execute();
		 } catch (IOException e) {
			e.printStackTrace();
		 }
		 ResultData[] data = executer.getResultData();
		 // The results appear in a new child shell of the main window, one per run.
		 Shell childShell = new Shell(shell);
		 ResultDialog dialog = new ResultDialog(childShell, this.resultLabels,this.resultWidths);
		 dialog.setResultData(data);
		 childShell.open();
		}else {
			MessageBox dialog = new MessageBox(shell,SWT.ICON_ERROR);
			dialog.setText("エラー");
			// Names exeName, not the path that was tried.
			dialog.setMessage(this.exeName + " が見つかりません");
			dialog.open();
		}
		executeButton.setEnabled(true);
	}
	protected abstract WrapperExecuter createWrapperExecuter();

	
	public void do_table1(){
		System.out.println("table1");
	}
	public void do_menu1(){
		System.out.println("menu1");
	}
	public void do_addFileMenu() {
		System.out.println("addFileMenu");
	}
	public void do_addFolderMenu() {
		System.out.println("addFolderMenu");
	}
	/**
	 * Listens on the output field and writes a dropped folder into the wrapper's outputLabel.
	 */
	public static class DropMonitor extends CopyDropTargetAdapter{
		final WrapperFileStandard wrapper;
		public DropMonitor(WrapperFileStandard wrapper){
			this.wrapper = wrapper;
		}
	    public void drop(DropTargetEvent e) {
	      // FileTransfer supplies the dropped paths as a String array.
	      String[] files = (String[]) e.data;
	      String tmpText = "";
	      for (int i = 0; i < files.length; i++) {
	        File file = new File(files[i]);
	        // Plain files are skipped. If several folders are dropped, the last one in the array
	        // wins.
	        if (file.isDirectory()) {
	          wrapper.outputLabel.setText(files[i]);
	        }
	      }
	      wrapper.checkExecuteButton();
	    }
    
	}
	/* (non-Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.FileStatusChangeListener#removeList(org.fensafen.xucker.commons.swt.ui.FileStatusChangeEvent)
	 */
	public void removeList(FileStatusChangeEvent e) {
		this.checkExecuteButton();
	}
	/**
	 * Enabled only with at least one listed file and an output choice, meaning either the checkbox
	 * is on or the folder field is not empty. For example, 2 files, checkbox off and empty field
	 * gives disabled; typing a folder then enables it.
	 */
	protected void checkExecuteButton(){
		if(this.listTable.getFileCount() > 0 && (sameoutput.getSelection() == true || outputLabel.getText().length() > 0)){
			executeButton.setEnabled(true);
		}else { executeButton.setEnabled(false); }
	}
	/* (non-Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.FileStatusChangeListener#addList(org.fensafen.xucker.commons.swt.ui.FileStatusChangeEvent)
	 */
	public void addList(FileStatusChangeEvent e) {
		this.checkExecuteButton();
		
	}
	
	/* (非 Javadoc)
	 * @see org.fensafen.xucker.commons.swt.ui.OkCancelDialogListener#clickOkButton(org.fensafen.xucker.commons.swt.ui.OkCancelDialog)
	 */
	public void clickOkButton(OkCancelDialog dialog) {
		// The dialog returns null for an empty path, so clearing the field never overwrites the
		// stored value. Nothing is saved when no properties file was located.
		String path = (String)dialog.getValue(WrapperFileStandard.COMMAND_PATH);
		if(path != null && fileProperties != null){
			this.fileProperties.set(WrapperFileStandard.COMMAND_PATH,path);
			this.saveProperties();
		}
	}
	
	/**
	 * Subclasses open their setting dialog here, which reports back through clickOkButton.
	 */
	public abstract void openProperty();
}

/*
 * Exports the audio behind chosen subtitle frames as separate numbered files in a chosen folder,
 * each optionally repeated, with silent gaps for non-MP3 input. The constructor builds the
 * widgets, and the OK handler collects the frames from the main window's subtitle list according
 * to the mark filter. It then reads the repeat and gap settings and starts a worker thread that
 * runs run(). The worker cuts each frame, writes the repeated file and hands progress, error and
 * completion work back to the UI thread through the inner Runnable classes. The stopper flag is
 * shared between the cancel button on the UI thread and the worker loop, cutter and MP3 search,
 * which poll it through isStopped.
 */
package org.fensafen.xucker.subplayer;

import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.commons.audio.splitter.AudioCutter;
import org.fensafen.xucker.commons.audio.splitter.JavaSoundWaveAudioCutter;
import org.fensafen.xucker.commons.audio.splitter.StopperOfAudioCutter;
import org.fensafen.xucker.commons.swt.ui.FileDirChoicer;
import org.fensafen.xucker.mp3.JavaLayerMP3Cutter;
import org.fensafen.xucker.mp3.MP3SearchTime;
import org.fensafen.xucker.mp3.MP3Utils;
import org.fensafen.xucker.subtitle.StandardSubObject;

public class SubPlayExportAudioDialog
  implements SelectionListener, StopperOfAudioCutter, Runnable {
	private Button okButton;
	private Button cancelButton;
	Shell shell;
	SubPlayMain main;
	/**
	 * Self reference handed to the audio cutter as its stopper, so the cutter polls this dialog's
	 * isStopped.
	 */
	SubPlayExportAudioDialog dialog = this;
	/**
	 * True from an OK press until the run is stopped or reset; it decides whether the cancel
	 * button stops the export or closes the dialog.
	 */
	private boolean executing;
	private Button frameAll;
	private Button frameMark;
	private Button frameUnmark;
	private Group group1;
	private FileDirChoicer baseDir;
	private FileDirChoicer secondSub;
	private FileDirChoicer firstWav;
	/**
	 * Gap in seconds and repeat count, copied from the combos at OK press so the worker never
	 * reads widgets.
	 */
	private double spaceTime;
	private int repeatTime;
	/**
	 * Set by the cancel button or by a disposed shell, and cleared at the start of each run.
	 */
	boolean stopper;
	private ProgressBar progressBar;
	private Combo repeatCombo;
	/**
	 * Frames chosen for the current export, rebuilt on every OK press.
	 */
	private List useSub;
	private File dir;
	private Combo spaceCombo;
	private Display display;
	public static Log log = LogFactory.getLog(SubPlayExportAudioDialog.class);

	/**
	 * Reads the output base-folder chooser.
	 */
	public String getFirstSubFilePath() {
		return baseDir.getAbsoluteFilePath();
	}

	public void setFirstSubFilePath(String firstSubFilePath) {
		this.baseDir.setFilePath(firstSubFilePath);
	}

	public String getFirstWavFilePath() {
		return this.firstWav.getAbsoluteFilePath();
	}

	public void setFirstWavFilePath(String firstWavFilePath) {
		this.firstWav.setFilePath(firstWavFilePath);
	}

	public String getSecondSubFilePath() {
		return this.secondSub.getAbsoluteFilePath();
	}

	public void setSecondSubFilePath(String secondSubFilePath) {
		this.secondSub.setFilePath(secondSubFilePath);
	}
	public Shell getShell() {
		return shell;
	}
	public void setShell(Shell shell) {
		this.shell = shell;
	}


	public SubPlayExportAudioDialog(SubPlayMain main, Shell shell) {
		this.main = main;
		this.shell = shell;
		shell.setText("音声の出力");
		shell.setBounds(50,50,370,200);
		RowLayout layout = new RowLayout();
    shell.setLayout(layout);
    
    this.group1 = new Group(shell,SWT.NONE);
	group1.setText("出力先 ベースフォルダー");
	RowData group1_data = new RowData();
	group1_data.width = 350;
    this.group1.setLayoutData(group1_data);
    RowLayout group1_layout = new RowLayout();
    this.group1.setLayout(group1_layout);
    
    // Output base folder, preset to the process working directory.
    baseDir = new FileDirChoicer(group1,0,1,null,true);
	baseDir.setFilePath(SystemUtils.USER_DIR);
		
	Group frameGroup = new Group(shell, SWT.NONE);
	RowLayout frameGroup_layout = new RowLayout();
	frameGroup.setLayout(frameGroup_layout);
	frameGroup.setText("フレーム選択");
	RowData secondSubGroup_data = new RowData();
	secondSubGroup_data.width = 350;
	
	frameGroup.setLayoutData(secondSubGroup_data);
	frameAll = new Button(frameGroup, SWT.RADIO);
	frameAll.setText("すべて");
	frameMark = new Button(frameGroup, SWT.RADIO);
	frameMark.setText("マーク有りのみ");
	frameUnmark = new Button(frameGroup, SWT.RADIO);
	frameUnmark.setText("マーク無しのみ");
	frameAll.setSelection(true);


	Group repeatGroup = new Group(shell, SWT.NONE);
	RowLayout repeatGroup_layout = new RowLayout();
	repeatGroup.setLayout(repeatGroup_layout);
	repeatGroup.setText("繰り返し");
	RowData wavegroup_data = new RowData();
	wavegroup_data.width = 350;
	repeatGroup.setLayoutData(wavegroup_data);
	
	Label r1 = new Label(repeatGroup,SWT.NONE);
	r1.setText("繰り返し回数");
	repeatCombo = new Combo(repeatGroup,SWT.READ_ONLY);
	RowData tmp;
	tmp = new RowData();
	tmp.width = 30;
	this.repeatCombo.setLayoutData(tmp);
	repeatCombo.add("1");
	repeatCombo.add("3");
	repeatCombo.add("5");
	repeatCombo.add("10");
	repeatCombo.add("20");
	repeatCombo.add("30");
	repeatCombo.select(0);
	Label r2 = new Label(repeatGroup,SWT.NONE);
	r2.setText("回");
	Label r23 = new Label(repeatGroup,SWT.NONE);
	r23.setText("空白");
	r23.setToolTipText("MP3ファイルの空白は現在サポートされていません");
	spaceCombo = new Combo(repeatGroup,SWT.READ_ONLY);
	tmp = new RowData();
	tmp.width = 30;
	this.spaceCombo.setLayoutData(tmp);

	spaceCombo.add("0");
	spaceCombo.add("0.5");
	spaceCombo.add("1");
	spaceCombo.add("3");
	spaceCombo.add("5");
	spaceCombo.add("10");
	spaceCombo.select(0);
	Label r3 = new Label(repeatGroup,SWT.NONE);
	r3.setText("秒");

	this.progressBar = new ProgressBar(this.shell,SWT.NONE);
	
	okButton = new Button(shell, 0);
	okButton.setText("　出力開始　");
	okButton.addSelectionListener(this);
    RowData okButton_data = new RowData();
    this.okButton.setLayoutData(okButton_data);
    
    cancelButton = new Button(shell, 0);
    cancelButton.setText("キャンセル");
    cancelButton.addSelectionListener(this);
    RowData cancelButton_data = new RowData();
    this.cancelButton.setLayoutData(cancelButton_data);

	String str = main.getSubPlayFileXmlObject().getFirstWavFilePath();
	// The MP3 branch of run repeats the cut without any gap, so the gap choice is disabled for an
	// MP3 source.
	if(str.endsWith(".mp3")){
		spaceCombo.setEnabled(false);

	}
	}

	/**
	 * Both buttons share this listener, so the event source picks the action.
	 */
	public void widgetSelected(SelectionEvent event) {
		Object target = event.getSource();
		if (target == null) {
			System.out.println("target==null");
		}else if (target == okButton) {
			do_okButton();
		} else if (target == cancelButton) {
			do_cancelButton();
		}
		
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		
	}

	public void do_okButton() {
		this.okButton.setEnabled(false);
		this.cancelButton.setText("中止");
		executing = true;
		// The combos are read-only with item 0 preselected, so a selection always exists; picking
		// "10" and "0.5" gives repeatTime 10 and spaceTime 0.5.
		repeatTime  = Integer.parseInt(this.repeatCombo.getItem(this.repeatCombo.getSelectionIndex()));
		this.spaceTime  = Double.parseDouble(this.spaceCombo.getItem(this.spaceCombo.getSelectionIndex()));
		List subList = main.getSublist();

		// コピー対象のフレーム列を取得
		this.useSub = new Vector();
		// The mark radio keeps only frames the main window's mark controller reports as marked,
		// the unmark radio keeps the rest, and otherwise every frame is used.
		if(this.frameMark.getSelection()){
			SubPlayMain.log.trace("frameMark selected");
			for (int i = 0; i < subList.size(); i++) {
				if(main.getMarkControler().isMarked((StandardSubObject)subList.get(i))){
					this.useSub.add(subList.get(i));
					log.trace("add frame "+i);
				}
			}
		}else if(this.frameUnmark.getSelection()){
			log.trace("frameMark unselected");
			for (int i = 0; i < subList.size(); i++) {
				if(!main.getMarkControler().isMarked((StandardSubObject)subList.get(i))){
					this.useSub.add(subList.get(i));
					log.trace("add frame "+i);
				}
			}
		}else{
			log.trace("frameMark all");
			for (int i = 0; i < subList.size(); i++) {
				this.useSub.add(subList.get(i));
			}
		}
		int totalFrameSize = this.useSub.size();
		progressBar.setSelection(0);
		// Each finished frame posts i+1, so the bar reaches this maximum exactly when all frames
		// are written.
		progressBar.setMaximum(totalFrameSize);

		// Folder and display are captured here on the UI thread because the worker must not query
		// widgets.
		dir = baseDir.getFile();
		display = shell.getDisplay();
		Thread thread =  new Thread(this);
		thread.start();
	}
	public void run(){
		// Cleared so that a stop from an earlier run does not end this one at once.
		this.stopper = false;
		String path = main.getSubPlayFileXmlObject().getFirstWavFilePath();
		AudioCutter cutter =null;
		boolean mp3 = false;
		// Only a lowercase ".mp3" suffix selects the MP3 cutter and byte-offset search; any other
		// file goes to the wave cutter.
		if(path.endsWith(".mp3")){
			cutter = new JavaLayerMP3Cutter();
			mp3 = true;
		}else{
			cutter = new JavaSoundWaveAudioCutter();
		}
		cutter.setStopper(dialog);
		File inputFile = new File(path);

		MP3SearchTime st = null;
		// One time-to-byte search object serves the whole run; if it cannot be opened, an error
		// box is shown and nothing is exported.
		if(path.endsWith(".mp3")){
			try {
				st = new MP3SearchTime(inputFile);
				

				st.setStopper(this);
			} catch (IOException e2) {
				e2.printStackTrace();
				display.syncExec(new ErrorAction(inputFile.getAbsolutePath()));
				return;
			}
		}

		for (int i = 0; i < useSub.size(); i++) {
			// Closing the dialog during the export is treated the same as pressing stop.
			if(shell.isDisposed()){
				stopper = true;
			}
			if(stopper) break;

			// Output names are numbered from 1 in frame order, e.g. the third frame of "talk.wav"
			// becomes "talk0003.wav".
			String newName = createNewFileName(inputFile.getName(),i+1);
			StandardSubObject sub = (StandardSubObject)useSub.get(i);
			File tmpFile = null;
			try {
				// The raw cut goes to a temp file first, then the repeated result is written under
				// the final name in the output folder.
				tmpFile = File.createTempFile("tmp",newName);
				log.trace("create tmpFile:"+tmpFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				display.syncExec(new ErrorAction(new File(dir,newName).getAbsolutePath()));
				return;
			}
		try{
			log.trace("subtime:"+sub.getStartTime()+sub.getEndTime());
			if(mp3){
				long[] times = new long[2];
				times[0] = st.findByte(sub.getStartTime());
				times[1] = st.findByte(sub.getEndTime());
				// -1 comes from a stop during the search, or from a time past the last frame.
				if(stopper){
					tmpFile.delete();
					break;
				}
				// A missing end offset means the frame runs to the end of the file, but a missing
				// start offset cannot be recovered and fails the frame.
				if(times[1] == -1){
					times[1] = inputFile.length();
				}
				if(times[0] == -1){
					throw new IOException("start time out of range");
				}
				// Copies end minus start bytes from the start offset, e.g. offsets 1000 and 5000
				// copy 4000 bytes.
				MP3Utils.copy(inputFile, tmpFile, times[0], times[1]-times[0]);
				WaveUtils.repeatFile(tmpFile, new File(dir,newName),this.repeatTime);
			}else{
				cutter.cut(inputFile, sub.getStartTime(), sub.getEndTime(), tmpFile);
				// The gap is passed in milliseconds, so 0.5 seconds becomes 500.
				WaveUtils.repeatWave(tmpFile, new File(dir,newName),this.repeatTime,(int)(this.spaceTime*1000),false);
			}
		} catch (IOException e1) {
			// Any I/O failure ends the whole export after reporting the target path, not just this
			// frame.
			display.syncExec(new ErrorAction(new File(dir,newName).getAbsolutePath()));
			log.fatal("",e1);
			tmpFile.delete();
			return;
		}
		// The temp file is removed after every frame; success is logged only at trace level,
		// failure always.
		boolean result = tmpFile.delete();
		if (log.isTraceEnabled()|| result == false) {
			if (result) {
				log.trace("delete tmpFile: " + tmpFile.getAbsoluteFile() + " " + result);
			} else {
				log.error("delete faild tmpFile: " + tmpFile.getAbsoluteFile());
			}
		}
			// Posted asynchronously so the worker does not wait for the UI thread to repaint.
			display.asyncExec(new SetProgressbar(i+1));
		}
		// A stopped run resets the buttons for another try. A completed run reports success and
		// closes the dialog.
		// A dialog closed during the export has nothing left to reset.
		if(shell.isDisposed()) return;
		if(!stopper){

			display.syncExec(new FinishAction());
		}else{
			display.syncExec(new InitAction());
		}
	}
	/**
	 * Runs later on the UI thread, possibly after the dialog closed, so the bar is checked for
	 * disposal first.
	 */
	public class SetProgressbar implements Runnable{

		int value;
		public SetProgressbar(int value){
			this.value=value;
		}
		public void run() {
			if (!progressBar.isDisposed()) progressBar.setSelection(value);
			
		}
		
	}
	/**
	 * Returns the dialog to its idle state so the user can start another export.
	 */
	public class InitAction implements Runnable{

		public void run() {
			progressBar.setSelection(0);
			executing = false;
			okButton.setEnabled(true);
			cancelButton.setText("キャンセル"); 
			
		}
		
	}
	/**
	 * Shows the success message, then closes the dialog; with zero selected frames this runs
	 * straight away.
	 */
	public class FinishAction implements Runnable{

		public void run() {
			log.trace("finish output");
			MessageBox box = new MessageBox(shell);
			box.setMessage("出力が完了しました");
			box.open();
			shell.close();
			
		}
		
	}
	/**
	 * Shows the failing path and then resets the buttons within the same UI-thread call.
	 */
	public class ErrorAction implements Runnable{
		private String fileName;
		public ErrorAction(String fileName){
			this.fileName = fileName;
		}
		public void run() {
			log.trace("error output");
			MessageBox box = new MessageBox(shell,SWT.ICON_ERROR) ;
			box.setMessage("ファイルの出力に失敗しました。ディスクの容量が足りないか、ファイルを使用中かもしれません。\n"+fileName);
			box.open();
			new InitAction().run();
		}
		
	}

	/**
	 * Inserts a zero-padded index of at least four digits before the extension, e.g. ("a.wav", 12)
	 * gives "a0012.wav" and 12345 stays five digits; a name without a dot returns null.
	 */
	public String createNewFileName(String name,int index){
		int last =  name.lastIndexOf(".");
		if(last == -1){
			log.fatal("wrong file name:"+name);
			return null;
		}
		String indexName =""+index;
		int numberSize=4;
		while(indexName.length()<numberSize){
			indexName = "0" + indexName;
		}
		return name.substring(0, last)+indexName+name.substring(last);
	}
	/**
	 * During a run the button only raises the stop flag, and the worker resets the dialog when it
	 * sees it; when idle it closes the dialog.
	 */
	public void do_cancelButton() {
		if(executing){
			stopper = true;
			executing = false;
		}else{
			this.shell.close();
		}
		
	}
	/**
	 * Polled by the cutter and the MP3 search so a long cut or search can end early.
	 */
	public boolean isStopped() {
		return stopper;
	}

}

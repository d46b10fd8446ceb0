/*
 * Builds an SWT dialog that exports the audio behind each chosen subtitle entry as its own
 * numbered file. The user picks an output folder, which entries to use (all, marked only or
 * unmarked only), a repeat count and a gap in seconds. do_okButton reads these settings on the UI
 * thread, filters main's subtitle list into useSub and starts a worker thread that runs run().
 * run() cuts each entry from the source audio into a temp file, repeats it into the output folder,
 * and posts progress, error, finish or reset actions back through the Display. The stopper flag is
 * shared by the cancel button, the window-disposed checks, and the cutter and MP3 searcher, which
 * poll it through isStopped().
 */
package org.fensafen.xucker.subplayer;

import java.io.File;
import java.io.IOException;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.audio.AudioUtils;
import org.fensafen.xucker.commons.audio.splitter.AudioCutter;
import org.fensafen.xucker.commons.audio.splitter.JavaSoundWaveAudioCutter;
import org.fensafen.xucker.commons.audio.splitter.StopperOfAudioCutter;
import org.fensafen.xucker.commons.swt.ui.FileDirChoicer;
import org.fensafen.xucker.mp3.JavaLayerMP3Cutter;
import org.fensafen.xucker.mp3.MP3SearchTime;
import org.fensafen.xucker.mp3.MP3Utils;
import org.fensafen.xucker.subtitle.StandardSubObject;

public class SubPlayExportAudioDialog implements SelectionListener, StopperOfAudioCutter,
		Runnable {

	private Group group1;
	private FileDirChoicer baseDir;
	private FileDirChoicer secondSub;
	private FileDirChoicer firstWav;
	public static Log log = LogFactory.getLog(SubPlayExportAudioDialog.class);

	private Button okButton;

	private Button cancelButton;

	Shell shell;

	private Button freettsButton;

	SubPlayMain main;

	/**
	 * Same object as this; it is handed to the cutter as its stopper in run().
	 */
	SubPlayExportAudioDialog dialog = this;
	/**
	 * True from the moment OK is pressed until cancel or InitAction; it decides whether the cancel
	 * button stops the export or closes the window.
	 */
	private boolean executing;

	private Button frameAll;

	private Button frameMark;

	private Button frameUnmark;

	/**
	 * Gap in seconds between repeats, read from spaceCombo when OK is pressed; only the wave path
	 * uses it.
	 */
	private double spaceTime;

	private int repeatTime;

	/**
	 * Raised by the cancel button or when the window is found disposed; the worker loop reads it,
	 * and the cutter and searcher read it through isStopped().
	 */
	boolean stopper;

	private ProgressBar progressBar;

	private Combo repeatCombo;

	/**
	 * Entries chosen when OK is pressed; the worker walks this list, and position i becomes file
	 * number i + 1.
	 */
	private List useSub;

	/**
	 * Output folder, captured on the UI thread before the worker starts so the worker never reads
	 * the chooser widget.
	 */
	private File dir;
	private Combo spaceCombo;

	public String getFirstSubFilePath() {
		return baseDir.getAbsoluteFilePath();
	}

	public void setFirstSubFilePath(String file) {
		baseDir.setFilePath(file);
	}

	public String getFirstWavFilePath() {
		return firstWav.getAbsoluteFilePath();
	}

	public void setFirstWavFilePath(String file) {
		firstWav.setFilePath(file);
	}

	public String getSecondSubFilePath() {
		return secondSub.getAbsoluteFilePath();
	}

	public void setSecondSubFilePath(String file) {
		secondSub.setFilePath(file);
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Create the application window
	 */
	public SubPlayExportAudioDialog(SubPlayMain main, Shell shell) {
		super();
		this.main = main;
		this.shell = shell;

		shell.setText("音声の出力");
		shell.setBounds(50, 50, 370, 200);
		{
			RowLayout rowLayout = new RowLayout();

			shell.setLayout(rowLayout);
		}

		group1 = new Group(shell, SWT.NONE);
		group1.setText("出力先 ベースフォルダー");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			group1.setLayoutData(rowData);
		}
		{
			RowLayout rowLayout = new RowLayout();

			group1.setLayout(rowLayout);
		}

		// 1 selects a directory chooser
		baseDir = new FileDirChoicer(group1, SWT.NULL, 1, null, true);
		baseDir.setFilePath(SystemUtils.USER_DIR);

		Group frameGroup = new Group(shell, SWT.NONE);
		frameGroup.setLayout(new RowLayout());
		frameGroup.setText("フレーム選択");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			frameGroup.setLayoutData(rowData);
		}

		frameAll = new Button(frameGroup, SWT.RADIO);
		frameAll.setText("すべて");
		frameMark = new Button(frameGroup, SWT.RADIO);
		frameMark.setText("マーク有りのみ");
		frameUnmark = new Button(frameGroup, SWT.RADIO);
		frameUnmark.setText("マーク無しのみ");

		frameAll.setSelection(true);

		Group repeatGroup = new Group(shell, SWT.NONE);
		{
			RowLayout rowLayout = new RowLayout();

			repeatGroup.setLayout(rowLayout);
		}
		repeatGroup.setText("繰り返し");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			repeatGroup.setLayoutData(rowData);
		}

		Label label2 = new Label(repeatGroup, SWT.NONE);
		label2.setText("繰り返し回数");

		repeatCombo = new Combo(repeatGroup, SWT.READ_ONLY);
		{
			RowData rowData = new RowData();
			rowData.width = 30;
			repeatCombo.setLayoutData(rowData);
		}
		repeatCombo.add("1");
		repeatCombo.add("3");
		repeatCombo.add("5");
		repeatCombo.add("10");
		repeatCombo.add("20");
		repeatCombo.add("30");

		repeatCombo.select(0);

		Label label3 = new Label(repeatGroup, SWT.NONE);
		label3.setText("回");

		Label label2_1 = new Label(repeatGroup, SWT.NONE);
		label2_1.setText("空白");
		label2_1.setToolTipText("MP3ファイルの空白は現在サポートされていません");

		spaceCombo = new Combo(repeatGroup, SWT.READ_ONLY);
		{
			RowData rowData = new RowData();
			rowData.width = 30;
			spaceCombo.setLayoutData(rowData);
		}
		spaceCombo.add("0");
		spaceCombo.add("0.5");
		spaceCombo.add("1");
		spaceCombo.add("3");
		spaceCombo.add("5");
		spaceCombo.add("10");

		spaceCombo.select(0);

		Label label2_1_1 = new Label(repeatGroup, SWT.NONE);
		label2_1_1.setText("秒");

		progressBar = new ProgressBar(shell, SWT.NONE);

		okButton = new Button(shell, SWT.NONE);
		okButton.setText("　出力開始　");
		okButton.addSelectionListener(this);
		{
			RowData rowData = new RowData();
			okButton.setLayoutData(rowData);
		}

		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("キャンセル");
		cancelButton.addSelectionListener(this);
		{
			RowData rowData = new RowData();
			cancelButton.setLayoutData(rowData);
		}

		// Only the wave branch of run() passes a gap to the repeat step, so the gap choice is
		// disabled for an MP3 source.
		if (main.getSubPlayFileXmlObject().getFirstWavFilePath().endsWith(".mp3")) {
			spaceCombo.setEnabled(false);
		}
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		Object target = e.getSource();
		if (target == null) {
			System.out.println("target==null");
		} else if (target == okButton) {
			do_okButton();
		} else if (target == cancelButton) {
			do_cancelButton();
		}
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		return;
	}

	/**
	 * Reads every widget value here on the UI thread, because SWT widgets may not be touched from
	 * the worker thread started at the end.
	 */
	public void do_okButton() {
		okButton.setEnabled(false);
		cancelButton.setText("中止");
		executing = true;
		// Both combos are read-only and preselected with select(0), so the selection index is
		// always valid; for example, choosing "0.5" gives spaceTime 0.5, which becomes a 500 ms
		// gap later.
		repeatTime = Integer.parseInt(repeatCombo.getItem(repeatCombo.getSelectionIndex()));
		spaceTime = Double.parseDouble(spaceCombo.getItem(spaceCombo.getSelectionIndex()));

		List sublist = main.getSublist();

		// The mark filter is applied once here; marking or unmarking entries during the export
		// does not change what is written.
		useSub = new Vector();
		if (frameMark.getSelection()) {
			SubPlayMain.log.trace("frameMark selected");
			for (int i = 0; i < sublist.size(); i++) {
				if (main.getMarkControler().isMarked((StandardSubObject) sublist.get(i))) {
					useSub.add(sublist.get(i));
					log.trace("add frame " + i);
				}
			}
		} else if (frameUnmark.getSelection()) {
			log.trace("frameMark unselected");
			for (int i = 0; i < sublist.size(); i++) {
				if (!main.getMarkControler().isMarked((StandardSubObject) sublist.get(i))) {
					useSub.add(sublist.get(i));
					log.trace("add frame " + i);
				}
			}
		} else {
			log.trace("frameMark all");
			for (int i = 0; i < sublist.size(); i++) {
				useSub.add(sublist.get(i));
			}
		}
		int length = useSub.size();

		progressBar.setSelection(0);
		// The maximum is the number of chosen entries, and each finished file moves the bar by
		// one.
		progressBar.setMaximum(length);
		dir = baseDir.getFile();
		new Thread(this).start();
	}

	/**
	 * Run on the UI thread through syncExec; shows the failing path, then resets the dialog with
	 * InitAction so the user can start again.
	 */
	public class ErrorAction implements Runnable {
		private String fileName;

		public ErrorAction(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			log.trace("error output");
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
			mb.setMessage("ファイルの出力に失敗しました。ディスクの容量が足りないか、ファイルを使用中かもしれません。\n" + fileName);
			mb.open();
			new InitAction().run();
		}
	};

	/**
	 * Run on the UI thread after every entry has been written; it closes the window once the
	 * message is dismissed.
	 */
	public class FinishAction implements Runnable {
		public void run() {
			log.trace("finish output");
			MessageBox mb = new MessageBox(shell);
			mb.setMessage("出力が完了しました");
			mb.open();
			shell.close();
		}
	};

	/**
	 * Returns the dialog to its idle state after a stop or an error, so OK can be pressed again.
	 */
	public class InitAction implements Runnable {
		public void run() {
			executing = false;
			progressBar.setSelection(0);
			okButton.setEnabled(true);
			cancelButton.setText("キャンセル");
		}
	};

	/**
	 * Worker body: picks an MP3 or wave cutter by the source path's extension, then for each entry
	 * writes a temp segment and repeats it into the output folder, stopping at the first I/O
	 * error.
	 */
	public void run() {
		// Cleared at the start so that a stop from an earlier run does not end this one at once.
		stopper = false;
		Display display = shell.getDisplay();
		String oriPath = main.getSubPlayFileXmlObject().getFirstWavFilePath();
		AudioCutter cutter = null;
		boolean mp3flag = false;
		// The extension test is case-sensitive, so only a path ending in lowercase ".mp3" takes
		// the MP3 branch.
		if (oriPath.endsWith(".mp3")) {
			cutter = new JavaLayerMP3Cutter();
			mp3flag = true;
		} else {
			cutter = new JavaSoundWaveAudioCutter();
		}

		cutter.setStopper(dialog);

		File from = new File(oriPath);
		MP3SearchTime searcher = null;

		// The searcher maps times to byte offsets in the MP3; if it cannot be opened, an error is
		// shown and nothing is written.
		if (oriPath.endsWith(".mp3")) {
			try {
				searcher = new MP3SearchTime(from);
				searcher.setStopper(this);
			} catch (IOException e1) {
				e1.printStackTrace();
				display.syncExec(new ErrorAction(from.getAbsolutePath()));
				return;
			}
		}

		for (int i = 0; i < useSub.size(); i++) {

			// Closing the window during the export counts as a stop.
			if (shell.isDisposed()) {
				stopper = true;
			}

			if (stopper) {
				break;
			}

			// For example, a source named talk.wav and the first entry give talk0001.wav.
			String newFileName = createNewFileName(from.getName(), i + 1);

			StandardSubObject subObject = (StandardSubObject) useSub.get(i);

			File tmpfile = null;
			try {
				// The temp file's name ends with the output name; it holds the single cut before
				// it is repeated.
				tmpfile = File.createTempFile("tmp", newFileName);
				log.trace("create tmpFile:" + tmpfile.getAbsolutePath());
			} catch (IOException e2) {
				e2.printStackTrace();
				display.syncExec(new ErrorAction(new File(dir, (newFileName)).getAbsolutePath()));
				return;
			}

			try {
				log.trace("subtime:" + subObject.getStartTime() + subObject.getEndTime());
				if (mp3flag) {
					long[] bytes = new long[2];
					bytes[0] = searcher.findByte(subObject.getStartTime());
					bytes[1] = searcher.findByte(subObject.getEndTime());
					// findByte polls the stopper, so a stop may arrive during the search; the temp
					// file is removed before leaving the loop.
					if (stopper) {
						tmpfile.delete();
						break;
					}
					// An end offset of -1 means the end time lies past the data, so the copy runs
					// to the end of the file.
					if (bytes[1] == -1) {
						bytes[1] = from.length();
					}
					if (bytes[0] == -1) {
						throw new IOException("start time out of range");
					}
					// The copy length is end minus start; for example, offsets 1000 and 5000 copy
					// 4000 bytes.
					MP3Utils.copy(from, tmpfile, bytes[0], bytes[1] - bytes[0]);
					AudioUtils.repeatFile(tmpfile, new File(dir, (newFileName)),
							repeatTime);
				} else {
					// The wave path cuts by time, then repeats with the gap in milliseconds, for
					// example 0.5 s becomes 500.
					cutter.cut(from, subObject.getStartTime(), subObject.getEndTime(), tmpfile);

					AudioUtils.repeatWave(tmpfile, new File(dir, (newFileName)),
							repeatTime, (int) (spaceTime * 1000), false);
				}
			} catch (IOException e) {
				// Any I/O failure shows the output path, deletes the temp file and ends the whole
				// run; files already written are kept.
				display.syncExec(
						new ErrorAction(new File(dir, (newFileName)).getAbsolutePath()));
				log.fatal("", e);
				tmpfile.delete();
				return;
			}
			// A failed delete is only logged and does not stop the export.
			boolean delete = tmpfile.delete();
			if (log.isTraceEnabled() || !delete) {
				if (delete) {
					log.trace("delete tmpFile: " + tmpfile.getAbsoluteFile() + " " + delete);
				} else {
					log.error("delete faild tmpFile: " + tmpfile.getAbsoluteFile());
				}
			}
			// Checked again before posting progress, so no update is queued for a closed window.
			if (shell.isDisposed()) {
				stopper = true;
				break;
			}
			// asyncExec lets the worker go on without waiting; SetProgressbar also checks that the
			// bar still exists.
			display.asyncExec(new SetProgressbar(i + 1));
		}
		// With the window closed, neither the finish message nor the reset is shown.
		if (shell.isDisposed()) {
			return;
		}
		// A full run closes the window through FinishAction, while a stopped run re-enables the
		// dialog through InitAction.
		if (!stopper) {
			display.syncExec(new FinishAction());
		} else {
			display.syncExec(new InitAction());
		}
	}

	public class SetProgressbar implements Runnable {
		int value;

		public SetProgressbar(int value) {
			this.value = value;
		}

		public void run() {
			if (!progressBar.isDisposed()) {
				progressBar.setSelection(value);
			}
		}
	};

	/**
	 * Splits the name at its last dot and inserts the number, padded to four digits with leading
	 * zeros; for example, "a.b.wav" and 7 give "a.b0007.wav". Numbers of five or more digits are
	 * not shortened, and a name with no dot gives null.
	 */
	public String createNewFileName(String name, int num) {
		String namex;
		String property;
		int index = name.lastIndexOf(".");
		if (index == -1) {
			log.fatal("wrong file name:" + name);
			return null;
		} else {
			namex = name.substring(0, index);
			property = name.substring(index);
		}
		String numS = "" + num;
		int len = 4;
		while (numS.length() < len) {
			numS = "0" + numS;
		}

		return namex + numS + property;
	}

	/**
	 * While an export runs, this only raises the stopper; the worker ends after its current step
	 * and then runs InitAction. Otherwise it closes the window.
	 */
	public void do_cancelButton() {
		if (executing) {
			stopper = true;
			executing = false;
		} else {
			shell.close();
		}
	}

	/**
	 * Polled by the cutter and the MP3 searcher so that a cancel can interrupt long work.
	 */
	public boolean isStopped() {
		return stopper;
	}

}

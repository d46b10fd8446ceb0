/*
 * Builds an SWT dialog for editing the three paths kept in a SubPlayFileXmlObject: the first
 * subtitle file, the second subtitle file and the audio file. The constructor places one file
 * chooser in each of three groups, then fills the choosers from the updater's object, treating a
 * null or empty path as no file. OK calls the updater's update() with this dialog, so the updater
 * can read the new paths through the getters, and then closes the window. Cancel closes the window
 * without calling the updater, which leaves the object unchanged.
 */
package org.fensafen.xucker.subplayer;

import java.io.File;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.fensafen.xucker.commons.swt.ui.FileDirChoicer;

public class SubPlayFileXmlDialog implements SelectionListener {

	private Group group1;
	private FileDirChoicer firstSub;
	private FileDirChoicer secondSub;
	private FileDirChoicer firstWav;

	private Button okButton;

	private Button cancelButton;

	Shell shell;

	/**
	 * Supplies the starting values when the dialog is built and receives the dialog when OK is
	 * pressed.
	 */
	SubPlayFileUpdater updater;

	private Button freettsButton;

	public String getFirstSubFilePath() {
		return firstSub.getAbsoluteFilePath();
	}

	public void setFirstSubFilePath(String file) {
		firstSub.setFilePath(file);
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
	public SubPlayFileXmlDialog(SubPlayFileUpdater updater, Shell shell) {
		super();
		this.updater = updater;
		this.shell = shell;

		shell.setText("字幕情報");
		shell.setBounds(50, 50, 370, 200);
		{
			RowLayout rowLayout = new RowLayout();

			shell.setLayout(rowLayout);
		}

		group1 = new Group(shell, SWT.NONE);
		group1.setText("ファースト字幕ファイル　パス");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			group1.setLayoutData(rowData);
		}
		{
			RowLayout rowLayout = new RowLayout();

			group1.setLayout(rowLayout);
		}

		// 0 selects a file chooser
		firstSub = new FileDirChoicer(group1, SWT.NULL, 0, null, true);
		// The names array gives one label per extension entry in the same order, and the first
		// entry joins two patterns with a semicolon.
		firstSub.setFilterExtensions(new String[] {"*.txt;*.srt", "*.srt", "*.*"});
		firstSub.setFilterNames(new String[] {"字幕ファイル (*.srt *.txt)", "SRTファイル (*.srt)",
				"すべてのファイル (*.*)"});

		Group group = new Group(shell, SWT.NONE);
		{
			RowLayout rowLayout = new RowLayout();

			group.setLayout(rowLayout);
		}
		group.setText("セカンド字幕ファイル　パス");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			group.setLayoutData(rowData);
		}

		// Same chooser settings and filters as the first subtitle chooser.
		secondSub = new FileDirChoicer(group, SWT.NULL, 0, null, true);
		secondSub.setFilterExtensions(new String[] {"*.txt;*.srt", "*.srt", "*.*"});
		secondSub.setFilterNames(new String[] {"字幕ファイル (*.srt *.txt)", "SRTファイル (*.srt)",
				"すべてのファイル (*.*)"});
		;

		// This local group1 hides the field of the same name, so the field keeps referring to the
		// first group.
		Group group1 = new Group(shell, SWT.NONE);
		{
			RowLayout rowLayout = new RowLayout();

			group1.setLayout(rowLayout);
		}
		group1.setText("音声(Wav/Mp3)ファイル　パス");
		{
			RowData rowData = new RowData();
			rowData.width = 350;
			group1.setLayoutData(rowData);
		}

		firstWav = new FileDirChoicer(group1, SWT.NULL, 0, null, true);
		// The audio filter offers only wave and MP3 patterns, with no all-files entry.
		firstWav.setFilterExtensions(new String[] {"*.wav;*.mp3", "*.wav", "*.mp3"});
		firstWav.setFilterNames(new String[] {"対応音声形式(Wav形式/MP3形式)", "Wav形式 (*.wav)",
				"MP3形式 (*.mp3)"});

		okButton = new Button(shell, SWT.NONE);
		okButton.setText("OK");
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

		// Read once here; later changes to the object do not reach the open dialog.
		SubPlayFileXmlObject xmlObject = updater.getSubPlayFileXmlObject();

		{
			// defaultIfNull turns null into "", so one test covers both cases; an empty path
			// clears the chooser instead of creating a File with an empty name.
			String firstSubFilePath = (String) ObjectUtils.defaultIfNull(xmlObject
					.getFirstSubFilePath(), "");
			if (firstSubFilePath.equals("")) {
				firstSub.setFile(null);
			} else {
				firstSub.setFile(new File(firstSubFilePath));
			}
		}

		{
			String secondSubFilePath = (String) ObjectUtils.defaultIfNull(xmlObject
					.getSecondSubFilePath(), "");
			if (secondSubFilePath.equals("")) {
				secondSub.setFile(null);
			} else {
				secondSub.setFile(new File(secondSubFilePath));
			}
		}

		{
			String firstWavFilePath = (String) ObjectUtils.defaultIfNull(xmlObject
					.getFirstWavFilePath(), "");
			if (firstWavFilePath.equals("")) {
				firstWav.setFile(null);
			} else {
				firstWav.setFile(new File(firstWavFilePath));
			}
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
	 * Hands this dialog to the updater, which reads the chosen paths through the getters, then
	 * closes the window.
	 */
	public void do_okButton() {
		updater.update(this);
		shell.close();
	}

	/**
	 * The updater is not called, so nothing typed in the dialog is kept.
	 */
	public void do_cancelButton() {
		shell.close();
	}

}

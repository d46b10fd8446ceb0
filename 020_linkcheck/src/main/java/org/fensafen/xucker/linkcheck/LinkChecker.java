/*
 * An SWT window that checks whether the links inside chosen HTML files point to files that exist,
 * and lists the broken ones. It builds on FileListStandard: beforeConstract sets the result
 * columns and app metadata, createOptionUI builds the option checkboxes, loads saved settings and
 * sets the run button's state, and afterConstract marks construction as finished. For a run,
 * beforeExecute makes a fresh HtmlTester configured from the checkboxes, execFile passes each file
 * to it, and afterExecute turns its errors into red rows and its checked files into blue rows.
 * After construction, each option or list change is written to linkcheck.properties through
 * propertyUpdate, which also refreshes which controls are enabled.
 */
package org.fensafen.xucker.linkcheck;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.swt.series.ResultData;
import org.fensafen.xucker.commons.swt.series.fls.FileListStandard;
import org.fensafen.xucker.commons.swt.ui.FileDirChoicer;
import org.fensafen.xucker.rcp.ui.FileStatusChangeEvent;
import org.fensafen.xucker.rcp.ui.FileStatusChangeListener;
import org.fensafen.xucker.commons.util.FileProperties;
import org.fensafen.xucker.html.HtmlError;
import org.fensafen.xucker.html.HtmlTester;

/**
 * 
 * LinkChecker<br>
 * HTMLファイル内のリンク先が存在するか調べる<br>
 *
 */

public class LinkChecker extends FileListStandard implements
		FileStatusChangeListener {
	/**
	 * When checked, afterExecute also lists every file the tester checked, not only the broken
	 * links.
	 */
	Button showNormalHtmlCheckButton;

	private Button absoluteCheckButton;

	private Button relativeCheckButton;

	private Button htmlCheckButton;

	private Button imageCheckButton;

	private Button otherCheckButton;

	private Button upperCheckButton;

	private Text ignoreText;

	private FileDirChoicer absoluteDirChoicer;

	/**
	 * Keys under which propertyUpdate writes each option and setSetting reads it back from
	 * linkcheck.properties.
	 */
	private final static String FILE_LIST = "FILE_LIST";

	private final static String SHOW_NORMAL_HTML = "SHOW_NORMAL_HTML";

	private final static String SEARCH_ABSOLUTE_PATH = "SEARCH_ABSOLUTE_PATH";

	private final static String SEARCH_RELATIVE_PATH = "SEARCH_RELATIVE_PATH";

	private final static String ABSOLUTE_DIR = "ABSOLUTE_DIR";

	private final static String SEARCH_HTML_FILE = "SEARCH_HTML_FILE";

	private final static String SEARCH_IMAGE_FILE = "SEARCH_IMAGE_FILE";

	private final static String SEARCH_OTHER_FILE = "SEARCH_OTHER_FILE";

	private final static String OTHER_FILE = "OTHER_FILE";

	/**
	 * Stays false until afterConstract, so propertyUpdate ignores list and option changes made
	 * while the window is built and the saved settings are applied.
	 */
	private boolean isInit;

	/**
	 * Stays null when linkcheck.exe is not found near the class; options are then neither loaded
	 * nor saved.
	 */
	private FileProperties filePreference;

	/**
	 * Assigned only in beforeExecute, so execFile and afterExecute depend on beforeExecute having
	 * run first.
	 */
	private HtmlTester tester;

	private final static String SEARCH_UPPER_PATH = "SEARCH_UPPER_PATH";

	public LinkChecker(Shell sh) {
		super(sh);
		new HtmlTester();
	}

	/**
	 * Runs the SWT event loop until the window is disposed; finally closes the shell if it is
	 * still open and disposes the display.
	 */
	public static void main(String args[]) {
		Display dis = new Display();
		Shell sh = new Shell(dis, SWT.CLOSE | SWT.MIN);
		try {
			new LinkChecker(sh);
			sh.open();
			while (!sh.isDisposed()) {
				if (!dis.readAndDispatch())
					dis.sleep();
			}
			dis.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!sh.isDisposed())
				sh.close();
			dis.dispose();
		}
	}

	protected void afterConstract() {
		isInit = true;
	}
	protected void beforeConstract() {
		// These column names also serve as the keys of each ResultData row in afterExecute, so
		// their order matters: index 0 is the message, 1 the URL, 2 the path.
		resultColumnText = new String[] { "結果", "URL", "ファイルパス" };
		resultColumnWidth = new int[] { 230, 120, 130 };
		HOMEPAGE_URL = "http://www.homepage.example/product/linkcheck.html";
		APP_NAME = "LinkChecker";
		ICON_RESOURCE = "org/fensafen/xucker/linkcheck/resource/icon.png";
		EXEC_LABEL = "調べる";
		version = 0.20;
	}

	public void beforeExecute() {
		// A new tester per run, so errors and checked files from an earlier run do not carry over
		// into this one.
		tester = new HtmlTester(); // クリア用
		tester.setTestAbsolutePath(absoluteCheckButton.getSelection());
		tester.setTestHtmlFile(htmlCheckButton.getSelection());
		tester.setTestImageFile(imageCheckButton.getSelection());
		tester.setTestOtherFile(otherCheckButton.getSelection());
		tester.setTestRelativePath(relativeCheckButton.getSelection());
		tester.setTestUpperPath(upperCheckButton.getSelection());
		// The root directory is set only when absolute paths are enabled and a directory has been
		// chosen.
		if (absoluteCheckButton.getSelection()
			&& absoluteDirChoicer.getFile() != null)
			tester.setRootDir(absoluteDirChoicer.getFile().getAbsolutePath());
	}

	public void execFile(File file) {
		tester.doCheck(file);
	}

	public void afterExecute() {
		System.out.println("afterExecute");
		// Each broken link becomes one red row: the message names the missing link target, and the
		// path column joins the error's root dir with its base href.
		HtmlError errors[] = tester.getErrors();
		for (int i = 0; i < errors.length; i++) {
			ResultData data = new ResultData();
			File f = new File(errors[i].getRootDir(), errors[i].getBaseHref());
			data.setValue(resultColumnText[0], "ファイルがありません:" + errors[i].getLinkHref());
			data.setValue(resultColumnText[1], errors[i].getBaseHref());
			data.setColor(new Color(shell.getDisplay(), 255, 0, 0));
			data.setValue(resultColumnText[2], f.getAbsolutePath());
			addResult(data);
		}
		if (showNormalHtmlCheckButton.getSelection()) {
			String files[] = tester.getCheckedFiles();
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				ResultData data = new ResultData();
				// Turns an absolute file path into a URL-like path by cutting off the root dir and
				// turning backslashes into slashes, e.g. root "C:\site" and file
				// "C:\site\a\b.html" give "/a/b.html".
				String dir =
					files[i].substring(tester.getRootDir().length()).replaceAll(
						"\\\\",
						"/");
				data.setValue(resultColumnText[1], dir);
				data.setValue(resultColumnText[2], files[i]);
				data.setColor(new Color(shell.getDisplay(), 0, 0, 255));
				addResult(data);
			}
		}
		System.out.println("error");
		// The information box appears only when there are no errors at all; checked-file rows
		// alone do not count.
		if (errors.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			box.setMessage("エラーはありませんでした");
			box.open();
		}
	}

	protected void createOptionUI(Group group) {
		shell.setSize(500, 510);
		fileListTableRowData.height = 70;
		// Registering this object makes file list changes call addList or removeList, which save
		// the settings and refresh the run button.
		fileListTable.addFileListChangeListener(this);
		// Only html, htm and shtml files are accepted into the list.
		fileListTable.setFileExtension(new String[] { "html", "htm", "shtml" });
		group.setText("");
		RowData data = null;
		data = new RowData();
		data.width = 480;
		group.setLayoutData(data);
		createOptionLabel(group, "結果");
		showNormalHtmlCheckButton = new Button(group, SWT.CHECK);
		showNormalHtmlCheckButton.addSelectionListener(this);
		showNormalHtmlCheckButton.setText("調べたファイルのURLも表示する");
		showNormalHtmlCheckButton.setSelection(true);
		data = new RowData();
		data.width = 450;
		showNormalHtmlCheckButton.setLayoutData(data);
		createOptionLabel(group, "調べるパス");
		absoluteCheckButton = new Button(group, SWT.CHECK);
		absoluteCheckButton.addSelectionListener(this);
		absoluteCheckButton.setText("絶対パスを調べる (ルートDir)");
		absoluteDirChoicer = new FileDirChoicer(group, 0, 1, null, true);
		absoluteDirChoicer.setPathWidth(150);
		absoluteDirChoicer.addFileListChangeListener(this);
		absoluteCheckButton.setToolTipText(
			"ただしhttp://などから始まる外部パスは調べません。"
				+ "/から始まるパスを調べます");
		relativeCheckButton = new Button(group, SWT.CHECK);
		relativeCheckButton.addSelectionListener(this);
		relativeCheckButton.setText("相対パスを調べる");
		relativeCheckButton.setSelection(true);
		upperCheckButton = new Button(group, SWT.CHECK);
		upperCheckButton.addSelectionListener(this);
		upperCheckButton.setText("上の階層も調べる");
		upperCheckButton.setSelection(true);
		createOptionLabel(group, "調べるファイル形式");
		htmlCheckButton = new Button(group, SWT.CHECK);
		htmlCheckButton.addSelectionListener(this);
		htmlCheckButton.setText("htmlを調べる(html/htm/shtml)");
		htmlCheckButton.setSelection(true);
		imageCheckButton = new Button(group, SWT.CHECK);
		imageCheckButton.addSelectionListener(this);
		imageCheckButton.setText("画像を調べる(gif/png/jpg/jpeg)");
		imageCheckButton.setSelection(true);
		otherCheckButton = new Button(group, SWT.CHECK);
		otherCheckButton.addSelectionListener(this);
		otherCheckButton.setText("その他のファイルも調べる");
		otherCheckButton.setSelection(true);
		Label ignoreLabel = new Label(group, 0);
		ignoreLabel.setText("■無視するファイル拡張子");
		ignoreText = new Text(group, SWT.READ_ONLY);
		ignoreText.setText("(cgi php jsp)");
		data =  new RowData();
		data.width = 200;
		ignoreText.setLayoutData(data);
		// Saved settings are applied after every control exists and its default is set, so a
		// missing properties file leaves these defaults in place.
		loadPreference();
		statusChanged();
	}
	/**
	 * Looks for linkcheck.exe around the class and expects linkcheck.properties in the same
	 * directory; settings are applied only when that file exists.
	 */
	private void loadPreference() {
		File file = FileProperties.searchFileAroundClass("linkcheck.exe");
		if (file != null) {
			filePreference =
				new FileProperties(new File(file.getParent(), "linkcheck.properties"));
			if (filePreference != null && filePreference.exist())
				setSetting();
		}

	}
	private void setSetting() {
		showNormalHtmlCheckButton.setSelection(
			filePreference.getBoolean(SHOW_NORMAL_HTML));
		absoluteCheckButton.setSelection(
			filePreference.getBoolean(SEARCH_ABSOLUTE_PATH));
		relativeCheckButton.setSelection(
			filePreference.getBoolean(SEARCH_RELATIVE_PATH));
		upperCheckButton.setSelection(
				filePreference.getBoolean(SEARCH_UPPER_PATH)
		);
		fileListTable.setFileListText(filePreference.get(FILE_LIST, ""));
		// An empty string means no directory, matching what propertyUpdate writes when none is
		// chosen.
		String str = filePreference.get(ABSOLUTE_DIR);
		if (str != null && (!str.equals(""))) {
			File file = new File(str);
			absoluteDirChoicer.setFile(file);
		}
		htmlCheckButton.setSelection(
			filePreference.getBoolean(SEARCH_HTML_FILE));
		imageCheckButton.setSelection(
			filePreference.getBoolean(SEARCH_IMAGE_FILE));
		otherCheckButton.setSelection(
			filePreference.getBoolean(SEARCH_OTHER_FILE));
	}

	/**
	 * Adds a section header, shown in 【 】 brackets, to the option group.
	 */
	private void createOptionLabel(Group group, String str) {
		Label label = new Label(group, 0);
		label.setText("【 " + str + " 】");
		RowData data;
		data = new RowData();
		data.width = 450;
		label.setLayoutData(data);
	}

	public void removeList(FileStatusChangeEvent event) {
		propertyUpdate();
	}

	public void addList(FileStatusChangeEvent event) {
		propertyUpdate();
	}

	/**
	 * Selections on the option checkboxes land here, since each one registers this object as its
	 * selection listener.
	 */
	protected void otherWidgetSelected(SelectionEvent event) {
		propertyUpdate();
	}

	/**
	 * Writes every option to the properties file and saves it on each change; statusChanged still
	 * runs when there is no properties file.
	 */
	private synchronized void propertyUpdate() {
		if (!isInit)
			return;
		// Only a found properties file can be written, so without one nothing is saved.
		if (filePreference != null) {
			filePreference.set(FILE_LIST, fileListTable.getFileListText());
			filePreference.setBoolean(
				SHOW_NORMAL_HTML,
				showNormalHtmlCheckButton.getSelection());
			filePreference.setBoolean(
				SEARCH_ABSOLUTE_PATH,
				absoluteCheckButton.getSelection());
			String str = "";
			if (absoluteDirChoicer.getFile() != null)
				str = absoluteDirChoicer.getFile().getAbsolutePath();
			filePreference.set(ABSOLUTE_DIR, str);
			filePreference.setBoolean(
				SEARCH_RELATIVE_PATH,
				relativeCheckButton.getSelection());
			filePreference.setBoolean(
					SEARCH_UPPER_PATH,
					upperCheckButton .getSelection());
			filePreference.setBoolean(SEARCH_HTML_FILE, htmlCheckButton.getSelection());
			filePreference.setBoolean(
				SEARCH_IMAGE_FILE,
				imageCheckButton.getSelection());
			filePreference.setBoolean(
				SEARCH_OTHER_FILE,
				otherCheckButton.getSelection());
			filePreference.save();
		}
		statusChanged();
	}

	/**
	 * The directory chooser is enabled only while absolute-path checking is on.
	 */
	private void statusChanged() {
		if (!absoluteCheckButton.getSelection())
			absoluteDirChoicer.setEnabled(false);
		else
			absoluteDirChoicer.setEnabled(true);
		if (absoluteCheckButton != null
			&& absoluteDirChoicer != null
			&& execButton != null) {
			// The run button is disabled when absolute checking is on but no directory is chosen,
			// or when the file list is empty; e.g. absolute off with two files listed enables it.
			if (absoluteCheckButton.getSelection()
				&& absoluteDirChoicer.getFile() == null)
				execButton.setEnabled(false);
			else if (fileListTable.getFiles().length == 0)
				execButton.setEnabled(false);
			else
				execButton.setEnabled(true);
		}
	}
}

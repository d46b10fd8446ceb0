/*
 * Turns tab-indented text typed in the first tab into a tree-shaped text shown in the second tab,
 * with a third tab whose link, split-word and line-separator settings are kept in
 * ApplicationProperties taken from a PicoContainer. main builds the shell and calls init, which
 * creates the container, loads properties, and builds the menus, tabs and widgets before the shell
 * opens. Menu, tab and settings selections all go to widgetSelected, which dispatches on the menu
 * label or the event source. The tree text can go to the clipboard, to a file using the chosen
 * line separator, or to a mind-map .mm file; CallMind writes a numbered .mm file and opens it with
 * the system program for that file type. New, open and save go through hooks of
 * SWTBasicFileApplication, and shellClosed asks about unsaved text.
 */
package org.fensafen.xucker.tab2tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.property.StatusChangeListener;
import org.fensafen.xucker.commons.property.StatusChangeMonitor;
import org.fensafen.xucker.commons.swt.ui.SWTBasicFileApplication;
import org.fensafen.xucker.commons.swt.ui.SWTStatusChangedMonitor;
import org.fensafen.xucker.commons.util.ApplicationProperties;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.commons.util.FileProperties;
import org.fensafen.xucker.freemind.FreeMindUtils;
import org.fensafen.xucker.freemind.Map;
import org.fensafen.xucker.tree.StringTree;
import org.fensafen.xucker.tree.StringTreeBuilder;
import org.fensafen.xucker.tree.view.TabToTreeView;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.defaults.ConstantParameter;
import org.picocontainer.defaults.DefaultPicoContainer;

public class Main extends SWTBasicFileApplication implements SelectionListener,
		ModifyListener, ShellListener, StatusChangeListener {

	/**
	 * Shown after the application name in the version dialog.
	 */
	private float version = 0.6f;
	private Properties properties;

	private Combo splitWordText;
	
	private Button isParseLinkButton;
	/**
	 * Platform default encoding, used both to read the input file and to write text and tree
	 * output, so files round-trip on the same machine.
	 */
	private static final String FileEncoding;
	
	static {
		FileEncoding = System.getProperty("file.encoding");
	}

	/**
	 * Watches the settings widgets and calls back statusChanged(boolean) so edited settings can be
	 * persisted.
	 */
	StatusChangeMonitor statusChangeMonitor;

	private Text textText;

	private Text treeText;

	private TabFolder tab;

	private Combo list;

	private String appName = "Tab2Tree テキスト";

	/**
	 * Property keys; their stored values are mapped to and from widget states by updateUi,
	 * getLineSeparatorKey and statusChanged(boolean).
	 */
	private String LINE_SEPARATOR = "lineSeparator";

	private String ISLINK = "isLink";

	private String SPLIT_WORD = "splitWord";

	private Button updateButton;

	/**
	 * Used only to find the directory that holds the properties file.
	 */
	private static String EXE_NAME = "tab2tree.exe";

	private MutablePicoContainer picoContainer;

	private ApplicationProperties applicationProperties;

	public static void main(String[] args) {

		// Stays null if the Display constructor throws; status is the exit code and becomes 0 only
		// when the event loop ends normally.
		Display display = null;
		int status = 1;
		try {
			display = new Display();
			Shell shell = new Shell(display);
			shell.setImage(new Image(display, Main.class.getClassLoader().getResourceAsStream(
					"org/fensafen/xucker/tab2tree/resource/t2t.png")));
			// init must run before open so the window shows with its menus and tabs already built.
			Main main = new Main(shell);
			main.init();
			shell.open();

			// An optional first argument is a text file to load at startup; readText ignores a
			// path that does not exist.
			if (args.length > 0) {
				File f = new File(args[0]);
				main.readText(f);
			}
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			display.dispose();
			status = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			display.dispose();
			System.exit(status);
		}
	}

	public Main(Shell shell) {
		this.shell = shell;
	}

	public void init() {
		// The container must exist first, because loadProperties looks up ApplicationProperties in
		// it.
		picoContainer = loadContainer();
		loadProperties();
		setFileExtension("txt");

		shell.addShellListener(this);
		updateTitle();

		Rectangle disp;
		disp = Display.getCurrent().getPrimaryMonitor().getBounds();

		// Fixed 400x400 window centred on the primary monitor; on 1920x1080 it is placed at (760,
		// 340).
		int x = 400;
		int y = 400;

		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);

		MenuItem item1 = new MenuItem(bar, SWT.CASCADE);
		Menu submenu1 = new Menu(shell, SWT.DROP_DOWN);

		item1.setText("ファイル");
		item1.setMenu(submenu1);

		{
			MenuItem createItem = new MenuItem(submenu1, SWT.PUSH);
			createItem.setText("新規");
			// All menu items share this listener, and widgetSelected matches on the label text, so
			// a label changed here must also be changed there.
			createItem.addSelectionListener(this);

			MenuItem openItem = new MenuItem(submenu1, SWT.PUSH);
			openItem.setText("開く");
			openItem.addSelectionListener(this);

			MenuItem saveItem = new MenuItem(submenu1, SWT.PUSH);
			saveItem.setText("保存");
			saveItem.addSelectionListener(this);

			MenuItem saveAsItem = new MenuItem(submenu1, SWT.PUSH);
			saveAsItem.setText("別名で保存");
			saveAsItem.addSelectionListener(this);

			MenuItem dummy = new MenuItem(submenu1, SWT.SEPARATOR);
			dummy.getData();

			MenuItem exitItem = new MenuItem(submenu1, SWT.PUSH);
			exitItem.setText("終了");
			exitItem.addSelectionListener(this);
		}
		MenuItem item2 = new MenuItem(bar, SWT.CASCADE);
		Menu submenu2 = new Menu(shell, SWT.DROP_DOWN);

		item2.setText("ツリー");
		item2.setMenu(submenu2);

		{

			{
				MenuItem copyItem = new MenuItem(submenu2, SWT.PUSH);
				copyItem.setText("クリップボードへコピー");
				copyItem.addSelectionListener(this);
				MenuItem dummy = new MenuItem(submenu2, SWT.SEPARATOR);
				dummy.getEnabled();
			}
			{
				MenuItem copyItem = new MenuItem(submenu2, SWT.PUSH);
				copyItem.setText("ファイルへ保存");
				copyItem.addSelectionListener(this);
			}
			{
				MenuItem copyItem = new MenuItem(submenu2, SWT.PUSH);
				copyItem.setText("FreeMind 形式で出力");
				copyItem.addSelectionListener(this);
			}

		}
		MenuItem item3 = new MenuItem(bar, SWT.CASCADE);
		Menu submenu3 = new Menu(shell, SWT.DROP_DOWN);

		item3.setText("ヘルプ");
		item3.setMenu(submenu3);

		{
			MenuItem saveItem = new MenuItem(submenu3, SWT.PUSH);
			saveItem.setText("バージョン情報");
			saveItem.addSelectionListener(this);
		}

		shell.setLayout(new FillLayout());
		shell.setBounds((disp.width - x) / 2, (disp.height - y) / 2, x, y);

		tab = new TabFolder(shell, SWT.NONE);
		tab.addSelectionListener(this);

		TabItem textItem = new TabItem(tab, SWT.NONE);
		textItem
				.setToolTipText("ここにテキストをTabで段落をつけて入力します。\r\nそしてツリーTextタブに切り替えます。");
		textItem.setText("テキスト");
		Image image = new Image(Display.getCurrent(), Main.class.getClassLoader().getResourceAsStream(
				"org/fensafen/xucker/tab2tree/resource/abc.png"));
		textItem.setImage(image);
		Composite composite = new Composite(tab, SWT.NONE);

		composite.setLayout(new GridLayout(1, false));

		Button callBut = new Button(composite, SWT.NONE);
		// The button has its own listener, so its clicks never reach widgetSelected.
		callBut.addSelectionListener(new CallMind());
		callBut.setText("FreeMindを起動");

		textText = new Text(composite, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI);
		// Every edit of the input marks the document as needing save and refreshes the title.
		textText.addModifyListener(this);
		textText.setLayoutData(new GridData(GridData.FILL_BOTH));
		textItem.setControl(composite);

		TabItem treeItem = new TabItem(tab, SWT.MULTI);

		StringBuffer treeToolTip = new StringBuffer();
		treeToolTip
				.append("ここにはテキストタブで入力したテキストがツリー形式に変換されたものが出力されます。")
				.append(System.getProperty("line.separator"));
		treeToolTip.append("改行を変更するには設定タブで").append(System
				.getProperty("line.separator"));
		treeToolTip.append("").append(
				System.getProperty("line.separator"));
		treeToolTip.append("HTMLのリンク形式にするにはデフォルトですと,で区切った文字をテキストタブに入力します。").append(System.getProperty("line.separator"));

		treeItem.setToolTipText(treeToolTip.toString());
		treeItem.setText("ツリーText");
		treeItem.setImage(new Image(Display.getCurrent(), Main.class
				.getClassLoader().getResourceAsStream(
						"org/fensafen/xucker/tab2tree/resource/tree.png")));

		// The tree text is placed directly in the tab folder, and execTab2Tree fills it.
		treeText = new Text(tab, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI);
		treeItem.setControl(treeText);

		TabItem settingItem = new TabItem(tab, SWT.MULTI);
		StringBuffer settingToolTip = new StringBuffer();
		settingToolTip.append("ここで設定内容を変更します。").append(System.getProperty("line.separator"));
		settingToolTip.append("変更できる内容は、").append(System.getProperty("line.separator"));
		settingToolTip.append("■linkを作成するか").append(System.getProperty("line.separator"));
		settingToolTip.append("■link作成時の分割文字").append(System.getProperty("line.separator"));
		settingToolTip.append("■クリップボードへコピーやファイル出力時の改行コード").append(System.getProperty("line.separator"));
		settingToolTip.append("です。").append(System.getProperty("line.separator"));
		

		settingItem.setToolTipText(settingToolTip.toString());
		settingItem.setText("設定");
		settingItem.setImage(new Image(Display.getCurrent(), Main.class
				.getClassLoader().getResourceAsStream(
						"org/fensafen/xucker/tab2tree/resource/set.png")));

		Composite setCom = new Composite(tab, SWT.NONE);

		setCom.setLayout(new GridLayout(2, true));

		{
			isParseLinkButton = new Button(setCom, SWT.CHECK);
			GridData data = new GridData();
			data.horizontalSpan = 2;

			isParseLinkButton.setLayoutData(data);
			isParseLinkButton.setText("link作成");
		}

		settingItem.setControl(setCom);

		{
			new Label(setCom, SWT.NULL).setText("分割文字");

			splitWordText = new Combo(setCom, SWT.BORDER);
			splitWordText.add(",");
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			splitWordText.setLayoutData(data);
		}

		{
			new Label(setCom, SWT.NULL).setText("改行");

			// Item order matters: index 1, 2 and 3 map to "\n", "\r\n" and "\r" in
			// getLineSeparator, getLineSeparatorKey and updateUi, and index 0 means the platform
			// separator.
			list = new Combo(setCom, SWT.READ_ONLY);
			list.add("OS デフォルト ");
			list.add("Unix(\\n)");
			list.add("Win(\\r\\n)");
			list.add("Mac(\\r)");
		}

		{
			updateButton = new Button(setCom, SWT.NONE);
			updateButton.setText("更新");
		}

		// The monitor is wired to the settings widgets; setChanged(false) starts it clean before
		// updateUi fills the widgets from stored properties.
		statusChangeMonitor = (StatusChangeMonitor) picoContainer.getComponentInstanceOfType(StatusChangeMonitor.class);

		statusChangeMonitor.addSelectableItem(list);
		statusChangeMonitor.addSelectableItem(isParseLinkButton);
		statusChangeMonitor.addModifiableItem(splitWordText);
		statusChangeMonitor.addUpdateControlItem(updateButton);
		statusChangeMonitor.addEnableControlItem(updateButton);
		statusChangeMonitor.setStatusChangeListener(this);
		statusChangeMonitor.setChanged(false);
		updateUi();
	}

	public void updateUi() {
		// Returns early if the settings widgets have not been created yet.
		if (isParseLinkButton == null || splitWordText == null || list == null) {
			return;
		}
		if (applicationProperties.getBoolean(ISLINK)) {
			isParseLinkButton.setSelection(true);
		} else {
			isParseLinkButton.setSelection(false);
		}
		splitWordText
				.setText(applicationProperties.get(SPLIT_WORD));

		// Reverse of getLineSeparatorKey: "n" selects 1, "rn" selects 2, "r" selects 3, and
		// anything else, including the default "os", selects 0.
		if (applicationProperties.get(LINE_SEPARATOR).equals(
				"n")) {
			list.select(1);
		} else if (applicationProperties.get(LINE_SEPARATOR).equals(
				"rn")) {
			list.select(2);
		} else if (applicationProperties.get(LINE_SEPARATOR).equals(
				"r")) {
			list.select(3);
		} else {
			list.select(0);
		}
		// The widgets were set by code, not by the user, so the changed flag is cleared again.
		statusChangeMonitor.setChanged(false);
	}

	public String getLineSeparator() {
		// Reads the current combo selection, not the stored property; index 0 or no selection (-1)
		// falls through to the platform separator.
		if (list.getSelectionIndex() == 1) {
			return "\n";
		} else if (list.getSelectionIndex() == 2) {
			return "\r\n";
		} else if (list.getSelectionIndex() == 3) {
			return "\r";
		}
		return System.getProperty("line.separator");
	}

	public MutablePicoContainer loadContainer() {
		MutablePicoContainer container = new DefaultPicoContainer();
		// The properties file sits in the same directory as the located executable.
		File file = ApplicationUtil.searchFileAroundClass(EXE_NAME);
		String dir = file.getParent();
		File propertyFile = new File(dir, "tab2tree.priperties");

		// FileProperties is built with the properties File as a constant constructor argument.
		container
				.registerComponentImplementation(
						FileProperties.class,
						FileProperties.class,
						new Parameter[] { new ConstantParameter(
								propertyFile) });
		container.registerComponentImplementation(SWTStatusChangedMonitor.class);

		return container;
	}

	private void loadProperties() {
		applicationProperties = (ApplicationProperties) picoContainer.getComponentInstanceOfType(ApplicationProperties.class);
		// Defaults are set before load, so values in the file override them and keys missing from
		// the file keep these defaults.
		applicationProperties.set(SPLIT_WORD, ",");
		applicationProperties.setBoolean(ISLINK, true);
		applicationProperties.set(LINE_SEPARATOR, "os");
		applicationProperties.load();
	}

	private void saveProperties() {
		applicationProperties.save();
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) e.getSource();
			// Dispatches on the item's visible label, which must equal the text given in init.
			if ("終了".equals(item.getText())) {
				exit();
			} else if ("新規".equals(item.getText())) {
				newFile();
			} else if ("開く".equals(item.getText())) {
				openFile();
			} else if ("保存".equals(item.getText())) {
				saveFile();
			} else if ("別名で保存".equals(item.getText())) {
				saveAsFile();
			} else if ("ファイルへ保存".equals(item.getText())) {
				doWriteFile();
			} else if ("クリップボードへコピー".equals(item.getText())) {
				doCopy();
			} else if ("ホームページ表示".equals(item.getText())) {
				doHomepage();
			} else if ("バージョン情報".equals(item.getText())) {
				doVersion();
			} else if ("FreeMind 形式で出力".equals(item.getText())) {
				doFreeMind();
			}
		} else if (e.getSource() instanceof TabFolder) {
			// Index 1 is the tree tab, which is regenerated on every switch; switching to any
			// other tab reloads the settings widgets from stored properties, which resets settings
			// edits that were not saved.
			if (tab.getSelectionIndex() == 1) {
				execTab2Tree();
			} else {
				updateUi();
			}
		} else if (e.getSource() == isParseLinkButton || e.getSource() == list) {
			statusChanged();
		}
	}

	private void doFreeMind() {

		StringTreeBuilder builder = new StringTreeBuilder();
		// The tree is built from the raw input text, so the link and split-word settings used by
		// execTab2Tree play no part in this output.
		StringTree tree = builder.create(textText.getText());
		Map map = StringTreeUtils.toFreeMind(tree);

		FileDialog fDialog = new FileDialog(shell, SWT.SAVE);
		fDialog.setFilterExtensions(new String[] { "*.mm" });

		// open returns null when the dialog is cancelled, and then nothing is written.
		String path = fDialog.open();

		if (path != null) {
			try {
				File f = new File(path);

				FileWriter writer = new FileWriter(f);
				// The writer is closed even if writeMap throws; an IOException is only printed.
				try {
					FreeMindUtils.writeMap(writer, map);
				} finally {
					writer.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void execTab2Tree() {

		StringTreeBuilder builder = new StringTreeBuilder();
		StringTree tree = builder.create(textText.getText());
		TabToTreeView tabToTreeView = new TabToTreeView();
		// Uses the current widget values, not the stored properties, so unsaved settings edits
		// still affect the tree.
		tabToTreeView.setSplitWord(splitWordText.getText());
		tabToTreeView.setLink(isParseLinkButton.getSelection());
		String retStr = tabToTreeView.view(tree);

		treeText.setText(retStr);
	}

	private String getLineSeparatorKey() {
		// Inverse of the mapping in updateUi; index 0 or no selection gives "os".
		String key = "os";
		if (list.getSelectionIndex() == 1) {
			key = "n";
		} else if (list.getSelectionIndex() == 2) {
			key = "rn";
		} else if (list.getSelectionIndex() == 3) {
			key = "r";
		}
		return key;
	}

	private void doVersion() {
		MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);

		StringBuffer infoStr = new StringBuffer();

		infoStr.append("Tab2Tree テキスト ");
		infoStr.append(version);
		infoStr.append("\r\n");
		infoStr.append("\r\n");
		infoStr.append("License CPL or Apache2.0");
		infoStr.append("\r\n");
		infoStr.append(" (c)Sample Author  2004");
		infoStr.append("\r\n");
		infoStr.append("http://www.tool-site.example/product/tab2tree.html");
		box.setMessage(infoStr.toString());
		box.open();
	}

	private void doHomepage() {
	}

	private void doCopy() {
		// Regenerates first so the copied tree matches the current input even if the tree tab was
		// never opened.
		execTab2Tree();
		// Replaces each platform separator with the chosen one; with "\r\n" as the platform
		// separator and Unix selected, "a\r\n\tb" becomes "a\n\tb". The platform separator is used
		// as a regex pattern.
		String str = treeText.getText().replaceAll(
				System.getProperty("line.separator"), getLineSeparator());
		StringSelection data = new StringSelection(str);
		java.awt.datatransfer.Clipboard clipboard = Toolkit
				.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(data, null);
	}

	private void doWriteFile() {
		execTab2Tree();
		String str = treeText.getText().replaceAll(
				System.getProperty("line.separator"), getLineSeparator());

		FileDialog fDialog = new FileDialog(shell, SWT.SAVE);

		String string = fDialog.open();

		if (string != null) {
			try {
				// Writes the converted tree in the platform default encoding; failures are only
				// printed.
				FileUtils.writeStringToFile(new File(string), str, FileEncoding);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void readText(File f) {
		// A missing file leaves the input unchanged without any message.
		if (f.exists()) {
			try {
				String str = FileUtils.readFileToString(f, FileEncoding);
				textText.setText(str);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Called by the base class after a file has been chosen; does nothing when no file is set.
	 */
	public void execOpen() {
		if (getFile() != null) {
			readText(getFile());
		}
	}

	/**
	 * Returns false after showing an error box, which lets shellClosed cancel the close when
	 * saving fails.
	 */
	protected boolean execSave() {
		try {
			FileUtils.writeStringToFile(getFile(), textText.getText(), FileEncoding);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(e.toString());
			box.open();
			return false;
		}
	}

	protected void execNew() {
		// Clearing the text also triggers modifyText.
		textText.setText("");
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

	public void modifyText(ModifyEvent e) {
		// Edits from any other source mark the document dirty and add "*" to the title.
		if (e.getSource() == updateButton) {
			statusChanged();
			return;
		}
		setNeedSave(true);
		updateTitle();
	}

	private void statusChanged() {
		updateButton.setEnabled(true);
	}

	protected void updateTitle() {

		String midDong = " - ";
		if (isNeedSave()) {
			midDong = midDong + "*";
		}

		// For example "Tab2Tree テキスト - *name" while there are unsaved changes.
		String strs = appName + midDong + getFileName();
		shell.setText(strs);
	}

	public void shellActivated(ShellEvent e) {
	}

	public void shellClosed(ShellEvent e) {
		if (isNeedSave()) {
			if (isNeedSave()) {
				// askSave: 0 = save, 2 = cancel closing
				int ret = askSave();
				// Any other answer lets the close go ahead without saving.
				if (ret == 2) {
					e.doit = false;
					return;
				} else if (ret == 0) {
					// A failed save vetoes the close so the text is not lost.
					if (!saveFile()) {
						e.doit = false;
						return;
					}
				}
			}
		}
		e.doit = true;
	}

	public void shellDeactivated(ShellEvent e) {
	}

	public void shellDeiconified(ShellEvent e) {
	}

	public void shellIconified(ShellEvent e) {
	}

	public void exit() {
		execExit();
	}

	protected void execExit() {
		// Closing the shell goes through shellClosed, so the unsaved-text prompt also applies to
		// the exit menu item.
		shell.close();
	}

	public void statusChanged(boolean statusChanged) {
		System.out.println("" + statusChanged);
		// On a reported change, the current link, line-separator and split-word widget values are
		// written to the properties file.
		if (statusChanged) {
			applicationProperties.setBoolean(ISLINK, isParseLinkButton
					.getSelection());
			applicationProperties.set(LINE_SEPARATOR, getLineSeparatorKey());
			applicationProperties.set(SPLIT_WORD, splitWordText.getText());
			applicationProperties.save();
		}
	}

	/**
	 * Writes the input as a numbered .mm file and opens it with the program the system associates
	 * with that file type.
	 */
	public class CallMind implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			File mindFile = createFreeMind();
			if (mindFile != null) {
				Program.launch(mindFile.getAbsolutePath());
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		private File createFreeMind() {
			StringTree stringTree = new StringTreeBuilder().create(textText
					.getText());
			// Empty input produces no file, and nothing is launched.
			if (textText.getText().length() == 0) {
				return null;
			}

			Map map = StringTreeUtils.toFreeMind(stringTree);

			File dir = new File(System.getProperty("user.home"));
			// Uses a "My Documents" folder under the home directory when one exists, and otherwise
			// the home directory itself.
			if (new File(dir, "My Documents").exists()) {
				dir = new File(dir, "My Documents");
			}
			try {
				File temp = createTmpFile(dir);
				if (temp == null) {
					return null;
				}
				
				// The writer is closed even if writeMap throws; on an IOException null is returned
				// and nothing is launched.
				FileWriter writer = new FileWriter(temp);
				try {
					FreeMindUtils.writeMap(writer, map);
				} finally {
					writer.close();
				}
				return temp;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		private File createTmpFile(File dir) {
			String defFileName = "tabmind";
			File retFile = null;

			// Returns the first free name from tabmind0001.mm to tabmind9999.mm; if all are taken
			// it returns null.
			for (int i = 1; i < 10000; i++) {
				File f = new File(dir, defFileName + toNum(i) + ".mm");
				if (!f.exists()) {
					return f;
				}
			}
			return retFile;
		}

		private String toNum(int count) {
			// Left-pads with zeros to four digits: 7 becomes "0007", and 1234 stays unchanged.
			String str = count + "";
			while (str.length() < 4) {
				str = "0" + str;
			}
			return str;
		}
	}
}

/*
 * Drives the tab2tree window, which turns tab-indented text into a drawn tree, under a real
 * display. Each test deletes the settings file found beside tab2tree.exe, builds the window and
 * picks its widgets by child index. Menu actions that open file dialogs or message boxes block
 * inside their own event loop. menu(label, answer) therefore schedules display timers that type a
 * path and Enter into the dialog, with Escape as a fallback.
 */
package org.fensafen.xucker.tab2tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.commons.util.FileProperties;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the tab2tree window's widgets under X; the program's own file dialogs and message boxes
 * are answered by typing into them from a display timer.
 */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One display serves the whole class and is disposed only after the last test.
	 */
	private static Display display = Display.getDefault();
	private Shell shell;
	private Main main;
	private TabFolder tab;
	private Text textText, treeText;
	private Button mindButton, linkButton, updateButton;
	private Combo splitCombo, lineCombo;
	private File settings = new File(ApplicationUtil.searchFileAroundClass("tab2tree.exe").getParentFile(), "tab2tree.priperties");

	@Before
	public void open() {
		// Removing the file before and after each test makes every window start from default
		// settings.
		settings.delete();
		openWindow();
	}

	private void openWindow() {
		shell = new Shell(display);
		main = new Main(shell);
		main.init();
		shell.open();
		// Widgets are located by position: tab 0 holds the FreeMind button and the text field, tab
		// 1 the tree text, and tab 2 the settings controls. Any change to the layout order breaks
		// these casts.
		tab = (TabFolder) shell.getChildren()[0];
		Composite text = (Composite) tab.getItem(0).getControl();
		mindButton = (Button) text.getChildren()[0];
		textText = (Text) text.getChildren()[1];
		treeText = (Text) tab.getItem(1).getControl();
		Composite set = (Composite) tab.getItem(2).getControl();
		linkButton = (Button) set.getChildren()[0];
		splitCombo = (Combo) set.getChildren()[2];
		lineCombo = (Combo) set.getChildren()[4];
		updateButton = (Button) set.getChildren()[5];
	}

	@After
	public void close() {
		shell.dispose();
		settings.delete();
	}

	@AfterClass
	public static void disposeDisplay() {
		display.dispose();
	}

	private static void select(org.eclipse.swt.widgets.Widget widget) {
		// Only the listeners run; the widget's own state is left as it is.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	private void selectTab(int index) {
		// setSelection fires no event, so the selection is notified by hand. Switching to the tree
		// tab is what redraws the tree.
		tab.setSelection(index);
		select(tab);
	}

	private void menu(String label) {
		// Every item of every menu with that exact label is selected.
		for (MenuItem bar : shell.getMenuBar().getItems())
			for (MenuItem item : bar.getMenu().getItems())
				if (label.equals(item.getText())) select(item);
	}

	private static void post(int type, int keyCode) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		display.post(e);
	}

	private static void key(char c) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event e = new Event();
			e.type = type;
			e.character = c;
			// Only Enter, Escape and Delete get a key code; other characters travel by the
			// character field alone.
			e.keyCode = c == SWT.CR || c == SWT.ESC || c == SWT.DEL ? c : 0;
			display.post(e);
		}
	}

	/** Deletes what a save dialog with a filter puts after the cursor: the extension. */
	private static final String DELETE_EXTENSION = "\u007f\u007f\u007f\u007f\u007f\u007f";

	/** Chooses the menu item and types text and Enter into the dialog it opens (Escape if it still waits). */
	private void menu(String label, String answer) {
		Runnable escape = () -> "\u001b\u001b\u001b".chars().forEach(c -> key((char) c));
		// Ctrl+L opens an open dialog's location entry; the text and Enter follow once it is shown.
		display.timerExec(1500, () -> {
			post(SWT.KeyDown, SWT.CTRL);
			key('l');
			post(SWT.KeyUp, SWT.CTRL);
		});
		display.timerExec(2000, () -> {
			for (char c : answer.toCharArray()) key(c);
		});
		display.timerExec(2500, () -> key(SWT.CR));
		display.timerExec(8000, escape);
		// This call blocks while a modal dialog runs, and the timers fire inside its event loop.
		menu(label);
		// A negative delay cancels the pending Escape once the dialog has returned.
		display.timerExec(-1, escape);
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	public void treeTabDrawsTextWithLinksFromLoadedSettings() {
		textText.setText("root\n\tchild1,http://a.example/1\n\tchild2\n");
		selectTab(1);
		// The first line stays the root. A child that is not last gets ┣ and the last one gets ┗,
		// and text after the comma becomes an HTML link around the name.
		assertTrue(treeText.getText(), treeText.getText().startsWith("root\n"));
		assertTrue(treeText.getText().contains("┣<a href='http://a.example/1' class='t2t'>child1</a>\n"));
		assertTrue(treeText.getText().contains("┗child2\n"));
	}

	@Test
	public void settingsAreSavedBesideAnchorAndLoadedNextTime() {
		selectTab(2);
		// The update button is enabled only after a setting changes and is disabled again once
		// saved.
		assertFalse(updateButton.getEnabled());
		linkButton.setSelection(false);
		select(linkButton);
		splitCombo.setText(";");
		lineCombo.select(1);
		select(lineCombo);
		assertTrue(updateButton.getEnabled());
		select(updateButton);
		assertFalse(updateButton.getEnabled());
		FileProperties saved = new FileProperties(settings);
		assertEquals("false", saved.get("isLink"));
		assertEquals(";", saved.get("splitWord"));
		// Line separator index 1 is saved as n.
		assertEquals("n", saved.get("lineSeparator"));
		shell.dispose();
		openWindow();
		assertFalse(linkButton.getSelection());
		assertEquals(";", splitCombo.getText());
		assertEquals(1, lineCombo.getSelectionIndex());
	}

	@Test
	public void fileNewOpenSaveAndSaveAs() throws Exception {
		textText.setText("x\n\ty\n");
		// An asterisk before the name marks unsaved text, and 無題 is the title of a new file.
		assertEquals("Tab2Tree テキスト - *無題", shell.getText());
		// The path is typed without an extension, and the Delete characters remove the filter's
		// extension after the cursor. The file ends up as a.txt.
		menu("保存", new File(tmp.getRoot(), "a").getPath() + DELETE_EXTENSION);
		File a = new File(tmp.getRoot(), "a.txt");
		assertEquals("x\n\ty\n", read(a));
		assertEquals("Tab2Tree テキスト - a.txt", shell.getText());
		textText.setText("z\n");
		menu("別名で保存", new File(tmp.getRoot(), "b.txt").getPath() + DELETE_EXTENSION);
		assertEquals("z\n", read(new File(tmp.getRoot(), "b.txt")));
		menu("新規");
		assertEquals("", textText.getText());
		assertEquals("Tab2Tree テキスト - 無題", shell.getText());
		// Open reads the file back, and the title drops the asterisk.
		menu("開く", a.getPath());
		assertEquals("x\n\ty\n", textText.getText());
		assertEquals("Tab2Tree テキスト - a.txt", shell.getText());
	}

	@Test
	public void aSaveThatFailsKeepsTheTextMarkedUnsaved() throws Exception {
		// A folder in place of the file makes the save fail.
		main.setFile(tmp.newFolder("a.txt"));
		textText.setText("x\n");
		// Enter closes the error box
		menu("保存", "");
		// After the failed save, the title still shows the asterisk.
		assertEquals("Tab2Tree テキスト - *a.txt", shell.getText());
	}

	@Test
	public void copiesTreeToClipboardWithChosenLineEnding() throws Exception {
		textText.setText("r\n\tc\n");
		// Index 2 of the line combo gives CR LF endings in the copied tree.
		lineCombo.select(2);
		menu("クリップボードへコピー");
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied, copied.startsWith("r\r\n"));
		assertTrue(copied.contains("┗c\r\n"));
	}

	@Test
	public void savesTreeToFile() throws Exception {
		textText.setText("r\n\tc\n");
		File out = new File(tmp.getRoot(), "tree.txt");
		menu("ファイルへ保存", out.getPath() + DELETE_EXTENSION);
		// The file holds exactly the text of the tree tab.
		assertEquals(treeText.getText(), read(out));
		assertTrue(read(out).contains("┗c\n"));
	}

	@Test
	public void exportsFreeMindMap() throws Exception {
		textText.setText("r\n\tc\n\t\td\n");
		File out = new File(tmp.getRoot(), "map.mm");
		menu("FreeMind 形式で出力", out.getPath() + DELETE_EXTENSION);
		assertEquals("<map version=\"0.8.0\">\n<node TEXT=\"r\">\n<node TEXT=\"c\">\n<node TEXT=\"d\">\n"
				+ "</node>\n</node>\n</node>\n</map>\n", read(out));
	}

	@Test
	public void freeMindButtonWritesNumberedMapInHome() throws Exception {
		String home = System.getProperty("user.home");
		// user.home is redirected so the map lands in the temporary folder, and it is restored in
		// finally.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			textText.setText("r\n");
			// An existing tabmind0001.mm makes the button pick the next number, 0002.
			tmp.newFile("tabmind0001.mm");
			select(mindButton);
			assertTrue(read(new File(tmp.getRoot(), "tabmind0002.mm")).contains("<node TEXT=\"r\">"));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void aboutBoxOpensAndCloses() {
		// Enter closes the about box, and the window stays open.
		menu("バージョン情報", "");
		assertFalse(shell.isDisposed());
	}
}

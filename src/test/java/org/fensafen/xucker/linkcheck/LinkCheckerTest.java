/*
 * Writes the LinkChecker settings file, opens the window on it and presses "調べる" to check the
 * listed page. The results table is then read row by row, sorting rows into broken and found by
 * their red foreground. A second test checks a page whose links all resolve. Both tests share the
 * settings file next to linkcheck.exe and delete it afterwards.
 */
package org.fensafen.xucker.linkcheck;

import static org.fensafen.xucker.commons.swt.series.Widgets.all;
import static org.fensafen.xucker.commons.swt.series.Widgets.button;
import static org.fensafen.xucker.commons.swt.series.Widgets.check;
import static org.fensafen.xucker.commons.swt.series.Widgets.clickClosingMessageBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.commons.util.FileProperties;
import org.fensafen.xucker.html.Site;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The settings sit beside the found linkcheck.exe, where the window reads them, so the test
	 * writes there and deletes the file in close().
	 */
	private File settings = new File(ApplicationUtil.searchFileAroundClass("linkcheck.exe").getParentFile(), "linkcheck.properties");

	private Shell shell;

	@After
	public void close() {
		shell.dispose();
		settings.delete();
	}

	/**
	 * Settings must be saved before LinkChecker is built so the window starts with this file, this
	 * root and every search option on.
	 */
	private void open(File listed, File root) {
		FileProperties saved = new FileProperties(settings);
		saved.set("FILE_LIST", listed.getPath());
		saved.set("ABSOLUTE_DIR", root.getPath());
		for (String key : new String[] { "SHOW_NORMAL_HTML", "SEARCH_ABSOLUTE_PATH", "SEARCH_RELATIVE_PATH", "SEARCH_UPPER_PATH",
				"SEARCH_HTML_FILE", "SEARCH_IMAGE_FILE", "SEARCH_OTHER_FILE" }) {
			saved.setBoolean(key, true);
		}
		saved.save();
		shell = new Shell(Display.getDefault());
		new LinkChecker(shell);
		shell.open();
	}

	@Test
	public void checksListedPagesShowsBrokenInRedCheckedInBlueAndSavesSettings() throws Exception {
		File root = tmp.getRoot();
		File start = Site.make(root);
		open(start, root);
		// false means no message box opened, which is expected when broken links are found.
		assertFalse(clickClosingMessageBox(button(shell, "調べる")));

		// Takes the second table in widget order as the result table.
		Table results = all(shell, Table.class).get(1);
		Set<String> red = new TreeSet<>(), blue = new TreeSet<>();
		for (TableItem item : results.getItems()) {
			// Joins the first three columns with "|" so a whole row is compared as one string.
			String row = item.getText(0) + "|" + item.getText(1) + "|" + item.getText(2);
			(item.getForeground().getRGB().equals(new RGB(255, 0, 0)) ? red : blue).add(row);
		}
		String index = start.getPath(), page = new File(root, "sub/page.html").getPath();
		assertEquals(Set.of("ファイルがありません:missing.html|/index.html|" + index,
				"ファイルがありません:img/none.png|/index.html|" + index,
				"ファイルがありません:/sub/also-missing.html|/sub/page.html|" + page,
				"ファイルがありません:../img/gone.gif|/sub/page.html|" + page), red);
		// Found rows have an empty first column and list the path from the root and the file on
		// disk.
		assertEquals(Set.of("|/index.html|" + index, "|/sub/page.html|" + page, "|/img/logo.png|" + new File(root, "img/logo.png"),
				"|/a b.html|" + new File(root, "a b.html")), blue);

		// Unchecking the image option is expected to write the settings at once, before the window
		// closes, and to keep the other saved values.
		check(button(shell, "画像を調べる(gif/png/jpg/jpeg)"), false);
		FileProperties stored = new FileProperties(settings);
		assertEquals("false", stored.get("SEARCH_IMAGE_FILE"));
		assertEquals(start.getPath(), stored.get("FILE_LIST"));
		assertEquals(root.getPath(), stored.get("ABSOLUTE_DIR"));
	}

	@Test
	public void showsNoErrorsBoxWhenEveryLinkIsFound() throws Exception {
		File root = tmp.getRoot();
		Site.make(root);
		File good = new File(root, "good.html");
		// One link carries a fragment and the image uses a root path; both name img/logo.png.
		Files.writeString(good.toPath(), "<a href=\"img/logo.png#x\">logo</a><img src=\"/img/logo.png\">");
		open(good, root);
		// true means a message box opened, which is expected when every link is found.
		assertTrue(clickClosingMessageBox(button(shell, "調べる")));
		assertEquals(2, all(shell, Table.class).get(1).getItemCount());
	}
}

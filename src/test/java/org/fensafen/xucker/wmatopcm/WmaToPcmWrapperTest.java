/*
 * Drives the WmaToPcmWrapper SWT window end to end, building each test's window on a fresh Shell
 * and operating its widgets through the Widgets helpers. Where a test needs one, it points the
 * settings file at the converter under stubs. The tests cover a conversion run, with its result
 * table and WAV header, the settings dialog saving the converter path, and the message shown when
 * no converter is found. close disposes the shell and deletes the settings after each test, so no
 * settings carry into the next test.
 */
package org.fensafen.xucker.wmatopcm;

import static org.fensafen.xucker.commons.swt.series.Widgets.all;
import static org.fensafen.xucker.commons.swt.series.Widgets.button;
import static org.fensafen.xucker.commons.swt.series.Widgets.check;
import static org.fensafen.xucker.commons.swt.series.Widgets.click;
import static org.fensafen.xucker.commons.swt.series.Widgets.clickClosingMessageBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.fensafen.xucker.commons.util.ApplicationUtil;
import org.fensafen.xucker.commons.util.FileProperties;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WmaToPcmWrapperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The settings file sits beside wmatopcm.exe as found around the class; the settings dialog
	 * test reads its path back from this same file.
	 */
	private File settings = new File(ApplicationUtil.searchFileAroundClass("wmatopcm.exe").getParentFile(), "conf.properties");

	private String stub = new File("stubs/wmal2pcm/wmal2pcm.exe").getAbsolutePath();

	private Shell shell;

	@After
	public void close() {
		shell.dispose();
		settings.delete();
	}

	@Test
	public void convertsListedWmaFilesIntoChosenFolderAndListsResults() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// ffmpeg encodes a one-second sine tone as WMA v2, so good.wma is a real WMA file.
		new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", "-c:a", "wmav2", new File(in, "good.wma").getPath())
				.inheritIO().start().waitFor();
		// broken.wma is plain text under a WMA name, so its conversion has to fail.
		Files.writeString(new File(in, "broken.wma").toPath(), "not a wma");
		Files.writeString(new File(tmp.getRoot(), "notes.txt").toPath(), "not listed");
		FileProperties conf = new FileProperties(settings);
		conf.set("COMMAND_PATH", stub);
		conf.save();
		shell = new Shell(Display.getDefault());
		// afterInit is overridden so that the files are dropped on the list only after the window
		// is built.
		new WmaToPcmWrapper(shell) {
			protected void afterInit() {
				super.afterInit();
				listTable.addDragAndDropFile(in.getPath());
				listTable.addDragAndDropFile(new File(tmp.getRoot(), "notes.txt").getPath());
			}
		};
		shell.open();
		// Dropping the folder and notes.txt leaves a single row in the list table.
		assertEquals(1, all(shell, Table.class).get(0).getItemCount());
		// Unchecking 入力と同じ箇所へ出力 lets the first text field name the output folder.
		check(button(shell, "入力と同じ箇所へ出力"), false);
		all(shell, Text.class).get(0).setText(out.getPath());
		check(button(shell, "WaveFormatExtensible"), true);
		click(button(shell, "変換"));

		// Results appear in a child shell of the main window, one row per input: status, WAV name
		// and output folder.
		Table results = all(shell.getShells()[0], Table.class).get(0);
		List<String> rows = new ArrayList<>();
		for (TableItem item : results.getItems()) {
			rows.add(item.getText(0) + "|" + item.getText(1) + "|" + item.getText(2));
		}
		// The text-only file gives 失敗 and the real one gives 成功, listed in that order.
		assertEquals(Arrays.asList("失敗|broken.wav|" + out, "成功|good.wav|" + out), rows);
		byte[] wav = Files.readAllBytes(new File(out, "good.wav").toPath());
		assertEquals("RIFF", new String(wav, 0, 4));
		// Bytes 20 and 21 of a WAV header hold the little-endian format tag; 0xfffe is
		// WAVE_FORMAT_EXTENSIBLE, the format the checked box asked for.
		assertEquals("WAVE_FORMAT_EXTENSIBLE", 0xfffe, (wav[20] & 0xff) | (wav[21] & 0xff) << 8);
	}

	@Test
	public void settingsDialogStoresCommandPath() throws Exception {
		// With no settings file beforehand, the stored path can only come from this dialog.
		settings.delete();
		shell = new Shell(Display.getDefault());
		new WmaToPcmWrapper(shell);
		// Menu bar item 1 must be labelled 設定; its first entry opens the settings dialog as a
		// child shell.
		MenuItem settingsMenu = shell.getMenuBar().getItem(1);
		assertEquals("設定", settingsMenu.getText());
		click(settingsMenu.getMenu().getItem(0));
		Shell dialog = shell.getShells()[0];
		all(dialog, Text.class).get(0).setText(stub);
		click(button(dialog, "OK"));
		assertEquals(stub, new FileProperties(settings).get("COMMAND_PATH"));

		// Reopening the dialog must show the saved path in its first text field.
		click(settingsMenu.getMenu().getItem(0));
		assertEquals(stub, all(shell.getShells()[0], Text.class).get(0).getText());
	}

	@Test
	public void saysConverterNotFoundWhenNoPathIsSetAndTheDefaultIsMissing() throws Exception {
		settings.delete();
		File wma = tmp.newFile("a.wma");
		shell = new Shell(Display.getDefault());
		new WmaToPcmWrapper(shell) {
			protected void afterInit() {
				super.afterInit();
				listTable.addDragAndDropFile(wma.getPath());
			}
		};
		shell.open();
		// Clicking 変換 must make clickClosingMessageBox return true, and afterwards no child shell
		// may remain, so no result window has opened.
		assertTrue(clickClosingMessageBox(button(shell, "変換")));
		assertEquals(0, shell.getShells().length);
	}
}

/*
 * Runs tab2link on a two-line, tab-indented file; its constructor alone writes every output. The
 * test checks the link list, where each line gains a comma and its lower-cased name with .html,
 * and checks the start of the page button.txt written in the output's folder.
 */
package org.fensafen.xucker.tree.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tab2LinkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesLinkListAndOnePageALineBesideOutput() throws Exception {
		String nl = System.lineSeparator();
		File in = tmp.newFile("in.txt");
		File out = new File(tmp.newFolder("out"), "links.txt");
		Files.writeString(in.toPath(), "Shell" + nl + "\tButton" + nl);
		new tab2link(in.getPath(), out.getPath());
		assertEquals("Shell,shell.html" + nl + "\tButton,button.html" + nl, Files.readString(out.toPath()));
		String page = Files.readString(new File(out.getParentFile(), "button.txt").toPath());
		assertTrue(page.startsWith("*SWT3.0 Example Button\r\n**概要\r\n"));
	}
}

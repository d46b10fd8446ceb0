/*
 * Runs tab2tree on a tab-indented file and checks the drawing: ┣ marks a child with later
 * siblings, ┗ marks the last child, and ┃ continues an ancestor's branch.
 */
package org.fensafen.xucker.tree.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tab2TreeTextTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drawsTabIndentedTextAsTree() throws Exception {
		String nl = System.lineSeparator();
		File in = tmp.newFile("in.txt");
		File out = new File(tmp.getRoot(), "out.txt");
		Files.writeString(in.toPath(), "root" + nl + "\tchild1" + nl + "\t\tgrand" + nl + "\tchild2" + nl);
		new tab2tree(in.getPath(), out.getPath());
		String[] lines = Files.readString(out.toPath()).split(nl);
		assertEquals("root", lines[0]);
		assertEquals("┣child1", lines[2]);
		assertEquals("┃┗grand", lines[4]);
		assertEquals("┗child2", lines[6]);
	}
}

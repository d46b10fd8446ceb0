/*
 * Each test builds a small StringTree from literal indented text and compares exact results. The
 * tests cover how StringTreeBuilder nests lines, how TreeUtil lays the tree into a grid, and the
 * HTML that Tab2TableView and Tab2TableViewLink render from it.
 */
package org.fensafen.xucker.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.fensafen.xucker.tree.view.Tab2TableView;
import org.fensafen.xucker.tree.view.Tab2TableViewLink;
import org.junit.Test;

public class TreeLibraryTest {

	@Test
	public void builderHangsALineUnderTheLatestShallowerLine() {
		// Levels are a 0, b 1, c 0, d 2; d skips a level yet still hangs under c, the latest
		// shallower line.
		StringTree root = new StringTreeBuilder().create("a\n\tb\nc\n\t\td\n", "\n");
		assertEquals(2, root.countChildren());
		assertEquals(1, root.getStringTreeAt(0).countChildren());
		StringTree c = root.getStringTreeAt(1);
		assertEquals("c", c.getTitle());
		assertEquals("d", c.getStringTreeAt(0).getTitle());
		// getText joins the lines with the platform line separator, so the expected text swaps
		// each newline for it.
		assertEquals("a\n\tb\nc\n\t\td\n".replace("\n", System.lineSeparator()), root.getText());
	}

	@Test
	public void builderCountsLevelsInItsOwnSplitWord() {
		// With two spaces as the split word, each pair of spaces is one level, so four spaces put
		// c under b.
		StringTree root = new StringTreeBuilder("  ").create("a\n  b\n    c\n", "\n");
		assertEquals(1, root.countChildren());
		StringTree b = root.getStringTreeAt(0).getStringTreeAt(0);
		assertEquals("b", b.getTitle());
		assertEquals("c", b.getStringTreeAt(0).getTitle());
	}

	@Test
	public void treeUtilLaysLeavesOutInColumns() {
		StringTree root = new StringTreeBuilder().create("a\n\tb\n\tc\nd\n", "\n");
		// Rows are depths and columns are leaves: a sits at column 0 above b and c, d comes in
		// column 2, and a cell with no node stays null.
		StringTree[][] grid = TreeUtil.toArray(root);
		assertEquals(2, grid.length);
		assertEquals("a", grid[0][0].getTitle());
		assertEquals("b", grid[1][0].getTitle());
		assertEquals("c", grid[1][1].getTitle());
		assertEquals("d", grid[0][2].getTitle());
		assertNull(grid[1][2]);
	}

	@Test
	public void tableViewSpansParentsOverTheirLeaves() {
		StringTree root = new StringTreeBuilder().create("[ok:top]\n\t(v)x\n\tエラー y\n", "\n");
		String html = new Tab2TableView().view(root);
		// colspan is a node's number of leaves, and a [x:y] title splits into [x] and y. The
		// colour follows the title: white for the bracketed one, green for (v), red for エラー.
		assertEquals("<table border=1><tr><td  align='center' colspan=2 bgcolor=white>[ok]<br>top</td></tr>"
				+ "<tr><td  align='center' colspan=1 bgcolor=green>(v)x</td>"
				+ "<td  align='center' colspan=1 bgcolor=red>エラー y</td></tr></table>", html);
	}

	@Test
	public void tableViewLinkColoursAndLinksTitles() {
		Tab2TableViewLink view = new Tab2TableViewLink();
		// In the link view a bracketed title is cyan, and a URL after a comma becomes a link below
		// the text. The (a) prefix is dropped from the text and turns the cell pink.
		assertEquals("[ok]<br>top", view.getTitle("[ok:top]"));
		assertEquals("cyan", view.getColor("[ok:top]"));
		assertEquals("x<br><a href='http://a.example/'>http://a.example/</a>", view.getTitle("(a)x,http://a.example/"));
		assertEquals("pink", view.getColor("(a)x,http://a.example/"));
		assertTrue(view.view(new StringTreeBuilder().create("(a)x\n", "\n")).contains("bgcolor=pink>x</td>"));
	}
}

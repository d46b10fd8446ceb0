/*
 * Runs HtmlTester and LinkChanger on the made-up Site and compares their printed "not found"
 * lines, then runs the LinkCheckTask through an Ant build file and compares its logged errors.
 * Output is captured by swapping System.out, and lines are sorted so the order in which pages are
 * visited does not matter. The Ant test also checks that failOnError turns the found errors into a
 * failed build.
 */
package org.fensafen.xucker.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HtmlCheckersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each entry is the page's path from the site root, a space, then the link exactly as written
	 * in that page.
	 */
	private static final List<String> BROKEN = Arrays.asList("/index.html img/none.png", "/index.html missing.html",
			"/sub/page.html ../img/gone.gif", "/sub/page.html /sub/also-missing.html");

	/**
	 * Restoring System.out in finally keeps a failing main from leaving later output in the
	 * buffer.
	 */
	private List<String> printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// trim drops the last line break so the split leaves no empty last line; \R matches any
		// line break.
		String[] lines = bytes.toString().trim().split("\\R");
		Arrays.sort(lines);
		return Arrays.asList(lines);
	}

	/**
	 * The prefix has no space after the colon, matching the tools' output.
	 */
	private List<String> notFound(List<String> lines) {
		List<String> expected = new ArrayList<>();
		for (String line : lines) {
			expected.add("not found:" + line);
		}
		return expected;
	}

	@Test
	public void htmltestPrintsBrokenLinksAndImages() throws Exception {
		File start = Site.make(tmp.getRoot());
		assertEquals(notFound(BROKEN), printed(() -> HtmlTester.main(new String[] { tmp.getRoot().getPath(), start.getPath() })));
	}

	@Test
	public void htmltestReportsALinkToAFolderWithNoIndexPage() throws Exception {
		// The folder exists but holds no index page, so the link "empty/" is expected to count as
		// broken.
		tmp.newFolder("empty");
		File start = tmp.newFile("index.html");
		Files.writeString(start.toPath(), "<html><body><a href=\"empty/\">folder</a></body></html>");
		assertEquals(notFound(Arrays.asList("/index.html empty/")),
				printed(() -> HtmlTester.main(new String[] { tmp.getRoot().getPath(), start.getPath() })));
	}

	@Test
	public void linkchangerPrintsEachBrokenLinkOfEachPageOnce() throws Exception {
		File start = Site.make(tmp.getRoot());
		assertEquals(notFound(BROKEN), printed(() -> LinkChanger.main(new String[] { tmp.getRoot().getPath(), start.getPath() })));
	}

	@Test
	public void antTaskLogsBrokenLinksAndFailsOnlyWithFailOnError() throws Exception {
		Site.make(tmp.newFolder("site"));
		File build = new File(tmp.getRoot(), "build.xml");
		// "check" gives a start file, while "strict" gives none and sets failOnError.
		Files.writeString(build.toPath(), "<project default=\"check\">"
				+ "<taskdef name=\"linkcheck\" classname=\"org.fensafen.xucker.html.LinkCheckTask\"/>"
				+ "<target name=\"check\"><linkcheck rootDir=\"site\" startFile=\"site/index.html\"/></target>"
				+ "<target name=\"strict\"><linkcheck rootDir=\"site\" failOnError=\"true\"/></target></project>");
		Project project = new Project();
		List<String> errors = new ArrayList<>();
		// Only error-priority messages are kept, so progress logging does not disturb the
		// comparison.
		project.addBuildListener(new DefaultLogger() {
			public void messageLogged(BuildEvent event) {
				if (event.getPriority() == Project.MSG_ERR) {
					errors.add(event.getMessage());
				}
			}
		});
		project.init();
		// The base dir makes the relative rootDir "site" resolve inside the temporary folder.
		project.setBaseDir(tmp.getRoot());
		ProjectHelper.configureProject(project, build);
		project.executeTarget("check");
		errors.sort(null);
		// The task puts "not found" between the page and the link, unlike the command-line tools.
		assertEquals(Arrays.asList("/index.html not found img/none.png", "/index.html not found missing.html",
				"/sub/page.html not found ../img/gone.gif", "/sub/page.html not found /sub/also-missing.html"), errors);
		try {
			project.executeTarget("strict");
			// Reached only if the strict target returns without throwing.
			fail("failOnError did not fail the build");
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Link Error Found"));
		}
	}
}

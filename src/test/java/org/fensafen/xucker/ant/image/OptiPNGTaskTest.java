/*
 * Runs OptiPNGTask through a real Ant project built from a generated build.xml in a temporary
 * folder. The optipng program found at /usr/bin/optipng must be installed. One test checks that
 * with an output folder, files are written there and the originals are left alone, and that
 * without one, files are optimized in place. The other checks the messages given for a bad level
 * and a missing program.
 */
package org.fensafen.xucker.ant.image;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.fensafen.xucker.optipngwrapper.OptiPNGExecuterTest;
import org.junit.Test;

public class OptiPNGTaskTest {

	/**
	 * Writes a build.xml that defines the task and a target "png" holding the given XML, then
	 * executes that target. A BuildException from the task reaches the caller.
	 */
	private Project run(File dir, String task, String home) throws IOException {
		File build = new File(dir, "build.xml");
		Files.write(build.toPath(), ("<project default='png'>"
				+ "<taskdef name='optipng' classname='" + OptiPNGTask.class.getName() + "'/>"
				+ "<target name='png'>" + task + "</target></project>").getBytes());
		Project project = new Project();
		project.init();
		// Set as a user property before the build file is configured, so the task sees it.
		project.setUserProperty("OPTIPNG_HOME", home);
		ProjectHelper.configureProject(project, build);
		// Relative fileset and output folders resolve against the temporary folder.
		project.setBaseDir(dir);
		project.executeTarget("png");
		return project;
	}

	/** OPTIPNG_HOME names a folder holding optipng.exe, here a link to Debian's optipng. */
	private String home(File dir) throws IOException {
		File home = new File(dir, "home");
		home.mkdirs();
		Files.createSymbolicLink(new File(home, "optipng.exe").toPath(), Paths.get("/usr/bin/optipng"));
		return home.getAbsolutePath();
	}

	@Test
	public void optimizesFilesetsIntoOutputAndEachFilesetInPlaceWithoutIt() throws IOException {
		File dir = Files.createTempDirectory("optipngtask").toFile();
		File a = OptiPNGExecuterTest.writePng(new File(dir, "one/a.png"));
		File b = OptiPNGExecuterTest.writePng(new File(dir, "two/sub/b.png"));
		long size = a.length();
		String home = home(dir);

		// Paths are kept relative to each fileset's folder: one/a.png goes to out/a.png, and
		// two/sub/b.png goes to out/sub/b.png.
		run(dir, "<optipng output='out' level='3'><fileset dir='one'/><fileset dir='two'/></optipng>", home);
		assertTrue(new File(dir, "out/a.png").length() < size);
		assertTrue(new File(dir, "out/sub/b.png").length() < size);
		assertEquals(size, a.length());

		run(dir, "<optipng level='1'><fileset dir='one'/><fileset dir='two'/></optipng>", home);
		assertTrue(a.length() < size);
		assertTrue(b.length() < size);
		// In-place runs must not copy files from the second fileset into the first.
		assertFalse(new File(dir, "one/sub/b.png").exists());
	}

	@Test
	public void refusesALevelOutsideZeroToSevenAndAMissingProgram() throws IOException {
		File dir = Files.createTempDirectory("optipngtask").toFile();
		try {
			// Level 8 must be refused with a message containing "level is 0-7".
			run(dir, "<optipng level='8'/>", home(dir));
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage().contains("level is 0-7"));
		}
		try {
			// OPTIPNG_HOME names a folder that does not exist, so the program is not found.
			run(dir, "<optipng/>", new File(dir, "nothing").getAbsolutePath());
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage().contains("file not exsits"));
		}
	}
}

/*
 * Writes small PNG files with Java2D and runs the optipng wrapper on folders of them. The tests
 * check in-place optimisation with backups and a kept modification time, writing into a separate
 * output folder, and failing early when the optipng path does not exist. The first two tests rely
 * on optipng being installed at /usr/bin/optipng.
 */
package org.fensafen.xucker.optipngwrapper;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class OptiPNGExecuterTest {

	/** A two-colour RGB picture, which optipng can always make smaller. */
	public static File writePng(File file) throws IOException {
		// Creates the parent folders so nested paths such as pics/sub/b.PNG can be written.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);
		g.setColor(Color.red);
		g.fillOval(20, 20, 150, 120);
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void optimizesAFolderInPlaceWithBackupAndKeptTime() throws IOException {
		File dir = Files.createTempDirectory("optipng").toFile();
		File a = writePng(new File(dir, "pics/a.png"));
		// The upper-case .PNG file is expected to be picked up too, while note.txt is not, which
		// gives the two results.
		File b = writePng(new File(dir, "pics/sub/b.PNG"));
		Files.write(new File(dir, "pics/note.txt").toPath(), "x".getBytes());
		// A fixed time lets the kept-time option be checked exactly after optipng rewrites the
		// file.
		a.setLastModified(1000000000000L);
		long before = a.length();

		OptiPNGExecuter executer = new OptiPNGExecuter();
		executer.setOptipngPath("/usr/bin/optipng");
		executer.setLevel("9");
		executer.setDoBackup(true);
		executer.setTimeKeep(true);
		executer.addFile(new File(dir, "pics").getAbsolutePath());
		executer.execute();

		ResultData[] results = executer.getResultData();
		assertEquals(2, results.length);
		// getLevel is expected to read "7" after execute, not the "9" set above.
		assertEquals("7", executer.getLevel());
		assertTrue(a.length() < before);
		assertEquals(before, new File(dir, "pics/a.png.bk").length());
		assertTrue(new File(dir, "pics/sub/b.PNG.bk").exists());
		assertEquals(1000000000000L, a.lastModified());
		// The result order is not fixed, so the result for a.png is picked by file name.
		ResultData ra = results[0].getFile().equals("a.png") ? results[0] : results[1];
		assertEquals(a.getParent(), ra.getDirectory());
		assertEquals(before - a.length(), ra.getBytes());
		// Integer division: saving 300 of 1000 bytes gives 30.
		assertEquals((before - a.length()) * 100 / before, ra.getPercent());
	}

	@Test
	public void writesIntoTheOutputFolderKeepingTheAddedFolderName() throws IOException {
		File dir = Files.createTempDirectory("optipng").toFile();
		File a = writePng(new File(dir, "in/pics/a.png"));
		long before = a.length();
		File out = new File(dir, "out");

		OptiPNGExecuter executer = new OptiPNGExecuter();
		executer.setOptipngPath("/usr/bin/optipng");
		executer.setDoBackup(true);
		// With an output folder the original is expected to stay untouched and get no backup, even
		// though doBackup is on.
		executer.setOutput(out);
		executer.addFile(new File(dir, "in/pics").getAbsolutePath());
		executer.execute();

		assertEquals(before, a.length());
		assertFalse(new File(dir, "in/pics/a.png.bk").exists());
		// The added folder's name "pics" is expected to be kept under the output folder.
		assertTrue(new File(out, "pics/a.png").length() < before);
	}

	@Test(expected = IOException.class)
	public void aMissingOptipngFailsBeforeAnyFile() throws IOException {
		OptiPNGExecuter executer = new OptiPNGExecuter();
		// No file is added, so the IOException can only come from the missing program.
		executer.setOptipngPath("/no/such/optipng");
		executer.execute();
	}
}

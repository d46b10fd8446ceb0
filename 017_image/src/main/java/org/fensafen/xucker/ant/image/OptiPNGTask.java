/*
 * An Ant task that runs the external optipng program on every file matched by its nested filesets.
 * execute first resolves the executable path, with the OPTIPNG_HOME property overriding the
 * default, and checks the level. It then passes each fileset's included relative paths to
 * doExecute. Each file is copied to the output directory when that directory differs from the
 * source, and optipng then runs on the copy. The finish counter records successful runs and is
 * logged at the end.
 */
package org.fensafen.xucker.ant.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class OptiPNGTask extends Task {
	private String opti_png_path = "c:\\program files\\optipng\\optipng.exe";
	private String level = "2";

	/**
	 * Counts only runs that exited with 0; it is never reset, so repeated execute calls on one
	 * instance keep adding to it.
	 */
	private int finish;

	private List filesets = new Vector();
	private File output;

	public void addFileset(FileSet set) {
		filesets.add(set);
	}

	public void execute() {
		if (project.getProperty("OPTIPNG_HOME") != null) {
			opti_png_path = project.getProperty("OPTIPNG_HOME") + File.separator
					+ "optipng.exe";
		}
		File exe = new File(opti_png_path);
		if (!exe.exists()) {
			throw new BuildException("file not exsits :" + opti_png_path,
					location);
		}

		try {
			// The BuildException thrown at 48 is caught at 51 and rethrown with the same message;
			// storing the parsed value normalizes input, so "03" becomes "3".
			int l = Integer.parseInt(this.level);
			if (l < 0 || l > 7) {
				throw new BuildException("level is 0-7 :" + this.level, location);
			}
			this.level = "" + l;
		} catch (Exception e) {
			throw new BuildException("level is 0-7 :" + this.level, location);
		}

		for (int i = 0; i < filesets.size(); i++) {
			FileSet fs = (FileSet) filesets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			File base = fs.getDir(getProject());
			String[] srcFiles = ds.getIncludedFiles();

			// without an explicit output directory the files are optimized in place
			doExecute(base, output != null ? output : base, srcFiles);
		}
		log("optimized " + finish + " files");
	}

	private void doExecute(File base, File output, String[] srcFiles) {
		for (int i = 0; i < srcFiles.length; i++) {
			File inputFile = new File(base, srcFiles[i]);
			File outputFile = new File(output, srcFiles[i]);

			// Copying a file onto itself would truncate it when FileOutputStream opens, so equal
			// absolute paths skip the copy.
			if (!inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath())) {
				copyFile(inputFile, outputFile);
			}
			doOptiPng(outputFile, level);
		}
	}

	private void copyFile(File inputFile, File outputFile) {
		// Relative paths such as "a/b.png" need their subdirectories created under the output
		// directory.
		outputFile.getParentFile().mkdirs();

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
			CopyUtils.copy(in, out);
		} catch (FileNotFoundException e) {
			throw new BuildException("copy failed: " + inputFile + " -> " + outputFile, e,
					location);
		} catch (IOException e) {
			throw new BuildException("copy failed: " + inputFile + " -> " + outputFile, e,
					location);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void doOptiPng(File outputFile, String level) {
		Runtime runtime = Runtime.getRuntime();
		// Passing an array keeps paths containing spaces as single arguments; the value after "-o"
		// is the validated level.
		String[] args = new String[] {
				opti_png_path, "-q", "-o", level, outputFile.getAbsolutePath() };
		log(outputFile.getAbsolutePath(), Project.MSG_VERBOSE);
		Process process = null;
		int exitCode;
		String errorText = "";
		try {
			process = runtime.exec(args);
			// optipng gets no input, so stdin is closed; stdout is read and discarded, while
			// stderr is kept for the failure message.
			process.getOutputStream().close();
			readAll(process.getInputStream());
			errorText = readAll(process.getErrorStream());
			exitCode = process.waitFor();
		} catch (Exception e) {
			throw new BuildException("optipng failed: " + outputFile.getAbsolutePath(), e,
					location);
		} finally {
			if (process != null) {
				IOUtils.closeQuietly(process.getOutputStream());
				IOUtils.closeQuietly(process.getInputStream());
				IOUtils.closeQuietly(process.getErrorStream());
			}
		}
		// exitCode is always assigned here, because the catch above rethrows.
		if (exitCode != 0) {
			throw new BuildException("optipng exited with " + exitCode + " for "
					+ outputFile.getAbsolutePath() + ": " + errorText, location);
		}
		finish++;
	}

	/**
	 * Each byte becomes one char, so only single-byte text reads as written; on IOException the
	 * text read so far is returned.
	 */
	public static String readAll(InputStream is) {
		StringBuffer s = new StringBuffer();
		try {
			for (int c; (c = is.read()) != -1;) {
				s.append((char) c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s.toString();
	}

	public String getLevel() {
		return level;
	}

	public File getOutput() {
		return output;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setOutput(File output) {
		this.output = output;
	}
}

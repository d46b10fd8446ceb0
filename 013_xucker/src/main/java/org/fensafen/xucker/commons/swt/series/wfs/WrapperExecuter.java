/*
 * The setters and addFile fill the shared state first. Then execute runs the command once for each
 * queued file, in queue order, and appends one result each, and getResultData reads those results
 * back. Neither execute nor getResultData clears files or results, so a second execute runs the
 * same files again and appends a second set of results. Subclasses can read the values map through
 * isTrueValue when building arguments or results.
 */
package org.fensafen.xucker.commons.swt.series.wfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.fensafen.xucker.commons.swt.series.ResultData;

/**
 * Runs an outside command on each listed file (the files of a listed folder whose names end with
 * an allowed extension), writing name + outputExtension into the output folder, or beside the
 * input when none is set, and keeps one ResultData a file. Subclasses give the command line and
 * fill the result.
 */
public abstract class WrapperExecuter {
	protected String[] resultLabel;

	protected String commandPath;

	protected String outputExtension = "";

	protected String[] allowExtension;

	protected File output;

	private List files = new Vector();

	private List results = new Vector();

	private Map values = new Hashtable();

	protected abstract String[] createArgs(File file, File targetFile);

	protected abstract void setResultValue(ResultData data, String execmsg, File orginalFile, File inputFile, File targetFile);

	public void execute() throws IOException {
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			// getAbsoluteFile makes sure a bare name such as "a.png" still has a parent folder to
			// write beside.
			File dir = output != null ? output : file.getAbsoluteFile().getParentFile();
			String name = file.getName();
			// Only the last extension is cut, and a leading dot doesn't count: "a.b.png" becomes
			// "a.b", and ".x" stays ".x"; with outputExtension ".out" the target is "a.b.out".
			if (name.lastIndexOf('.') > 0) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			File target = new File(dir, name + outputExtension);
			// run blocks until the process ends; an IOException stops the loop and keeps the
			// results gathered so far.
			String message = run(createArgs(file, target));
			ResultData data = new ResultData();
			// The queued file is passed as both the original and the input file.
			setResultValue(data, message, file, file, target);
			results.add(data);
		}
	}

	/**
	 * Runs the command and returns what it printed.
	 */
	private String run(String[] args) throws IOException {
		// Merging stderr into stdout lets one reader drain both, so the process can't stall on a
		// full error pipe.
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		try {
			byte[] buffer = new byte[4096];
			// The output is read to the end before waitFor, because waiting first could block on
			// an undrained pipe.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			try {
				in.close();
			} finally {
				// Sits in an inner finally so the process's stdin is closed even if closing the
				// reader throws.
				process.getOutputStream().close();
			}
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// An interruption is reported as an IOException that carries the cause.
			throw new IOException(e);
		}
		// Decoded with the platform's default charset.
		return out.toString();
	}

	/**
	 * Folders are walked recursively in sorted order. Subfolders are always entered, and only
	 * their files are filtered by extension. A path given directly that is not a folder is queued
	 * unchecked, even if it doesn't exist. A folder whose listing returns null is skipped.
	 */
	public void addFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null) {
				return;
			}
			Arrays.sort(children);
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory() || isAllowFile(children[i])) {
					addFile(children[i].getPath());
				}
			}
		} else {
			files.add(file);
		}
	}

	private boolean isAllowFile(File file) {
		// No allowed extensions means every file passes.
		if (allowExtension == null) {
			return true;
		}
		for (int i = 0; i < allowExtension.length; i++) {
			// The name is lower-cased and a dot is prepended to each entry, so entries are given
			// without the dot: "png" matches "A.PNG".
			if (file.getName().toLowerCase().endsWith("." + allowExtension[i])) {
				return true;
			}
		}
		return false;
	}

	public ResultData[] getResultData() {
		return (ResultData[]) results.toArray(new ResultData[results.size()]);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public boolean isTrueValue(String key) {
		// Only the exact string "true" counts; null, "TRUE" or any other value gives false.
		return "true".equals(values.get(key));
	}

	public void setResultLabel(String[] resultLabel) {
		this.resultLabel = resultLabel;
	}

	public void setCommandPath(String commandPath) {
		this.commandPath = commandPath;
	}

	public void setOutputExtension(String outputExtension) {
		this.outputExtension = outputExtension;
	}

	public void setAllowExtension(String[] allowExtension) {
		this.allowExtension = allowExtension;
	}

	public void setOutput(File output) {
		this.output = output;
	}
}

package org.fensafen.xucker.snack;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.fensafen.xucker.rcp.ui.ProgressMonitor;

/**
 * Runs the Snack Sound Toolkit (Tcl's snack package, Debian's tcl-snack) on the scripts in one
 * folder (formant.tcl, spectrogram.tcl) and reads what they print.
 */
public class SnackExecuter {
	private String directory;
	private final String tclshPath = "tclsh";

	public SnackExecuter(String directory) {
		this.directory = directory;
	}

	/**
	 * Formant frames (one every 10 ms) of the sound between the sample positions start and end; an
	 * end of 0 or less counts back from the end. Never null.
	 */
	public Formant[] getFormants(String wav, int start, int end) throws IOException {
		Process process = start(new String[] { tclshPath, script("formant.tcl"), wav, "" + start, "" + end });
		Formant[] formants = (Formant[]) new FormantParser().parse(new InputStreamReader(process.getInputStream()));
		waitFor(process);
		return formants;
	}

	/**
	 * Writes the spectrogram of the wavs, one after the other, as %05d.gif tiles into imageDir:
	 * one column every persample samples, height values a column. Stops when the monitor is
	 * cancelled.
	 */
	public void createSpectrogramImage(File[] wavs, String imageDir, int samplerate, int height, double persample,
			int start, int end, ProgressMonitor monitor, SpectrogramListener listener) throws IOException {
		List args = new ArrayList();
		args.add(tclshPath);
		args.add(script("spectrogram.tcl"));
		args.add("" + height);
		args.add("" + persample);
		args.add("" + start);
		args.add("" + end);
		for (int i = 0; i < wavs.length; i++)
			args.add(wavs[i].getAbsolutePath());
		SpectrogramGifConverter converter = new SpectrogramGifConverter(samplerate, height, persample);
		converter.setExportPath(imageDir);
		converter.setProgressMonitor(monitor);
		converter.setSpectrogramListener(listener);
		Process process = start((String[]) args.toArray(new String[args.size()]));
		if (converter.parse(new InputStreamReader(process.getInputStream())) == null)
			process.destroy();
		waitFor(process);
	}

	private String script(String name) {
		return new File(directory, name).getAbsolutePath();
	}

	private Process start(String[] args) throws IOException {
		return new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	private void waitFor(Process process) throws IOException {
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}

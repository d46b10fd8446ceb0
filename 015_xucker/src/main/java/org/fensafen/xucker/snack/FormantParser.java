package org.fensafen.xucker.snack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the frames that formant.tcl prints, one a line: the frequencies F1..Fn, then the n
 * bandwidths, separated by blanks.
 */
public class FormantParser extends AbstractParser {

	public Object parse(Reader read) throws IOException {
		List list = new ArrayList();
		BufferedReader reader = new BufferedReader(read);
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			String[] values = line.split("\\s+");
			int n = values.length / 2;
			double[] frequencies = new double[n];
			double[] bandwidths = new double[n];
			for (int i = 0; i < n; i++) {
				frequencies[i] = Double.parseDouble(values[i]);
				bandwidths[i] = Double.parseDouble(values[n + i]);
			}
			list.add(new Formant(frequencies, bandwidths));
		}
		reader.close();
		return (Formant[]) list.toArray(new Formant[list.size()]);
	}

	/**
	 * Smooths each formant track in place: every frequency becomes the mean of the frames from
	 * range before it to range after it, as they were before this call.
	 */
	public static void normalize(SmallFormant[] formants, int range) {
		if (formants.length == 0)
			return;
		int tracks = formants[0].getFrequencies().length;
		for (int t = 0; t < tracks; t++) {
			int[] original = new int[formants.length];
			for (int i = 0; i < formants.length; i++)
				original[i] = formants[i].getFrequencies()[t];
			for (int i = 0; i < formants.length; i++) {
				int from = Math.max(0, i - range);
				int to = Math.min(formants.length - 1, i + range);
				long sum = 0;
				for (int j = from; j <= to; j++)
					sum += original[j];
				formants[i].getFrequencies()[t] = (int) (sum / (to - from + 1));
			}
		}
	}
}

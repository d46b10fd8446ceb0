package org.fensafen.xucker.snacksoundtoolkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import org.fensafen.xucker.snack.ESPS;

/**
 * Reads the output of the pitch script: one ESPS frame a line, four numbers (pitch in Hz,
 * probability of voicing, local root mean square measurement, peak normalized
 * cross-correlation) separated by spaces or commas. Other lines, such as a shell's banner and
 * prompt, are skipped.
 */
public class ESPSParser {

	public List parse(InputStream input) throws IOException {
		List list = new Vector();
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] values = line.trim().split("[\\s,]+");
			if (values.length != 4) {
				continue;
			}
			try {
				ESPS esps = new ESPS();
				esps.setPitch(Double.parseDouble(values[0]));
				esps.setVoicing(Double.parseDouble(values[1]) > 0);
				esps.setMeasurements(Double.parseDouble(values[2]));
				esps.setCorrelation(Double.parseDouble(values[3]));
				list.add(esps);
			} catch (NumberFormatException e) {
				// not a frame line
			}
		}
		reader.close();
		return list;
	}
}

package org.fensafen.xucker.commons.audio.splitter;

import java.io.File;
import java.io.IOException;

/**
 * Cuts the range from startmillisecond to endmillisecond of an audio file into a new file.
 */
public interface AudioCutter {
	void cut(File inputFile, long startmillisecond, long endmillisecond, File outputFile) throws IOException;

	void setStopper(StopperOfAudioCutter stopper);
}

/*
 * Feeds four oggenc output lines to println and records which of the three overridden handlers
 * each one reaches, in order.
 */
package org.fensafen.xucker.rcp.audio.ogg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AbstractOggAudioConsoleTest {
	@Test
	public void sortsOggencLinesIntoErrorProgressAndOutput() {
		StringBuilder seen = new StringBuilder();
		AbstractOggAudioConsole console = new AbstractOggAudioConsole() {
			public void printError(String line) {
				seen.append("error:").append(line).append('|');
			}

			public void printProgress(String line) {
				seen.append("progress:").append(line).append('|');
			}

			public void printLine(String line) {
				seen.append("line:").append(line).append('|');
			}
		};
		// This line is expected to go to printLine, unlike the three that follow.
		console.println("Encoding \"in.wav\" to");
		console.println("\t[ 42.1%] [ 0m01s remaining]");
		// A "Done encoding" line is expected to count as progress, not plain output.
		console.println("Done encoding file \"in.ogg\"");
		console.println("Mode initialisation failed: invalid parameters for bitrate");
		assertEquals("line:Encoding \"in.wav\" to|progress:\t[ 42.1%] [ 0m01s remaining]|"
				+ "progress:Done encoding file \"in.ogg\"|error:Mode initialisation failed: invalid parameters for bitrate|",
				seen.toString());
	}
}

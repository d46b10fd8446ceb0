/*
 * Wave type: preference name "wave" but extension "wav", with the matching dialog label.
 */
package org.fensafen.xucker.rcp.audio.format;

public class WavAudioTypeFormat implements AudioTypeFormat {
	public String getName() {
		return "wave";
	}

	public String[] getExtension() {
		return new String[] { "wav" };
	}

	public String getFileDialogLabel() {
		return "Wave Files (*.wav)";
	}
}

/*
 * Ogg Vorbis type: preference name "ogg", extension "ogg", and a dialog label naming its pattern.
 */
package org.fensafen.xucker.rcp.audio.format;

public class OggAudioTypeFormat implements AudioTypeFormat {
	public String getName() {
		return "ogg";
	}

	public String[] getExtension() {
		return new String[] { "ogg" };
	}

	public String getFileDialogLabel() {
		return "Ogg Vorbis Files (*.ogg)";
	}
}

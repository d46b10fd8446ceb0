package org.fensafen.xucker.rcp.audiotools;

import java.io.File;
import java.io.IOException;

import org.fensafen.xucker.rcp.audio.AudioConsole;
import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioUtils;
import org.fensafen.xucker.rcp.audio.ogg.VorbisToolsExecuter;
import org.fensafen.xucker.rcp.audiotools.ffmpeg.FFMpegExecuter;
import org.fensafen.xucker.rcp.audiotools.tools.WavTools;

/**
 * Converts a file to another format, by its extensions, with the first of the audio tools'
 * converters that can: Tritonus (mp3 to wav), the vorbis tools (wav and ogg, oggenc and oggdec
 * from the PATH), then ffmpeg (the ffmpeg_path setting).
 */
public class QuickConverter {
	private AudioConverter[] converters;

	public QuickConverter() {
		this(AudioToolsPlugin.getDefault().getPreferenceStore().getString("ffmpeg_path"), null);
	}

	/**
	 * @param console receives the ffmpeg's messages, or null.
	 */
	public QuickConverter(String ffmpegPath, AudioConsole console) {
		VorbisToolsExecuter vorbis = new VorbisToolsExecuter();
		vorbis.setOggencPath("oggenc");
		vorbis.setOggdecPath("oggdec");
		FFMpegExecuter ffmpeg = new FFMpegExecuter();
		ffmpeg.setFfmpegPath(ffmpegPath);
		if (console != null)
			ffmpeg.setAudioConsole(console);
		converters = new AudioConverter[] { new WavTools(), vorbis, ffmpeg };
	}

	/**
	 * The first converter for the two extensions (lower case), or null.
	 */
	public AudioConverter getConverter(String input, String output) {
		for (int i = 0; i < converters.length; i++) {
			if (converters[i].canConvert(input, output))
				return converters[i];
		}
		return null;
	}

	public boolean canConvert(File input, String output) {
		return getConverter(AudioUtils.getExtension(input).toLowerCase(), output) != null;
	}

	public void convert(File input, File output) throws IOException {
		AudioConverter converter = getConverter(AudioUtils.getExtension(input).toLowerCase(),
				AudioUtils.getExtension(output).toLowerCase());
		if (converter == null)
			throw new IOException("no converter from " + input + " to " + output);
		converter.convert(input, output, null, null);
	}
}

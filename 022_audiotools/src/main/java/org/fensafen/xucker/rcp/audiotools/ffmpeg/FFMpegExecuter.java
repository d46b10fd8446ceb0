/*
 * Runs the ffmpeg program at the path given by setFfmpegPath as a child process. convert builds
 * the argument list from the input file, the optional output settings and the output file. It
 * echoes the command to the console, copies every output line of ffmpeg there, and turns a nonzero
 * exit into an IOException.
 */
package org.fensafen.xucker.rcp.audiotools.ffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fensafen.xucker.rcp.audio.AudioConsole;
import org.fensafen.xucker.rcp.audio.AudioConverter;
import org.fensafen.xucker.rcp.audio.AudioSetting;
import org.fensafen.xucker.rcp.audio.EmptyAudioConsole;

/**
 * Converts between the audio tools' formats with the ffmpeg program that FFMpegPage's
 * ffmpeg_path names; ffmpeg's messages go to the console.
 */
public class FFMpegExecuter implements AudioConverter {
	/**
	 * canConvert accepts any two different names from this list.
	 */
	private static final List FORMATS = Arrays.asList(new String[] { WAV, MP3, MP2, M2A, AC3, OGG });

	private String ffmpegPath = "";
	private AudioConsole audioConsole = new EmptyAudioConsole();

	public boolean canConvert(String input, String output) {
		// For example, WAV to MP3 gives true; WAV to WAV gives false.
		return FORMATS.contains(input) && FORMATS.contains(output) && !input.equals(output);
	}

	/**
	 * Settings left at 0 keep ffmpeg's choice; bitrates are in bits a second.
	 */
	public void convert(File input, File output, AudioSetting output_set, AudioSetting input_set) throws IOException {
		List args = new ArrayList();
		// -nostdin stops ffmpeg from waiting on standard input, and -y overwrites an existing
		// output file without asking.
		args.addAll(Arrays.asList(new String[] { ffmpegPath, "-nostdin", "-y", "-i", input.getAbsolutePath() }));
		if (output_set != null) {
			if (output_set.getBitrate() > 0)
				args.addAll(Arrays.asList(new String[] { "-b:a", "" + output_set.getBitrate() }));
			if (output_set.getSamplerate() > 0)
				args.addAll(Arrays.asList(new String[] { "-ar", "" + output_set.getSamplerate() }));
			if (output_set.getChannel() > 0)
				args.addAll(Arrays.asList(new String[] { "-ac", "" + output_set.getChannel() }));
			// A sample size of 8 selects unsigned 8-bit PCM and 16 selects signed 16-bit
			// little-endian PCM. Any other size leaves the codec to ffmpeg.
			if (output_set.getSamplebit() == 8)
				args.addAll(Arrays.asList(new String[] { "-c:a", "pcm_u8" }));
			else if (output_set.getSamplebit() == 16)
				args.addAll(Arrays.asList(new String[] { "-c:a", "pcm_s16le" }));
		}
		// The output file must come after all options.
		args.add(output.getAbsolutePath());
		// The echo joins the arguments with spaces. ProcessBuilder still passes each argument
		// whole, even one containing spaces.
		audioConsole.println(String.join(" ", args));
		// Merging stderr into stdout lets the single reader drain both streams, so ffmpeg cannot
		// block on a full pipe.
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null)
			audioConsole.println(line);
		reader.close();
		try {
			// waitFor runs only after the output ends. An exit of 1 gives "ffmpeg failed (exit 1):
			// " followed by the input path.
			if (process.waitFor() != 0)
				throw new IOException("ffmpeg failed (exit " + process.exitValue() + "): " + input);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public String getName() {
		return "FFmpeg";
	}

	public void setFfmpegPath(String ffmpegPath) {
		this.ffmpegPath = ffmpegPath;
	}

	public void setAudioConsole(AudioConsole audioConsole) {
		this.audioConsole = audioConsole;
	}
}

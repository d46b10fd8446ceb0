/*
 * Reads the config's "SPEAKER-ID: name voice" lines into a speaker-to-voice map, where an unknown
 * speaker falls back to the "ja" voice. It then handles standard-input lines until end of input,
 * skipping any that lack "set " or "=". Speak=NOW synthesizes on the reading thread and plays on a
 * new thread, which a later STOP ends through the shared volatile flag. At end of input it joins
 * only the most recently started playback thread.
 */
package gtalk;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the Gtalk synthesizer, started by the gtalk.exe script beside it. It speaks the
 * line protocol that Gtalk (org.fensafen.xucker.rcp.speech.gtalk.Gtalk) writes on its standard
 * input ("set Speaker=", "set Text=", "set Speak=NOW", "set Save=FILE", "set Speak = STOP") and
 * answers on standard output ("rep Speaker = NAME", "rep Speak.stat = SPEAKING" / "IDLE",
 * "rep Speak.pho = ..."). The speaking is Debian's espeak-ng with a Japanese voice: NOW plays it
 * through Java Sound, Save writes it as raw 16 kHz 16-bit mono little-endian PCM. The tags
 * PITCH LEVEL and RATE SPEED set espeak-ng's pitch and speed; every tag is then removed.
 */
public class GtalkStandIn {
	static final String ESPEAK = "/usr/bin/espeak-ng";
	static final AudioFormat RAW = new AudioFormat(16000f, 16, 1, true, false);

	private final Map<String, String> voices = new HashMap<String, String>();
	private final PrintStream out = System.out;
	private String speaker = "male01";
	private String text = "";
	private volatile boolean stop;
	private Thread speaking;

	public static void main(String[] args) throws Exception {
		if (args.length != 2 || !args[0].equals("-C")) {
			System.err.println("usage: gtalk -C ssm.conf");
			System.exit(2);
		}
		GtalkStandIn gtalk = new GtalkStandIn();
		gtalk.readConf(new File(args[1]));
		gtalk.run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	void readConf(File conf) throws IOException {
		if (!conf.isFile()) {
			System.err.println("gtalk: setting file not found: " + conf);
			System.exit(1);
		}
		for (String line : Files.readAllLines(conf.toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && f[0].equals("SPEAKER-ID:")) {
				voices.put(f[1], f[2]);
			}
		}
	}

	void run(BufferedReader in) throws Exception {
		reply("rep Run = LIVE");
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (!line.startsWith("set ") || eq < 0) {
				continue;
			}
			String key = line.substring(4, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("Speaker")) {
				speaker = value;
				reply("rep Speaker = " + speaker);
			} else if (key.equals("Text")) {
				text = value;
			} else if (key.equals("Speak") && value.equals("STOP")) {
				stop = true;
			} else if (key.equals("Speak") && value.equals("NOW")) {
				final byte[] wav = synthesize(text);
				stop = false;
				reply("rep Speak.stat = SPEAKING");
				speaking = new Thread() {
					public void run() {
						play(wav);
						reply("rep Speak.stat = IDLE");
					}
				};
				speaking.start();
			} else if (key.equals("Save")) {
				save(synthesize(text), new File(value));
				reply("rep Speak.pho = " + phonemes(text));
			}
		}
		if (speaking != null) {
			speaking.join();
		}
	}

	synchronized void reply(String line) {
		out.println(line);
		out.flush();
	}

	/** espeak-ng's WAV of the text, with the voice of the current speaker and the tags' prosody. */
	byte[] synthesize(String tagged) throws IOException {
		List<String> cmd = espeak(tagged);
		cmd.add("--stdout");
		cmd.add(plain(tagged));
		return readAll(new ProcessBuilder(cmd).redirectErrorStream(false).start().getInputStream());
	}

	String phonemes(String tagged) throws IOException {
		List<String> cmd = espeak(tagged);
		cmd.add("-q");
		cmd.add("-x");
		cmd.add(plain(tagged));
		return new String(readAll(new ProcessBuilder(cmd).start().getInputStream()), "UTF-8").trim();
	}

	List<String> espeak(String tagged) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(ESPEAK);
		cmd.add("-v");
		String voice = voices.get(speaker);
		cmd.add(voice != null ? voice : "ja");
		String level = attribute(tagged, "PITCH", "LEVEL");
		if (level != null) {
			cmd.add("-p");
			cmd.add(String.valueOf(Math.min(99, Math.round(50 * Float.parseFloat(level)))));
		}
		String speed = attribute(tagged, "RATE", "SPEED");
		if (speed != null) {
			cmd.add("-s");
			cmd.add(String.valueOf(Math.round(175 * Float.parseFloat(speed))));
		}
		return cmd;
	}

	static String attribute(String text, String tag, String name) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\b" + name + "=\"([0-9.]+)\"").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	static String plain(String tagged) {
		return tagged.replaceAll("<[^>]*>", "");
	}

	void save(byte[] wav, File file) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(RAW,
				AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav)));
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(readAll(in));
		} finally {
			fos.close();
		}
	}

	void play(byte[] wav) {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
			SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat());
			line.open(in.getFormat());
			line.start();
			byte[] buffer = new byte[1024];
			int n;
			while (!stop && (n = in.read(buffer)) > 0) {
				line.write(buffer, 0, n);
			}
			if (!stop) {
				line.drain();
			}
			line.close();
		} catch (Exception e) {
			System.err.println("gtalk: cannot play: " + e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}

/*
 * Parses a subtitle file into a TimeBaseFileObject. The whole file is decoded as UTF-8 and split
 * into blocks at blank lines. In each block, the first line that matches TIME gives the start and
 * end in milliseconds, and every line after it, joined with newlines, becomes the text of one
 * StandardSubObject. Blocks without a timing line are dropped.
 */
package org.fensafen.xucker.rcp.subplayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fensafen.xucker.subtitle.StandardSubObject;
import org.fensafen.xucker.subtitle.TimeBaseFileObject;

/**
 * Reads subtitle files (SRT: a number, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines, a blank line).
 */
public class TimeBaseFileObjectReadUtils {
	/**
	 * Groups 1-4 hold the start and groups 5-8 the end; either a comma or a dot may come before
	 * the millisecond part.
	 */
	private static final Pattern TIME = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	/**
	 * The name is lower-cased first, so "Song.MP3" counts as well.
	 */
	public static boolean isMP3File(String name) {
		return name.toLowerCase().endsWith(".mp3");
	}

	/**
	 * Reads an SRT file in UTF-8 (a leading byte order mark is skipped).
	 */
	public static TimeBaseFileObject read(File file) throws IOException {
		String all = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		if (all.startsWith("\uFEFF")) {
			all = all.substring(1);
		}
		TimeBaseFileObject result = new TimeBaseFileObject();
		// Removing CR first lets CRLF files split the same way, and a blank line that holds only
		// spaces still separates blocks.
		String[] blocks = all.replace("\r", "").split("\n\\s*\n");
		for (int i = 0; i < blocks.length; i++) {
			// Lines before the timing line, such as the block number, are skipped by the search
			// below.
			String[] lines = blocks[i].trim().split("\n");
			for (int j = 0; j < lines.length; j++) {
				Matcher m = TIME.matcher(lines[j]);
				if (m.find()) {
					StringBuffer text = new StringBuffer();
					for (int k = j + 1; k < lines.length; k++) {
						if (text.length() > 0) text.append("\n");
						text.append(lines[k]);
					}
					result.add(new StandardSubObject(toMillisecond(m, 1), toMillisecond(m, 5), text.toString()));
					break;
				}
			}
		}
		return result;
	}

	private static long toMillisecond(Matcher m, int group) {
		// Example: "01:02:03,456" gives ((1*60+2)*60+3)*1000+456 = 3723456. The millisecond group
		// is added as a plain integer, so ",5" counts as 5 ms.
		return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
				+ Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
	}
}

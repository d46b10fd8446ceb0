/*
 * Stand-in for wmal2pcm.exe, the Windows Media tool that decodes a WMA file to a PCM WAV file,
 * which can't be had here. It takes the same arguments, IN OUT [-ext], and hands the decoding to
 * Debian's ffmpeg; with -ext it writes the WAV header as WAVE_FORMAT_EXTENSIBLE. It is started
 * through the script wmal2pcm.exe beside it, which wmatopcm's command-path setting points at.
 */
package wmal2pcm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class Wmal2pcm {
	/** KSDATAFORMAT_SUBTYPE_PCM */
	private static final byte[] PCM_GUID = { 1, 0, 0, 0, 0, 0, 0x10, 0, (byte) 0x80, 0, 0, (byte) 0xaa, 0, 0x38, (byte) 0x9b, 0x71 };

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: wmal2pcm IN.wma OUT.wav [-ext]");
			System.exit(1);
		}
		Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", args[0], "-vn", "-map_metadata", "-1",
				"-fflags", "+bitexact", "-f", "wav", args[1]).inheritIO().start();
		int code = process.waitFor();
		if (code == 0 && args.length > 2 && args[2].equals("-ext")) {
			toExtensible(new File(args[1]));
		}
		System.exit(code);
	}

	/**
	 * Rewrites the fmt chunk of a PCM WAV file as a 40-byte WAVE_FORMAT_EXTENSIBLE one.
	 */
	static void toExtensible(File file) throws IOException {
		byte[] wav = Files.readAllBytes(file.toPath());
		ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(wav, 8, 4);
		for (int pos = 12; pos + 8 <= wav.length;) {
			int size = Math.min(in.getInt(pos + 4), wav.length - pos - 8);
			if (new String(wav, pos, 4, "US-ASCII").equals("fmt ")) {
				int channels = in.getShort(pos + 10);
				ByteBuffer fmt = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
				fmt.put(wav, pos, 4).putInt(40).putShort((short) 0xfffe).put(wav, pos + 10, 14);
				fmt.putShort((short) 22).putShort(in.getShort(pos + 22)).putInt(channels == 1 ? 4 : channels == 2 ? 3 : 0).put(PCM_GUID);
				body.write(fmt.array());
			} else {
				body.write(wav, pos, Math.min(8 + size + (size & 1), wav.length - pos));
			}
			pos += 8 + size + (size & 1);
		}
		ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(wav, 0, 4).putInt(body.size());
		Files.write(file.toPath(), header.array());
		Files.write(file.toPath(), body.toByteArray(), java.nio.file.StandardOpenOption.APPEND);
	}
}

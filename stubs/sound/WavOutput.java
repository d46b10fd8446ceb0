package stubs.sound;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;

/**
 * Part of the stand-in sound device (these machines have no sound card): appends what the
 * output lines play to the WAV file named by the system property {@code xucker.sound.output}, so
 * that what a job played can be read back and measured. The file is a plain 44-byte-header PCM
 * WAV whose sizes are rewritten after each append, so it is valid at any moment. Sound of one
 * format is appended to what the file holds; a line of another rate, sample size or channel count
 * starts the file anew (a WAV holds one format). Bytes are stored as WAV stores them (8 bits
 * unsigned, more bits signed little-endian). When the property is unset, what is played is
 * dropped.
 */
final class WavOutput {
    static final String PROPERTY = "xucker.sound.output";
    private static final int HEADER = 44;

    private WavOutput() {
    }

    private static File file() {
        String name = System.getProperty(PROPERTY);
        return name == null || name.isEmpty() ? null : new File(name);
    }

    /** Starts the file anew when the sound already in it has another format than this. */
    static synchronized void prepare(AudioFormat format) {
        File file = file();
        if (file == null || file.length() <= HEADER) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            byte[] header = new byte[HEADER];
            raf.readFully(header);
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || le(header, 22, 2) != format.getChannels()
                    || le(header, 24, 4) != (int) format.getSampleRate()
                    || le(header, 34, 2) != format.getSampleSizeInBits()) {
                raf.setLength(0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Appends the bytes [from, to) of a ring buffer, positions counted from its start. */
    static synchronized void append(AudioFormat format, byte[] ring, long from, long to) {
        File file = file();
        if (file == null) {
            return;
        }
        byte[] data = new byte[(int) (to - from)];
        for (int i = 0; i < data.length; i++) {
            data[i] = ring[(int) ((from + i) % ring.length)];
        }
        toWav(format, data);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            if (raf.length() < HEADER) {
                raf.setLength(0);
                raf.write(header(format));
            }
            raf.seek(raf.length());
            raf.write(data);
            long length = raf.length();
            raf.seek(4);
            raf.writeInt(Integer.reverseBytes((int) (length - 8)));
            raf.seek(40);
            raf.writeInt(Integer.reverseBytes((int) (length - HEADER)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void toWav(AudioFormat format, byte[] data) {
        int bytes = format.getSampleSizeInBits() / 8;
        boolean signed = AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding());
        for (int i = 0; i + bytes <= data.length; i += bytes) {
            if (format.isBigEndian()) {
                for (int a = i, b = i + bytes - 1; a < b; a++, b--) {
                    byte t = data[a];
                    data[a] = data[b];
                    data[b] = t;
                }
            }
            if (signed == (bytes == 1)) {
                // the sign bit of the most significant byte, which is last now
                data[i + bytes - 1] ^= (byte) 0x80;
            }
        }
    }

    private static byte[] header(AudioFormat format) {
        int channels = format.getChannels();
        int rate = (int) format.getSampleRate();
        int bits = format.getSampleSizeInBits();
        int block = channels * bits / 8;
        byte[] h = new byte[HEADER];
        put(h, 0, "RIFF");
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        le(h, 16, 4, 16);
        le(h, 20, 2, 1);
        le(h, 22, 2, channels);
        le(h, 24, 4, rate);
        le(h, 28, 4, rate * block);
        le(h, 32, 2, block);
        le(h, 34, 2, bits);
        put(h, 36, "data");
        return h;
    }

    private static void put(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void le(byte[] h, int at, int size, int value) {
        for (int i = 0; i < size; i++) {
            h[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static int le(byte[] h, int at, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value |= (h[at + i] & 0xff) << (8 * i);
        }
        return value;
    }
}

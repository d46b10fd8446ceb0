package stubs.sound;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for a sound card's microphone line (these machines have none). While the line runs,
 * its clock "captures" at the format's rate the sound of the WAV file named by the system
 * property {@code xucker.sound.input} (converted to the line's format where Java Sound can),
 * and silence once that ends or when the property is unset; read blocks until the clock has
 * captured what it asks for, or the line stops.
 */
class StubTargetDataLine extends StubDataLine implements TargetDataLine {
    private AudioInputStream input;
    /** Bytes read from the line since it was opened. */
    private long consumed;

    StubTargetDataLine(DataLine.Info info, DataLine.Info asked) {
        super(info, asked);
    }

    protected void opened() throws LineUnavailableException {
        consumed = 0;
        input = null;
        String name = System.getProperty("xucker.sound.input");
        if (name == null || name.isEmpty()) {
            return;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(name));
            input = in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
        } catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
            throw (LineUnavailableException) new LineUnavailableException(name + ": " + e.getMessage()).initCause(e);
        }
    }

    protected synchronized void advance() {
        position = Math.max(position, due());
    }

    protected long queued() {
        return Math.min(position - consumed, bufferSize);
    }

    public synchronized int read(byte[] b, int off, int len) {
        if (!open) {
            return 0;
        }
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        long flushCount = flushes;
        int done = 0;
        while (done < len && open && flushCount == flushes) {
            advance();
            int n = (int) Math.min(len - done, queued());
            capture(b, off + done, n);
            consumed += n;
            done += n;
            if (done < len) {
                if (!started || !waitFor(len - done)) {
                    break;
                }
            }
        }
        return done;
    }

    /** Fills n bytes from the input file, and silence past its end. */
    private void capture(byte[] b, int off, int n) {
        int got = 0;
        try {
            while (input != null && got < n) {
                int r = input.read(b, off + got, n - got);
                if (r < 0) {
                    input.close();
                    input = null;
                } else {
                    got += r;
                }
            }
        } catch (IOException e) {
            input = null;
        }
        boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding());
        Arrays.fill(b, off + got, off + n, unsigned ? (byte) 0x80 : 0);
    }

    public synchronized void close() {
        super.close();
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            // nothing more is read from it
        }
        input = null;
    }

    public synchronized int available() {
        if (!open) {
            return 0;
        }
        advance();
        return (int) queued();
    }

    public synchronized void flush() {
        if (open) {
            advance();
            capture(new byte[(int) (position - consumed)], 0, (int) (position - consumed));
            consumed = position;
            flushes++;
            notifyAll();
        }
    }
}

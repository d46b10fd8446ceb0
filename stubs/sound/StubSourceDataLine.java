package stubs.sound;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's output line (these machines have none). Written bytes wait in a
 * buffer that the line's clock drains at the format's rate while the line runs, so write blocks
 * while the buffer is full and drain returns once all is played, as with a card; each byte
 * played is appended to the WAV file of {@code xucker.sound.output} (see {@link WavOutput}).
 * Flushed bytes and bytes still buffered at close are not played.
 */
class StubSourceDataLine extends StubDataLine implements SourceDataLine {
    private byte[] ring;
    /** Bytes written since the line was opened; those past the position wait in the ring. */
    private long written;

    StubSourceDataLine(DataLine.Info info, DataLine.Info asked) {
        super(info, asked);
    }

    protected void opened() {
        WavOutput.prepare(format);
        ring = new byte[bufferSize];
        written = 0;
    }

    protected synchronized void advance() {
        long due = Math.min(due(), written);
        if (due > position) {
            WavOutput.append(format, ring, position, due);
            position = due;
        }
        if (due == written) {
            // Underrun: the clock waits for the next write.
            mark();
        }
    }

    protected long queued() {
        return written - position;
    }

    public synchronized int write(byte[] b, int off, int len) {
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
            int n = (int) Math.min(len - done, ring.length - queued());
            for (int i = 0; i < n; ) {
                int at = (int) (written % ring.length);
                int part = Math.min(n - i, ring.length - at);
                System.arraycopy(b, off + done + i, ring, at, part);
                written += part;
                i += part;
            }
            done += n;
            if (done < len && !waitFor(len - done)) {
                break;
            }
        }
        return done;
    }

    public synchronized int available() {
        if (!open) {
            return 0;
        }
        advance();
        return (int) (ring.length - queued());
    }

    public synchronized void flush() {
        if (open) {
            advance();
            written = position;
            flushes++;
            mark();
            notifyAll();
        }
    }
}

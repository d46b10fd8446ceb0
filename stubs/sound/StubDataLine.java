package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Stand-in for a sound card's data line (these machines have none): the part that the source and
 * target lines of {@link StubMixer} share. It keeps the format, the open and started state and the
 * listeners, and a clock that moves whole frames at the format's frame rate while the line runs.
 * Line events reach the listeners on their own thread, as a sound card's do.
 */
abstract class StubDataLine implements DataLine {
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stub sound line events");
        thread.setDaemon(true);
        return thread;
    });

    private final DataLine.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    protected AudioFormat format;
    protected int frameSize;
    protected int bufferSize;
    protected boolean open;
    protected boolean started;
    /** Bytes the line has played or captured since it was opened. */
    protected long position;
    /** Counts the flushes, so that a blocked write or read sees one. */
    protected long flushes;
    private long markPosition;
    private long markNanos;

    StubDataLine(DataLine.Info info, DataLine.Info asked) {
        this.info = info;
        AudioFormat[] formats = asked == null ? new AudioFormat[0] : asked.getFormats();
        format = formats.length > 0 && StubMixer.isSupported(formats[0]) ? formats[0]
                : new AudioFormat(44100f, 16, 2, true, false);
    }

    /** Called by open once the format and buffer size are set. */
    protected abstract void opened() throws LineUnavailableException;

    /** Moves the position to where the clock is now. */
    protected abstract void advance();

    /** Bytes that wait in the buffer: to be played, or to be read. */
    protected abstract long queued();

    /** Where the clock has moved the position to, in whole frames, since it was last marked. */
    protected long due() {
        if (!started) {
            return position;
        }
        long frames = (long) ((System.nanoTime() - markNanos) / 1e9 * format.getFrameRate());
        return markPosition + frames * frameSize;
    }

    /** Starts the clock again from the present position. */
    protected void mark() {
        markPosition = position;
        markNanos = System.nanoTime();
    }

    /**
     * Waits about as long as the clock takes to move the given bytes, or until notified; false
     * when the thread is interrupted.
     */
    protected boolean waitFor(long bytes) {
        try {
            if (started) {
                wait(Math.max(1L, Math.min(50L, (long) (bytes / frameSize * 1000.0 / format.getFrameRate()))));
            } else {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    protected void event(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, position / frameSize);
        for (LineListener listener : listeners) {
            EVENTS.execute(() -> listener.update(event));
        }
    }

    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (open) {
            return;
        }
        if (!StubMixer.isSupported(format)) {
            throw new IllegalArgumentException("unsupported format: " + format);
        }
        int bytes = format.getSampleSizeInBits() / 8;
        this.format = new AudioFormat(format.getEncoding(), format.getSampleRate(), bytes * 8,
                format.getChannels(), bytes * format.getChannels(), format.getSampleRate(), format.isBigEndian());
        frameSize = this.format.getFrameSize();
        // Half a second of sound when the caller names no size.
        int size = bufferSize > 0 ? bufferSize : (int) (format.getSampleRate() / 2) * frameSize;
        this.bufferSize = Math.max(frameSize, size - size % frameSize);
        position = 0;
        opened();
        open = true;
        event(LineEvent.Type.OPEN);
    }

    public synchronized void start() {
        if (open && !started) {
            started = true;
            mark();
            event(LineEvent.Type.START);
            notifyAll();
        }
    }

    public synchronized void stop() {
        if (started) {
            advance();
            started = false;
            event(LineEvent.Type.STOP);
            notifyAll();
        }
    }

    public synchronized void close() {
        if (open) {
            stop();
            open = false;
            event(LineEvent.Type.CLOSE);
            notifyAll();
        }
    }

    public synchronized void drain() {
        advance();
        while (open && started && queued() > 0 && waitFor(queued())) {
            advance();
        }
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isRunning() {
        return started;
    }

    public synchronized boolean isActive() {
        advance();
        return started && queued() > 0;
    }

    public synchronized AudioFormat getFormat() {
        return format;
    }

    public synchronized int getBufferSize() {
        return bufferSize;
    }

    public synchronized int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        if (open) {
            advance();
        }
        return frameSize == 0 ? 0 : position / frameSize;
    }

    public synchronized long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("unsupported control: " + control);
    }

    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}

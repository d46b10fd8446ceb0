package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for a sound card's mixer (these machines have none): it gives any number of
 * {@link StubSourceDataLine}s and {@link StubTargetDataLine}s for linear PCM of 8, 16, 24 or 32
 * bits, any rate and channel count.
 */
public class StubMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Stub sound device", "xucker",
            "plays into the WAV of xucker.sound.output, records the WAV of xucker.sound.input", "1") {
    };
    private static final AudioFormat[] FORMATS = {
        format(AudioFormat.Encoding.PCM_SIGNED, false), format(AudioFormat.Encoding.PCM_SIGNED, true),
        format(AudioFormat.Encoding.PCM_UNSIGNED, false), format(AudioFormat.Encoding.PCM_UNSIGNED, true) };
    private static final Line.Info[] SOURCE = {
        new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED) };
    private static final Line.Info[] TARGET = {
        new DataLine.Info(TargetDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED) };

    private static AudioFormat format(AudioFormat.Encoding encoding, boolean bigEndian) {
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
    }

    /** Whether a line can open this format: linear PCM of whole bytes, rate and channels given. */
    static boolean isSupported(AudioFormat format) {
        int bits = format.getSampleSizeInBits();
        return (AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                || AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding()))
            && bits > 0 && bits <= 32 && bits % 8 == 0 && format.getChannels() > 0 && format.getSampleRate() > 0;
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return SOURCE.clone();
    }

    public Line.Info[] getTargetLineInfo() {
        return TARGET.clone();
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(SOURCE[0]) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(TARGET[0]) ? getTargetLineInfo() : new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.matches(SOURCE[0]) || info.matches(TARGET[0]);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        DataLine.Info asked = info instanceof DataLine.Info ? (DataLine.Info) info : null;
        if (info.matches(SOURCE[0])) {
            return new StubSourceDataLine((DataLine.Info) SOURCE[0], asked);
        }
        if (info.matches(TARGET[0])) {
            return new StubTargetDataLine((DataLine.Info) TARGET[0], asked);
        }
        throw new IllegalArgumentException("not supported: " + info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * No line from this mixer is ever listed here, unlike Java Sound, where getSourceLines and
     * getTargetLines give the lines that are currently open.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization is not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization is not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * open and close do nothing and isOpen always gives true, while a Java Sound mixer keeps track
     * of whether it is open.
     */
    public void open() {
    }

    public void close() {
    }

    public boolean isOpen() {
        return true;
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

    /**
     * Listeners are dropped without being stored, so they never receive the OPEN and CLOSE events
     * a Java Sound mixer sends.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}

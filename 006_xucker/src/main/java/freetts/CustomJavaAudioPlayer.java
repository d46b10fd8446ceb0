/*
 * Feeds FreeTTS output to a single SourceDataLine. begin opens the line when it is first needed
 * and reopens it when the format changes, and close drains and releases it. Every flag change
 * happens under this object's monitor. write holds the monitor only to check the flags and take
 * the line, then writes outside it, so pause and cancel are never stuck behind a full line buffer.
 * A cancel lasts until reset, so begin and write do nothing after it.
 */
package freetts;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import com.sun.speech.freetts.audio.AudioPlayer;

/**
 * FreeTTS audio player that streams to a Java Sound line. pause, resume and cancel may be called
 * from another thread while a voice is writing: the writer waits while paused and returns false
 * once cancelled, so the voice stops speaking.
 */
public class CustomJavaAudioPlayer implements AudioPlayer {
	/**
	 * Bytes are written in pieces of this size so the flags are checked between pieces; a
	 * 4096-byte buffer takes four passes.
	 */
	private static final int CHUNK = 1024;

	/**
	 * Mono 16-bit signed big-endian PCM at 16 kHz until setAudioFormat replaces it.
	 */
	private AudioFormat format = new AudioFormat(16000f, 16, 1, true, true);
	private SourceDataLine line;
	private boolean paused;
	/**
	 * It is volatile because drain reads it without taking the lock.
	 */
	private volatile boolean cancelled;
	private float volume = 1.0f;
	private long startTime = System.currentTimeMillis();

	public synchronized void setAudioFormat(AudioFormat format) {
		this.format = format;
	}

	public AudioFormat getAudioFormat() {
		return format;
	}

	public synchronized void pause() {
		paused = true;
		if (line != null) {
			line.stop();
		}
	}

	public synchronized void resume() {
		paused = false;
		if (line != null) {
			line.start();
		}
		notifyAll();
	}

	public synchronized void reset() {
		cancelled = false;
		paused = false;
	}

	public boolean drain() {
		SourceDataLine l = line;
		if (l != null && !cancelled) {
			l.drain();
		}
		return !cancelled;
	}

	public synchronized void begin(int size) {
		if (cancelled) {
			return;
		}
		try {
			// Reopens the line when the voice asks for a different format.
			if (line != null && !line.getFormat().matches(format)) {
				line.close();
				line = null;
			}
			if (line == null) {
				line = AudioSystem.getSourceDataLine(format);
				line.open(format);
			}
			// A line opened while paused stays stopped; resume starts it.
			if (!paused) {
				line.start();
			}
		} catch (LineUnavailableException e) {
			throw new IllegalStateException("no audio line for " + format, e);
		}
	}

	public boolean end() {
		return drain();
	}

	public synchronized void cancel() {
		cancelled = true;
		paused = false;
		if (line != null) {
			line.stop();
			line.flush();
		}
		notifyAll();
	}

	public synchronized void close() {
		// close waits until resume or cancel wakes it. An interrupt ends the wait and keeps the
		// thread's interrupt flag.
		while (paused && !cancelled && line != null) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (line != null) {
			// After a cancel the line was already flushed, so there is nothing to drain.
			if (!cancelled && !paused) {
				line.drain();
			}
			line.close();
			line = null;
		}
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public long getTime() {
		// Measured from construction or from the last resetTime.
		return System.currentTimeMillis() - startTime;
	}

	public void resetTime() {
		startTime = System.currentTimeMillis();
	}

	public void startFirstSampleTimer() {
	}

	public boolean write(byte[] audioData) {
		return write(audioData, 0, audioData.length);
	}

	public boolean write(byte[] bytes, int offset, int size) {
		int done = 0;
		while (done < size) {
			SourceDataLine l;
			synchronized (this) {
				while (paused && !cancelled) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt during a pause ends the write as if it had been cancelled.
						return false;
					}
				}
				if (cancelled || line == null) {
					return false;
				}
				l = line;
			}
			int n = Math.min(CHUNK, size - done);
			// The line may take fewer than n bytes, so done moves on by the count actually written
			// and the loop sends the rest.
			done += l.write(bytes, offset + done, n);
		}
		return true;
	}

	public void showMetrics() {
	}
}

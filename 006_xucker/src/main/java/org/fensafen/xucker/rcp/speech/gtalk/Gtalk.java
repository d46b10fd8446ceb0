/*
 * Drives an external gtalk.exe speech process: for each text a fresh process starts in the base
 * directory with the settings path after -C, takes "set" commands on standard input, and is
 * watched through "rep" lines on standard output. play speaks texts aloud; on Vista it instead
 * renders them to a temporary WAV via writeWav and plays that. writeRaw saves each text to a
 * temporary raw file and joins the parts with mixFile, and writeWav wraps that raw data as WAV.
 * The playing flag turns away overlapping calls, and cancel stops whichever process the process
 * field holds.
 */
package org.fensafen.xucker.rcp.speech.gtalk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.quadevex.akjrcp.commons.util.FileNameUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.JavaSoundAudioPlayer;

/**
 * gtalkのコントロールクラス
 *
 *
 */
public class Gtalk {

	public static Log				log				= LogFactory.getLog(Gtalk.class);
	// 男声
	public static final String		MALE1			= "male01";
	// 男声
	public static final String		MALE2			= "male02";
	// 女声
	public static final String		FEMALE1			= "female01";
	/**
	 * Voice name sent in the "set Speaker=" command; starts as MALE1.
	 */
	private String					speaker			= MALE1;

	private GtalkListener			listener;
	/**
	 * Set while play or writeRaw runs; play, writeRaw and writeWav all return without doing
	 * anything while it is true.
	 */
	private boolean					playing;
	/**
	 * Shared by all instances: set to BUSY when gtalk prints one particular error line during
	 * play, and cleared to null when a sentence ends IDLE or on cancel.
	 */
	public static String			last_log		= null;
	public static final String		BUSY			= "busy_process";

	public static final String		DEFAULT_SETTING_NAME	= "ssm.conf";
	/**
	 * Phoneme reply lines gathered by the last writeRaw call across all its texts; null until
	 * writeRaw first runs.
	 */
	private List<GtalkSpoken>		gtalkSpokenList;
	private String					gtalkBaseDir;

	/**
	 * Passed to gtalk.exe after the -C option; play throws IOException if it is null when a text
	 * is about to be spoken.
	 */
	private String					gtalkSettringPath;

	public String getGtalkBaseDir() {
		return gtalkBaseDir;
	}

	public void setGtalkBaseDir(String gtalkBaseDir) {
		this.gtalkBaseDir = gtalkBaseDir;
	}

	public String getGtalkSettringPath() {
		return gtalkSettringPath;
	}

	public void setGtalkSettringPath(String gtalkSettringPath) {
		this.gtalkSettringPath = gtalkSettringPath;
	}

	public GtalkListener getListener() {
		return listener;
	}

	public void setListener(GtalkListener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	/**
	 * Current gtalk process, replaced for each text and set to null by cancel or when play sees
	 * IDLE.
	 */
	private Process	process;
	/**
	 * Volatile so that a cancel() from another thread stops play's loop before its next text.
	 */
	private volatile boolean	canceled;

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void play(String text) throws IOException {
		this.play(new String[] { text });
	}

	/**
	 * Created on the first Vista playback and reused after that.
	 */
	private JavaSoundAudioPlayer	player;	// vista用

	/**
	 * Renders all texts into one temporary WAV, plays it, then deletes it; an empty result, for
	 * example from an empty array, is only logged. I/O errors are printed rather than thrown, and
	 * playing is cleared in every case. It does not set playing before calling writeWav, so
	 * writeWav's busy check passes.
	 */
	public void playVista(String[] texts) {
		try {
			File tmp = File.createTempFile("speak", ".wav");
			tmp.deleteOnExit();
			writeWav(texts, tmp);
			if (player == null) {
				player = new JavaSoundAudioPlayer();
			}
			if (tmp.length() > 0) {
				player.play(tmp);
				tmp.delete();
			} else {
				log.warn("file-size is 0");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			playing = false;
		}
	}

	/**
	 * Speaks each text in its own gtalk process, in order, stopping early once canceled is set.
	 * The null checks run inside the loop, so an empty array starts no process and goes straight
	 * to playEnd. A missing directory or path propagates as IOException, while an error from the
	 * process is printed and ends the call without playEnd.
	 */
	public void play(String[] texts) throws IOException {

		if (playing) {
			log.debug("now playing");
			return;
		}
		// On Vista the text is rendered to a WAV and played through Java Sound instead of being
		// spoken by gtalk.
		if (FileNameUtils.isVista()) {
			this.playVista(texts);
			return;
		}
		playing = true;
		canceled = false;

		for (int i = 0; i < texts.length && !canceled; i++) {

			if (this.gtalkBaseDir == null) {
				log.warn("gtalkBaseDir not found");
				playing = false;
				throw new IOException("gtalkBaseDir not found");
			}

			if (this.gtalkSettringPath == null) {
				log.warn("gtalkSettringPath not found");
				playing = false;
				throw new IOException("gtalkSettringPath not found");
			}

			if (this.listener != null) {
				this.listener.playStart();
			} else {
				log.trace("listener is null");
			}
			Runtime runtime = Runtime.getRuntime();

			log.info("text='" + texts[i] + "',length=" + texts[i].length());

			// Voice and text are sent before Speak=NOW, each line ending in CRLF.
			String trasCommand = "";

			trasCommand += "set Speaker=" + this.speaker + "\r\n";
			trasCommand += "set Text=" + texts[i] + "\r\n";
			trasCommand += "set Speak=NOW\r\n";

			try {
				String[] command = {
						new File(this.gtalkBaseDir, "gtalk.exe").getAbsolutePath(),
						"-C",
						this.gtalkSettringPath
				};

				log.info(ArrayUtils.toString(command));
				log.info("gtalk base=" + this.gtalkBaseDir);

				// An empty environment array gives gtalk no environment variables; it runs with
				// the base directory as its working directory.
				this.process = runtime.exec(command, new String[] {}, new File(this.gtalkBaseDir));
				BufferedReader br = null;
				String line = null;
				// The first output line is read before any command is sent and is not otherwise
				// used. Each null check is repeated under the lock so the step is skipped if
				// process was cleared in between, as cancel() does.
				if (process != null) {
					synchronized (this) {
						if (process != null) {
							br = new BufferedReader(new InputStreamReader(process.getInputStream()));
							line = br.readLine();
						}
					}
				}
				PrintWriter writerCmd = null;
				if (process != null) {
					synchronized (this) {
						if (process != null) {
							writerCmd = new PrintWriter(process.getOutputStream());
							writerCmd.write(trasCommand);
							// Closing the writer flushes the commands and closes gtalk's standard
							// input.
							writerCmd.close();
						}
					}
				}

				if (br != null) {
					while (true) {

						line = br.readLine();
						if (line == null) {
							break;
						}
						if (process == null) {
							break;
						}
						log.info("line:" + line);
						// On SPEAKING the reader is closed and, after a 300 ms pause, control
						// falls through to the error-stream loop with the process still alive.
						if (line.equals("rep Speak.stat = SPEAKING")) {
							br.close();
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}

						// On IDLE the process is destroyed and dropped, so the error-stream loop
						// below is skipped.
						if (line.equals("rep Speak.stat = IDLE")) {
							if (process != null) {
								synchronized (this) {
									if (process != null) {
										this.process.destroy();
										Gtalk.last_log = null;
									}
								}
							}
							this.process = null;
							break;
						}
					}

				}
				// The local copy stays usable if cancel() clears the field meanwhile; readLine
				// blocks until gtalk closes its error stream, for instance when the process is
				// destroyed.
				Process errProcess = this.process;
				if (errProcess != null) {

					br = new BufferedReader(new InputStreamReader(errProcess.getErrorStream()));

					if (br != null) {
						while (true) {
							line = br.readLine();
							if (line == null) {
								break;
							}
							if (process == null) {
								break;
							}

							log.warn(line);

							// Marks the shared last_log as BUSY only when this exact line appears.
							if (line.equals("..\\unidic-sjis-1.1.0\\chadic.da: No error")) {
								Gtalk.last_log = Gtalk.BUSY;
							}

						}

					}
				}
				log.info("close");
				// Whatever process is still held after both loops is destroyed before the next
				// text.
				Process closeProcess = this.process;
				if (closeProcess != null) {
					closeProcess.destroy();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				playing = false;
				return;
			}
		}
		playing = false;
		if (this.listener != null) {
			this.listener.playEnd();
		} else {
			log.trace("listener is null");
		}
	}

	/**
	 * 標準出力、エラーを読むReader<br>
	 *
	 */
	public class Reader extends Thread {

		InputStream	is;

		public Reader(InputStream is) {
			this.is = is;
		}

		@Override
		public void run() {
			System.out.println("started:");
			try {
				int c;
				while ((c = is.read()) != -1) {
					System.out.print((char) c);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeRaw(String text, File file) throws IOException {

		this.writeRaw(new String[] { text }, file);
	}

	/**
	 * Saves each text through its own gtalk process into a temporary raw file, then concatenates
	 * the parts into file in text order and deletes them. writeStart fires once per text, each
	 * time with the final file, and writeEnd fires once at the end.
	 */
	public void writeRaw(String[] texts, File file) throws IOException {
		if (playing) {
			log.debug("now playing");
			return;
		}

		playing = true;
		// Reset on every call, so it holds only this call's phoneme lines.
		this.gtalkSpokenList = new ArrayList<GtalkSpoken>();
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < texts.length; i++) {
			File tmpFile = File.createTempFile("tmp", "raw");
			fileList.add(tmpFile);
			if (this.listener != null) {
				this.listener.writeStart(file);
			} else {
				log.trace("listener is null");
			}
			Runtime runtime = Runtime.getRuntime();

			String trasCommand = "";

			trasCommand += "set Speaker=" + this.speaker + "\r\n";
			trasCommand += "set Text=" + texts[i] + "\r\n";
			trasCommand += "set Save=" + tmpFile.getAbsolutePath() + "\r\n";
			// 保存完了を検知するため、別の話者に切り替える
			String other = MALE1;
			if (this.speaker.equals(MALE1)) {
				other = MALE2;
			}
			trasCommand += "set Speaker=" + other + "\r\n";

			// gtalk echoes the speaker change, for example "rep Speaker = male02" when speaker is
			// male01; every other speaker switches to male01. Reading stops at that echo.
			String match = "rep Speaker = " + other;

			try {
				this.process = runtime.exec(
						new String[] {
								new File(this.gtalkBaseDir, "gtalk.exe").getAbsolutePath(),
								"-C",
								this.gtalkSettringPath
						}, new String[] {},
						new File(this.gtalkBaseDir)
						);
				BufferedReader br = null;
				if (process != null) {
					synchronized (this) {
						if (process != null) {
							br = new BufferedReader(new InputStreamReader(process.getInputStream()));
							br.readLine();
						}
					}
				}
				if (process != null) {
					synchronized (this) {
						if (process != null) {
							PrintWriter writerCmd = new PrintWriter(process.getOutputStream());
							log.info(trasCommand);
							writerCmd.write(trasCommand);
							writerCmd.close();
						}
					}
				}
				String line = null;
				if (br != null) {
					while (true) {
						line = br.readLine();
						if (line == null) {
							break;
						}
						log.info(line);
						// Each phoneme reply is parsed into a GtalkSpoken and kept in order of
						// arrival.
						if (line.startsWith("rep Speak.pho")) {
							GtalkSpoken spoken = new GtalkSpoken(line);
							this.gtalkSpokenList.add(spoken);
						}
						if (line.equals(match)) {
							break;
						}
					}
				}
				if (process != null) {
					synchronized (this) {
						if (process != null) {
							this.process.destroy();
						}
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				playing = false;
				// The error is passed on, so mixing is skipped and the temp files are removed.
				for (File part : fileList) {
					part.delete();
				}
				throw ex;
			}
		}
		// With no texts the list is empty and mixFile leaves file empty.
		File[] files = fileList.toArray(new File[fileList.size()]);
		mixFile(files, file);
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}

		playing = false;
		if (this.listener != null) {
			this.listener.writeEnd(file);
		} else {
			log.trace("listener is null");
		}
	}

	/**
	 * Appends the files' bytes in array order into out, replacing its contents, through a
	 * 10240-byte buffer. Each input is closed even if a read fails, and any I/O error is printed
	 * rather than thrown.
	 */
	public void mixFile(File[] files, File out) {

		try {
			int read;

			byte[] b = new byte[10240];  // 10kバイトずつ読み込むためのバッファ

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(out));
			try {
				for (int i = 0; i < files.length; i++) {
					// ファイルを読み込んで、出力に追加する
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(files[i]));
					try {
						log.trace("mixfile-read:" + files[i].getAbsolutePath());
						while ((read = bis.read(b)) >= 0) bos.write(b, 0, read);
					} finally {
						bis.close();
					}
				}
				log.trace("mixfile-write:" + out.getAbsolutePath());
			} finally {
				bos.close();
			}

		} catch (IOException e) { e.printStackTrace(); }
	}

	public void writeWav(String text, File wavFile) throws IOException {
		this.writeWav(new String[] { text }, wavFile);
	}

	/**
	 * 16000 Hz signed 16-bit mono little-endian PCM with 2 bytes per frame, the same format
	 * writeWav builds inline.
	 */
	public AudioFormat getWriteAudioFormat() {
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000, 16, 1, 2, 16000, false);
		return format;
	}

	/**
	 * 現在は、MONO固定
	 *
	 * @param texts
	 * @param wavFile
	 */
	public void writeWav(String[] texts, File wavFile) throws IOException {
		// Returns without writing when busy; writeRaw then sets and clears playing itself, and the
		// last line clears it again.
		if (playing) {
			log.debug("now playing");
			return;
		}

		// 一旦rawに焼いて
		File rawWork = File.createTempFile("gtalk", ".raw");
		try {
			this.writeRaw(texts, rawWork);

			// wavに焼く
			AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000, 16, 1, 2, 16000, false);
			log.trace("file-length:" + rawWork.length());

			// The frame count is bytes divided by the 2-byte frame: 32000 raw bytes give 16000
			// frames, one second at 16000 Hz.
			AudioInputStream ais = new AudioInputStream(new FileInputStream(rawWork), format, rawWork.length() / 2);
			try {
				FileOutputStream fos = new FileOutputStream(wavFile);
				try {
					long bytesWritten = AudioSystem.write(ais, AudioFileFormat.Type.WAVE, fos);

					log.trace("writebyte:" + bytesWritten);
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				ais.close();
			}
		} finally {
			// The raw work file is removed whether or not the conversion succeeded.
			boolean delete = rawWork.delete();
			log.trace("tmp delete:" + delete);
		}

		this.playing = false;
	}

	/**
	 * Sends a STOP command to the current process, waits 50 ms, then destroys it and clears the
	 * field; the listener's canceled() fires even when no process was running. Closing the writer
	 * also closes the process's standard input.
	 */
	public void cancel() {
		canceled = true;
		Process cancelProcess = this.process;
		if (cancelProcess != null) {

			OutputStream output = cancelProcess.getOutputStream();

			if (output != null) {
				PrintWriter pw = new PrintWriter(output);
				pw.write("set Speak = STOP\r\n");
				pw.close();
			} else {
				log.info("output is null");
			}
		} else {
			log.info("process is null");
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Read again because the process may have been replaced or cleared during the pause.
		cancelProcess = this.process;
		if (cancelProcess != null) {
			cancelProcess.destroy();
			this.process = null;
		} else {
			log.trace("process is null");
		}
		if (this.listener != null) {
			this.listener.canceled();
		} else {
			log.trace("listener is null");
		}
		Gtalk.last_log = null;
	}

	/*
	 * gtalkプロセスがあれば、強制シャットダウン
	 */
	public void dispose() {

		// Destroys the held process if there is one, without clearing the field or notifying the
		// listener.
		if (this.process != null) {
			this.process.destroy();
		}
	}

	/**
	 * Null until writeRaw first runs; returns the list itself, not a copy.
	 */
	public List<GtalkSpoken> getGtalkSpokenList() {
		return gtalkSpokenList;
	}
}

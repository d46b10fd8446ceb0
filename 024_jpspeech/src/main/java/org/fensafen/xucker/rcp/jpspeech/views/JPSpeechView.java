/*
 * Speaks the text typed into a multi-line field: play has WelnovioJP write it to a temporary WAV
 * file, then a Player thread streams that file to an audio line and deletes it. The volatile flags
 * playing and stopper are shared between the UI thread and the player thread: playing blocks a
 * second play while one runs, and stop sets stopper to end the stream early.
 */
package org.fensafen.xucker.rcp.jpspeech.views;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.rcp.jpspeech.JPSpeechPlugin;
import org.fensafen.xucker.rcp.jpspeech.WelnovioJP;

/**
 * 日本語スピーク用のView
 */
public class JPSpeechView extends ViewPart {
	public static final String ID_VIEW = JPSpeechView.class.getName();
	private Text inputArea;
	/**
	 * @return 入力欄
	 */
	public Text getInputArea() {
		return inputArea;
	}

	/**
	 * @param text
	 */
	public void setInputArea(Text text) {
		this.inputArea = text;
	}

	public JPSpeechView() {
		try {
			// The field initializer for welnovioJP runs before this body, so it is already set here.
			// The paths come from the plug-in, as PostWindowOpen takes them.
			welnovioJP.setWelnovioPath(JPSpeechPlugin.getDefault().getMboraExecuteFile().getAbsolutePath());
			// If either plug-in lookup returns null, the dereference throws, the exception is only
			// printed, and any setter after it is skipped.
			welnovioJP.setVoicePath(JPSpeechPlugin.getDefault().getMboraDirectory().getAbsolutePath() + "/jp3/jp3");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		inputArea = new Text(parent, SWT.MULTI);
		inputArea.setText("おはようございます。今日もいい天気ですね");
	}

	volatile boolean playing = false;
	volatile boolean stopper;
	private WelnovioJP welnovioJP = new WelnovioJP();
	private File tmp;

	public void stop(){
		stopper = true;
	}
	
	public void play() {
		if (playing) {
			return;
		}
		playing = true;
		String input = inputArea.getText();
		// Empty input clears playing again, so a later play is not blocked.
		if (input.length() == 0) {
			playing = false;
			return;
		}
		try {
			tmp = File.createTempFile("tmp", ".wav");
			welnovioJP.speak(tmp, input);
			// stopper is reset only after the WAV is written, so a stop issued before this point
			// is discarded.
			stopper = false;
			Player player = new Player(this, tmp);
			player.start();
		} catch (IOException e) {
			playing = false;
			e.printStackTrace();
		}
	}

	public static class Player extends Thread {
		private File file;
		final JPSpeechView owner;
		public Player(JPSpeechView view, File file) {
			owner = view;
			this.file = file;
		}
		public void run() {
			// Runs after play(File) returns, whether the file ended or stopper cut it short; it
			// then deletes the file through the owner's tmp field and releases playing.
			owner.play(file);		
		owner.tmp.delete();
		owner.playing = false;
	}

}

	/**
	 * 日本語音声を再生します。
	 * @param file 再生するwavファイル
	 */
	public void play(File file) {
		AudioInputStream stream = null;
		SourceDataLine line = null;
		try {
			stream = AudioSystem.getAudioInputStream(file);
			AudioFormat format = stream.getFormat();
			line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
			line.open(format);
			line.start();
			byte[] bytedata = new byte[256];
			int readLength = 0;
			// stopper is checked before each 256-byte chunk, and read returns -1 at end of stream.
			while (readLength != -1 && !stopper) {
				readLength = stream.read(bytedata, 0, bytedata.length);
				if (readLength>=0) {
					line.write(bytedata, 0, readLength);
				}
			}
			// drain waits for buffered audio to finish playing before the line is closed.
			line.drain();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (line != null) {
				line.close();
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		inputArea.setFocus();
		
	}
}

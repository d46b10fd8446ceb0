/*
 * Wraps an output stream so that copied MP3 bytes start at the first frame sync and, once fix mode
 * is on, end just before the next one. Until a byte 255 is followed by one of 240 or more, every
 * byte is dropped; that pair is then written and later bytes pass through. In fix mode each 255 is
 * held back until the next byte shows whether a new frame starts; if it does, that pair and all
 * later bytes are dropped.
 */
package org.fensafen.xucker.mp3;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MP3の出力ストリームのラッパー。mp3の補正を行う機能を持つ。
 */
public class MP3FixOutputStream extends OutputStream {
	/** 本来の出力先 */
	private OutputStream outputStream;
	/** true:フィックスモード false:通常モード(スルー) */
	private boolean fixMode;
	/** mp3の1フレーム目だとtrue */
	private boolean first = true;
	/** true:すべてスキップする */
	private boolean skip;
	/** 直前のバイトが255の時true */
	private boolean syncPending;
	/**
	 * Counts only the non-255 bytes written directly in fix mode.
	 */
	private long afterWrite;

	/**
	 * 通常は通常のOutputStreamと同じ動作をする。補正モードの場合mp3ストリームを補正を加えて本来の出力先へ出力する。
	 */
	public boolean isFixMode() {
		return fixMode;
	}

	public void setFixMode(boolean fixMode) {
		this.fixMode = fixMode;
	}

	/**
	 * MP3の本来の出力先を指定して生成する。
	 * 
	 * @param outputStream
	 */
	public MP3FixOutputStream(OutputStream outputStream) {
		super();
		this.outputStream = outputStream;
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {
		outputStream.close();
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		// Masking keeps the low 8 bits, so 255 and 240 compare as unsigned byte values.
		b &= 0xFF;
		if (skip) {
			return;
		}

		if(first){
			if (syncPending) {
				if (b >= 240) {
					// Found the first sync.
					outputStream.write(255);
					outputStream.write(b);
					first = false;
					syncPending = false;
				} else {
					syncPending = false;
				}
			}else{
				if (b == 255) {
					syncPending = true;
				}
			}
		}else{
			if (fixMode) {
				if (syncPending) {
					if (b >= 240) {
						skip = true;
					} else {
						syncPending = false;
						outputStream.write(255);
						outputStream.write(b);
					}
				} else {
					if (b == 255) {
						syncPending = true;
					}else{
						afterWrite++;
						outputStream.write(b);						
					}
				}
			}else{
				outputStream.write(b);
			}
		}
	}

	public long getAfterWrite() {
		return afterWrite;
	}
}

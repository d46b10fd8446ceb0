/*
 * Callbacks from Gtalk for the start, end and cancelling of speaking and of file writing.
 */
package org.fensafen.xucker.rcp.speech.gtalk;

import java.io.File;

/**
 * Gtalkの状態を受け取るListener
 *
 *
 */
public interface GtalkListener {

	public void playStart();

	public void playEnd();

	public void canceled();

	public void writeStart(File wav);

	public void writeEnd(File wav);

}

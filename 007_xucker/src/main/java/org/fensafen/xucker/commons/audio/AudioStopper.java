/*
 * A shared flag that players poll to learn when to stop.
 */
package org.fensafen.xucker.commons.audio;

public interface AudioStopper {
	boolean isStopped();
	void setStopped( boolean stopped);
}

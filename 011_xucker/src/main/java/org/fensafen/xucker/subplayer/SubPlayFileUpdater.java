/*
 * Lets a dialog read the current SubPlayFileXmlObject and pass back edited values.
 */
package org.fensafen.xucker.subplayer;

public interface SubPlayFileUpdater {
	public abstract void update(SubPlayFileXmlDialog dialog);

	public abstract SubPlayFileXmlObject getSubPlayFileXmlObject();
}

/*
 * Contract for code that refreshes itself from a SubPlayFileXmlDialog and exposes its
 * SubPlayFileXmlObject.
 */
package org.fensafen.xucker.subplayer;

import org.fensafen.xucker.rcp.subplayer.compatibility.SubPlayFileXmlObject;

public interface SubPlayFileUpdater {
	public void update(SubPlayFileXmlDialog xmlDlg);
	
	public SubPlayFileXmlObject getSubPlayFileXmlObject();
}

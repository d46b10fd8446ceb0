/*
 * Contract for objects whose named boolean options can be set and read back.
 */
package org.fensafen.xucker.rcp.audiotools.spectrogram;

public interface ControledObject {

	public void setSelection(String name, boolean selected);
	
	public boolean getSelection(String name);

}

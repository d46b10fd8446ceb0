/*
 * Callback interface whose implementers receive play-start, play-finish and cancel notifications.
 */
package org.fensafen.xucker.speech;

public interface VoiceControlerListener {
  
  public void playStart();
  public void playFinish();
  public void cancel();

}

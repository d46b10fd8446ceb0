/*
 * Callbacks a MultiTimeAudioPlayer run makes: once at start, once per interval played or muted,
 * and once at end.
 */
package org.fensafen.xucker.rcp.subplayer;

import org.fensafen.xucker.subtitle.StandardSubObject;

public interface MultiTimeAudioListener {
    public void play(StandardSubObject obj, long start, long end);
    public void finishPlaying();
    public void startPlaying();
}

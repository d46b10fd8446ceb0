/*
 * Callback taking a previous and a new TimeBaseFileObject in one update call.
 */
package org.fensafen.xucker.rcp.subplayer;

import org.fensafen.xucker.subtitle.TimeBaseFileObject;

public interface TimeBaseFileUpdater {
    public void update(TimeBaseFileObject oldTime,TimeBaseFileObject newTime);

}

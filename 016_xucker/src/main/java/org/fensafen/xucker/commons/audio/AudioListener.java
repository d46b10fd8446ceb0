package org.fensafen.xucker.commons.audio;

/**
 * 音声停止や再生を告げるリスナーIF。
 */
public interface AudioListener{
    /**
     * 再生開始。
     */
    public void startPlaying();
    
    /**
     * 再生を終了する。
     */
    public void stopPlaying();

    /**
     * 指定の範囲を最後まで再生した。
     */
    public void finishPlaying();
}

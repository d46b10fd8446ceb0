/*
 * Plays a list of subtitle time intervals from one audio file in turn, stepping each interval
 * through a play pattern of sounded plays and silent mutes, with gaps between steps and optional
 * repetition. play() blocks the calling thread for the whole run. It walks the intervals from
 * index, and for each pattern step calls play(sub), which widens and clamps the time window.
 * playFile then sends that window either to the MP3 player or to playByte, which skips to it and
 * writes PCM bytes to a SourceDataLine. open() opens the line once per run and close() releases it
 * at the end. A volatile stopped flag, set by stop(), is checked between steps, inside playByte
 * and by the MP3 stoppers, and playback ends at the next check; setAudioFile must run first, since
 * it derives the audioFormat the line is opened with.
 */
package org.fensafen.xucker.rcp.subplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.AudioListener;
import org.fensafen.xucker.commons.audio.AudioStopper;
import org.fensafen.xucker.commons.audio.WaveUtils;
import org.fensafen.xucker.mp3.JavaLayerMP3Player;
import org.fensafen.xucker.mp3.MP3Utils;
import org.fensafen.xucker.subtitle.StandardSubObject;

public class MultiTimeAudioPlayer {
    /**
     * Gets a fresh MP3Stopper at the start of each run and for each MP3 range, so it sees stop()
     * as well as the end of its own range.
     */
    private JavaLayerMP3Player mp3Player = new JavaLayerMP3Player();
    public static Log log = LogFactory.getLog(MultiTimeAudioPlayer.class);
    //分散した音を再生するためのあれこれ
    //再生したい時間列
    private StandardSubObject[] timeDatas = new StandardSubObject[0];
    //動作の確認時の一時　再生位置開始場所
    private int index;
    //タイミングの前後個の時間ミリ秒
    private int extendTime;
    //時間を空ける時間　ミリ秒
    private int waitTime;
    /**
     * Source of every interval; set only through setAudioFile, which also derives audioFormat, and
     * removeAll leaves it in place.
     */
    private File audioFile;
    /**
     * Format the line is opened with, and the sample rate used to turn milliseconds into sample
     * positions for non-MP3 files; null when the file could not be read.
     */
    private AudioFormat audioFormat;
    /**
     * When true, the run wraps to interval 0 after the last one, not back to index, and goes on
     * until stop().
     */
    private boolean repeat;
    private MultiTimeAudioListener multiTimeAudioListener;
    
    /**
     * Clears the intervals and the start position; the file, pattern and timing settings are kept.
     */
    public void removeAll(){
        timeDatas = new StandardSubObject[0];
        index = 0;
    }
    
    /**
     * ArrayUtils.add returns a new, longer array, so timeDatas is replaced on each call;
     * duplicates are kept and played each time.
     */
    public void addData(StandardSubObject subs){
        timeDatas = (StandardSubObject[])ArrayUtils.add(timeDatas,subs);
    }
    /**
     * 登録された区間を再生パターンに従って再生する
     */
    public void play(){
        // Must be cleared first: the flag starts true and the last run leaves it true, and every
        // loop below exits on it.
        stopped = false;
        // A new run does not clamp its first interval to where the last run ended.
        lastEnd = 0;
        // A new stopper, so a range ended in an earlier run does not count as stopped in this one.
        mp3Player.setStopper(new MP3Stopper());
        log.info("play:subtitles=" + timeDatas.length);
        if (audioFile==null){
            log.trace("audioFile=null");
            return;
        }
        // The run starts at the interval chosen by setIndex.
        int subIndex = index;
        if (multiTimeAudioListener!=null) multiTimeAudioListener.startPlaying();
        // The line has to be open before any non-MP3 interval, because playByte refuses a null
        // line.
        open();
        //stopすれば、ならない。
        outer:
        while(!stopped){
            // false marks the first pattern step of this interval, the only step that play(sub)
            // clamps against the previous interval's end.
            inLooped = false;
            inner:
            for(int j=0; j < playPattern.length || playPattern[0]==PlayPatternComposite.FOREEVER; j++){
                if (playPattern[0]==PlayPatternComposite.FOREEVER || playPattern[j]==PlayPatternComposite.PLAY){
                    play(timeDatas[subIndex]);
                }else{
                    // A mute is silence as long as the interval itself, without extendTime.
                    // Example: start 12000 and end 14500 sleep 2500 ms.
                    int time = (int)(timeDatas[subIndex].getEndTime() - timeDatas[subIndex].getStartTime());
                    log.trace("mute:" + time);
                    // The listener still gets the interval, so it can follow the position while
                    // nothing sounds.
                    if (multiTimeAudioListener!=null) multiTimeAudioListener.play(timeDatas[subIndex], timeDatas[subIndex].getStartTime(),timeDatas[subIndex].getEndTime());
                    sleep(time);
                }
                inLooped = true;
                if (stopped){
                    break inner;
                }
                
                // No gap after the last step, because the gap before the next interval follows.
                // Example: pattern {PLAY, PLAY, PLAY} waits twice between its three plays, then
                // once more before the next interval.
                if ( j!=playPattern.length-1 ) sleep(waitTime);
            }//next inner
            //一旦終了
            subIndex++;
            if(subIndex<timeDatas.length){
                sleep(waitTime);
            }else{
                // Without repeat the run ends after the last interval. With repeat, lastEnd is
                // reset so the first interval after the wrap is not clamped to the last interval's
                // end.
                if (!repeat){
                    break outer;
                }
                subIndex = 0;
                lastEnd=0;
                sleep(waitTime);
            }
        }//next outer
        // finishPlaying fires and the line closes whether the run ended normally or through
        // stop().
        if (multiTimeAudioListener!=null) multiTimeAudioListener.finishPlaying();
        close();
        // stopped stays true between runs, matching its initial value, so isStopped() reports an
        // idle player.
        stopped = true;
    }
    /**
     * Skips the wait once stopped. A wait already begun runs its full length unless interrupted,
     * and an interrupt is only printed.
     */
    private void sleep(int time){
        if (stopped) return;
        log.trace("sleep:" + time);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * End of the last played window in milliseconds, already widened by extendTime; 0 at the start
     * of a run and after a wrap.
     */
    long lastEnd = 0;
    /**
     * Set after the first step of each interval's pattern; read by play(sub) to decide on
     * clamping.
     */
    boolean inLooped;
    
    /**
     * Widens the interval by extendTime on each side; e.g. 12000 to 14500 with extendTime 300
     * becomes 11700 to 14800. Later steps of the same pattern skip the clamp, so a repeated
     * interval replays its full widened window.
     */
    private void play(StandardSubObject sub){
        long  start = sub.getStartTime() - extendTime;
        long  end = sub.getEndTime() + extendTime;
        if (!inLooped && lastEnd <= end){
            // Keeps the widened window from replaying audio the previous interval covered.
            // Example: extendTime 500 and previous end 10000 give lastEnd 10500; a next start of
            // 10200 widens to 9700 and is raised to 10500. A reversed list is not clamped.
            start = Math.max(start,lastEnd);
        }
        lastEnd = end;

        // The listener gets the widened and clamped times, not the raw subtitle times.
        if (multiTimeAudioListener!=null) multiTimeAudioListener.play(sub, start,end);
        playFile( audioFile,start,end);
    }
    
    /**
     * Opens a new stream at the start of audioFile on each call: MP3 is decoded to PCM by
     * MP3Utils, other types go through AudioSystem. Each caught error is printed and null is
     * returned.
     */
    public AudioInputStream toAudioInputStream(){
        if (TimeBaseFileObjectReadUtils.isMP3File(audioFile.getName())){
            try {
                return MP3Utils.toPCMAudioInputStream(new FileInputStream(audioFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                return AudioSystem.getAudioInputStream(audioFile);
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * start and end are milliseconds. MP3 ranges go to mp3Player as milliseconds with a new range
     * stopper. Other files are reopened through toAudioInputStream, and the times are turned into
     * sample positions at audioFormat's rate before playByte plays them on the shared line. A
     * caught error is printed and the run goes on with its next step.
     */
    public void playFile(File file, long start, long end){
        if (TimeBaseFileObjectReadUtils.isMP3File(file.getName())){
            log.info("mp3-play:"+ start + "," +  end);
            mp3Player.setStopper(new MP3Stopper());
            mp3Player.play(file, start, end);
        }else{
            try {
                AudioInputStream audioInputStream = toAudioInputStream();
                if (audioInputStream == null) {
                    // A file that can no longer be read ends the run, as stop() would.
                    stopped = true;
                    return;
                }
                playByte(audioInputStream,WaveUtils.millisecondToSample(start, audioFormat.getSampleRate()),WaveUtils.millisecondToSample(end, audioFormat.getSampleRate()));
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (LineUnavailableException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns only after the range has had time to be heard, not just buffered. startSample and
     * endSample are sample positions per channel, and an endSample of 0 plays to the end of the
     * stream. Needs the line from open(); with a null line the stream is closed and
     * LineUnavailableException is thrown.
     */
    public void playByte(AudioInputStream audioInputStream,long startSample,long endSample) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
        log.info("play-byte");
        if (line == null) {
            audioInputStream.close();
            throw new LineUnavailableException("no audio line");
        }
        AudioFormat format = audioInputStream.getFormat();
        
        log.trace("audioFormat:" + format);
        // Counts the bytes of a sample per channel, as the skip below does. Example: 16-bit stereo
        // from sample 44100 to 88200 skips 176400 bytes, then plays 176400.
        long playByte = (endSample-startSample) * format.getChannels() * format.getSampleSizeInBits()/8;
        
        //現在位置による２サンプルのbyte数
        long ncount=0;
        
        //音声データを再生
        //1サンプルと同じタイミングでの現在位置によるによるbyte数(UnsignedByte)-bit
        ncount = (long)format.getSampleSizeInBits()/8  *  format.getChannels()*startSample;
        
        //格納bit数ぶんサンプルをskip
        long skipped = 0;
        // skip may return less than asked, so it is repeated; a result of 0 or less means nothing
        // more can be skipped, as at end of stream, and the loop stops rather than spinning.
        while (skipped < ncount) {
            long n = audioInputStream.skip(ncount - skipped);
            if (n <= 0) break;
            skipped += n;
        }
        //読み込みデータ byte数
        int readBytes = 0;
        //バッファ byteサイズ
        final int buffersize = 1024;
        //書き込み2の倍数 byte
        final int bbyte = 64;
        // 音データ
        byte bytedata[] = new byte[buffersize];
        //読み出したバイト数
        long readedByte = 0;

        //誤差無視できるはず
        boolean isStart=false;
        long playStart = 0;

        //buffersize以下のデータまで実行(最終BLOCK)
        while(readBytes !=-1)
        {
            // Checked before each read and again after it, so stop() ends playback within one
            // 1024-byte block; execClose also closes the shared line.
            if (isStopped()){
                execClose(audioInputStream);
                execStop();
                return;
            }
            readBytes = audioInputStream.read( bytedata, 0, bytedata.length);
            if (readBytes>0){
                if (!isStart){
                    // playStart is taken when the first block arrives and is the base for the
                    // drain wait below.
                    execStart();
                    playStart = System.currentTimeMillis();
                    isStart = true;
                }
                if (isStopped()){
                    execClose(audioInputStream);
                    execStop();
                    return;
                }
                // Whole blocks are written while they stay inside the range. endSample 0 lifts the
                // limit, so writing goes on until read returns -1.
                if (readedByte+readBytes < playByte || endSample==0){
                    //未だ読み込むとき
                    //書き込み
                    readedByte += readBytes;
                    line.write( bytedata, 0, readBytes );
                    continue;
                }else{
                    // The final block is cut to the bytes still owed and rounded up to a multiple
                    // of 64 bytes, which keeps whole frames for any frame size that divides 64.
                    // Example: 100 bytes owed gives p 2 and a 128-byte write.
                    int writebyte = (int)Math.min((playByte - readedByte),readBytes);
                    int p = writebyte/bbyte;
                    if (writebyte%bbyte != 0) p++;
                    int shoudread = p*bbyte;
                    log.trace("writing:"+shoudread);
                    int writed = line.write( bytedata, 0, shoudread);
                    log.trace("writed:"+writed);
                    
                    // Counts the whole block read, not just the bytes written, and the wait below
                    // is sized on it.
                    readedByte += readBytes;
                    break;
                }
            }
        }
        //各バッファのbyteを書き出すのにかかる時間のため、排出を待つ　データ終了
        log.trace("readedByte:"+readedByte);
        
        //現在位置による２サンプルのbyte数
        ncount = (long)format.getSampleSizeInBits()/8  *  format.getChannels();

        // Bytes read divided by bytes per frame gives frames; e.g. 176400 bytes of 16-bit stereo
        // is 44100 frames, one second at a 44100 Hz frame rate.
        long playsample = readedByte / ncount;
        log.trace("playsample:"+playsample);
        
        long playtime = WaveUtils.sampleToMillisecond(playsample, format.getFrameRate());
        log.trace("playtime:"+playtime);
        // write returns once data is in the line's buffer, so the method waits out the range's
        // length from playStart, checking stopped every 10 ms. Without the wait, waitTime gaps
        // would be counted from buffering rather than from the end of the sound.
        while( System.currentTimeMillis() < playStart + playtime){
            if (stopped){
                execClose(audioInputStream);
                execStop();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // On the normal path only the stream is closed; the line stays open for the next interval
        // of the run.
        audioInputStream.close();
        execFinish();
    }
    
    /**
     * Used on stop: closes the stream and then the shared line, so no later interval of this run
     * can write to it.
     */
    public void execClose(AudioInputStream audioInputStream){
        try {
            audioInputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        close();
    }
    
    //定型処理
    public void execStart(){
        // execStart, execStop and execFinish only log; they mark the start, the stop and the
        // normal end of one range.
        log.trace("start");
    }
    
    public void execStop(){
        log.trace("close");
    }
    
    public void execFinish(){
        log.info("finish");
    }
    
    public boolean isStopped(){
        return stopped;
    }
    
    /**
     * Lets mp3Player poll this player's stopped flag, so stop() also ends MP3 playback; setStopped
     * ends only the range it was given for, so that range's stop monitor ends with it.
     */
    public class MP3Stopper implements AudioStopper{
        /**
         * volatile like stopped, so a write from one thread is seen by the thread that polls it.
         */
        private volatile boolean rangeStopped;
        public void init() {
        }
        public boolean isStopped() {
            return stopped || rangeStopped;
        }
        public void setStopped(boolean bool) {
            rangeStopped = bool;
        }
        
    }
    
    
    /**
     * Takes effect at the player's next check of stopped. Thread.interrupted only clears the
     * calling thread's own interrupt status.
     */
    public void stop() {
        stopped = true;
        Thread.interrupted();
    }
    
    /**
     * Starts true so the player reads as idle before its first run; volatile so a stop() from
     * another thread is seen by the playing loops.
     */
    private volatile boolean stopped = true;
    private AudioListener audioListener;
    
    // javax.sound.sampled.DataLine.Info
    private DataLine.Info info;
    
    // javax.sound.sampled.SourceDataLine
    private SourceDataLine line;
    
    private void open() {
        log.info("open");
        
        if (audioFile == null) {
            log.trace("audioFile=null");
            return;
        }
        
        // The SourceDataLine class is looked up by name once and cached in the static field,
        // shared by all players.
        Class c = sourceDataLineClass;
        if (c == null) {
            try {
                c = Class.forName("javax.sound.sampled.SourceDataLine");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            sourceDataLineClass = c;
        }
        // Requests the line in audioFormat, the format derived in setAudioFile; for MP3 files that
        // is 16-bit signed little-endian PCM.
        info = new DataLine.Info(c, audioFormat);
        try {
            // If getLine fails, the error is printed and line stays null as close() left it, so
            // playByte then throws for non-MP3 intervals.
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(audioFormat);
            line.start();
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops, releases and drops the line, so playByte sees null until the next open(); with no
     * line it only logs.
     */
    private void close() {
        log.info("close");
        if (line != null) {
            line.stop();
            line.close();
        }
        line = null;
        info = null;
    }
    
    /**
     * Forwards each event to audioListener when one is set; with none set each call does nothing.
     */
    public class MyAudioListener implements AudioListener{
        public void startPlaying() {
            if (audioListener!=null) audioListener.startPlaying();
        }
        public void stopPlaying() {
            if (audioListener!=null) audioListener.stopPlaying();
        }
        public void finishPlaying() {
            if (audioListener!=null) audioListener.finishPlaying();
        }
    }
    /**
     * Reports only the player-wide stopped flag; setStopped has no effect, unlike MP3Stopper.
     */
    public class Stopper implements AudioStopper{
        public boolean isStopped() {
            return stopped;
        }
        public void setStopped(boolean bool) {
            
        }
    }
    public File getAudioFile() {
        return audioFile;
    }
    /**
     * The field must be assigned before toAudioFormat runs, because that method reads audioFile
     * rather than its parameter. audioFormat becomes null when the file cannot be read.
     */
    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
        audioFormat = toAudioFormat(audioFile);
        log.info(audioFormat);
    }
    
    /**
     * Cache for the line class, filled on the first open() of any player.
     */
    static Class sourceDataLineClass;
    
    /**
     * For MP3, builds 16-bit signed little-endian PCM from the MP3's rate and channels, 2 bytes
     * per channel per frame; e.g. stereo at 44100 Hz gives frame size 4 and frame rate 44100.
     * Other files take the format from WaveUtils. Returns null for a null file or after a caught
     * error.
     */
    private AudioFormat toAudioFormat(File file){
        if (file==null)return null;
        AudioFormat format = null;
        try {
            if (TimeBaseFileObjectReadUtils.isMP3File(audioFile.getName())){
                AudioFormat mp3Format = MP3Utils.getAudioFormat(new FileInputStream(audioFile));
                format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, mp3Format.getSampleRate(),
                        16, mp3Format.getChannels(), mp3Format.getChannels()*2, mp3Format.getSampleRate(), false);
            }else{
                format = WaveUtils.getAudioFormat(audioFile);
            }
        } catch (UnsupportedAudioFileException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return format;
    }
    public int getIndex() {
        return index;
    }
    /**
     * Read only when play() starts, as the first interval of that run.
     */
    public void setIndex(int index) {
        this.index = index;
    }
    public MultiTimeAudioListener getMultiTimeAudioListener() {
        return multiTimeAudioListener;
    }
    public void setMultiTimeAudioListener(MultiTimeAudioListener multiTimeAudioListener) {
        this.multiTimeAudioListener = multiTimeAudioListener;
    }
    public int getExtendTime() {
        return extendTime;
    }
    /**
     * Milliseconds added before the start and after the end of each sounded interval; mutes ignore
     * it.
     */
    public void setExtendTime(int extendTime) {
        this.extendTime = extendTime;
    }
    public int getWaitTime() {
        return waitTime;
    }
    /**
     * Milliseconds of silence between pattern steps and between intervals.
     */
    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
    public int[] getPlayPattern() {
        return playPattern;
    }
    /**
     * Values are PlayPatternComposite.PLAY, MUTE or FOREEVER. The array is stored as given and
     * read on every step of a run.
     */
    public void setPlayPattern(int[] playPattern) {
        this.playPattern = playPattern;
    }
    public boolean isRepeat() {
        return repeat;
    }
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
    /**
     * Must be set and non-empty before play(), which reads playPattern[0] on every step.
     */
    public int[] playPattern;
}

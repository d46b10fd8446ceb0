/*
 * A thread that sets its stopped flag once waitTime milliseconds have passed after run begins,
 * checking every sleepTime milliseconds. A player polling it therefore stops after that time, and
 * setStopped(true) ends the wait early.
 */
package org.fensafen.xucker.commons.audio;

public class TimerAudioStopper extends Thread implements AudioStopper{
    private long waitTime;
    private int sleepTime = 10;
    /**
     * volatile, so a player on another thread sees the change.
     */
    private volatile boolean stopped = false;
    
    
    public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	public void run() {
        long startTime = System.currentTimeMillis();
        while( System.currentTimeMillis() < startTime+waitTime && !stopped ){
            try {
                Thread.sleep( sleepTime );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopped = true;
    }
}

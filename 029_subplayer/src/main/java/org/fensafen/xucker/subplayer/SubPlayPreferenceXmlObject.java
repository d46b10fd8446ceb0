/*
 * Bean holding the player's settings behind getter and setter pairs that store values without
 * checks. It covers audio and subtitle toggles, create-new on start, repeat, reverse play, a wait
 * time and a margin time. Fields start at defaults, so a fresh instance already holds a full
 * setting set.
 */
package org.fensafen.xucker.subplayer;

public class SubPlayPreferenceXmlObject {
	/**
	 * name has no default and stays null until setName is called.
	 */
	private String name;

	//アクセサ---------------------------
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Defaults: first audio and both subtitles on, second audio off, create-new on start on,
	 * repeat off and forward play.
	 */
	private boolean playFirstAudio = true;
	private boolean playSecondAudio = false;
	private boolean playFirstSub = true;
	private boolean playSecondSub = true;
	private boolean createNew = true;
	private boolean repeat = false;
	private boolean reverse = false;
	/**
	 * waittime starts at 0 and margintime at 100. No unit or range is enforced here, so any int,
	 * including a negative one, is stored as given.
	 */
	private int waittime = 0;
	private int margintime = 100;
	//アクセサ---------------------------
	public int getMargintime() {
		return margintime;
	}
	public void setMargintime(int margintime) {
		this.margintime = margintime;
	}
	public boolean isReverse() {
		return reverse;
	}
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	public int getWaittime() {
		return waittime;
	}
	public void setWaittime(int waittime) {
		this.waittime = waittime;
	}
	public boolean isRepeat() {
		return repeat;
	}
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	public boolean isCreateNew() {
		return createNew;
	}
	public void setCreateNew(boolean createNew) {
		this.createNew = createNew;
	}
	public boolean isPlayFirstAudio() {
		return playFirstAudio;
	}
	public void setPlayFirstAudio(boolean playFirstAudio) {
		this.playFirstAudio = playFirstAudio;
	}
	public boolean isPlayFirstSub() {
		return playFirstSub;
	}
	public void setPlayFirstSub(boolean playFirstSub) {
		this.playFirstSub = playFirstSub;
	}
	public boolean isPlaySecondAudio() {
		return playSecondAudio;
	}
	public void setPlaySecondAudio(boolean playSecondAudio) {
		this.playSecondAudio = playSecondAudio;
	}
	public boolean isPlaySecondSub() {
		return playSecondSub;
	}
	public void setPlaySecondSub(boolean playSecondSub) {
		this.playSecondSub = playSecondSub;
	}
}

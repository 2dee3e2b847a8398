/*
 * A related video entry that adds a display type, a sequence number, a play-progress fraction and
 * cached or playing flags to the inherited ID and title. The plain getters and setters set the
 * state, and toString prints every field for logging.
 */
package com.renvomex.videostore.player.data;

import java.io.Serializable;

public class PlayRelatedPart extends BaseVideoInfo implements Serializable {

    private static final long serialVersionUID = 6131687735829553552L;
	private String show_videotype = "";
	private int show_videoseq = 0;
	private float play_percent = 0;
	private boolean isCached = false;
	private boolean isPlaying = false;
	
	/**
	 * Spelled getVideoid and setVideoid, unlike getVideoId in DetailVideoInfo, but both read and
	 * write the same inherited videoId field.
	 */
	public String getVideoid() {
		return videoId;
	}
	public void setVideoid(String videoid) {
		this.videoId = videoid;
	}
	public String getShow_videotype() {
		return show_videotype;
	}
	public void setShow_videotype(String show_videotype) {
		this.show_videotype = show_videotype;
	}
	/**
	 * Defaults to 0, so an entry that was never set reports sequence 0.
	 */
	public int getShow_videoseq() {
		return show_videoseq;
	}
	public void setShow_videoseq(int show_videoseq) {
		this.show_videoseq = show_videoseq;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public float getPlay_percent() {
        return play_percent;
    }
    public void setPlay_percent(float play_percent) {
        this.play_percent = play_percent;
    }
	public boolean isCached() {
        return isCached;
    }
    public void setCached(boolean isCached) {
        this.isCached = isCached;
    }
    
    public boolean isPlaying() {
        return isPlaying;
    }
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
    @Override
	public String toString() {
		return "PlayRelatedPart [videoid=" + videoId + ", show_videotype="
				+ show_videotype + ", show_videoseq=" + show_videoseq
				+ ", title=" + title + ", play_percent=" + play_percent
				+ ", isCached=" + isCached + ", isPlaying=" + isPlaying + "]";
	}
	
}

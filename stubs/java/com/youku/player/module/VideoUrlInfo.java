// Stand-in for the maker's player SDK class: what the player knows of the video it plays (times in
// milliseconds). The player fills it from the app's download and history records and, for a
// network video, from the API host's answer (title, length, segment addresses of each format);
// there are no ads or trial limits.
package com.youku.player.module;

import android.util.SparseArray;

import java.util.ArrayList;

public class VideoUrlInfo {

    public boolean isExternalVideo;
    public boolean isHLS;
    public String playType;
    public String m3u8HD;
    public String m3u8HD2;
    public String m3u8SD;

    private String vid;
    private String title;
    private String showId;
    private String cacheUrl;
    private int showVideoseq;
    private int durationMills;
    private int progress;
    private int currentQuality;
    private int haveNext;
    private SparseArray<ArrayList<String>> segments = new SparseArray<ArrayList<String>>();

    /** Segment addresses of one stream format (1 high, 5 standard, 7 super, 8 1080p), or null. */
    public ArrayList<String> getvSeg(int format) {
        return segments.get(format);
    }

    public void setvSeg(int format, ArrayList<String> segs) {
        segments.put(format, segs);
    }

    public boolean isAdvEmpty() {
        return true;
    }

    public void clear() {
        vid = null;
        title = null;
        showId = null;
        cacheUrl = null;
        showVideoseq = 0;
        durationMills = 0;
        progress = 0;
        haveNext = 0;
        segments.clear();
        isExternalVideo = false;
        isHLS = false;
        m3u8HD = m3u8HD2 = m3u8SD = null;
    }

    /** No head and tail marks come with the video, so the tail starts at its end. */
    public boolean isHasTail() {
        return false;
    }

    public int getTailPosition() {
        return durationMills;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /** 1 when only a ten-minute trial may be watched; every video here plays in full. */
    public int getLookTen() {
        return 0;
    }

    /** No pictures come with the video; the app falls back to its own records. */
    public String getItem_img_16_9() {
        return null;
    }

    public String getimgUrl() {
        return null;
    }

    /** The addresses are the app's own files or the given address, so they never expire. */
    public boolean isVideoUrlOutOfDate() {
        return false;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public void setCurrentQuality(int quality) {
        currentQuality = quality;
    }

    public String getCacheUrl() {
        return cacheUrl;
    }

    public void setCacheUrl(String url) {
        cacheUrl = url;
    }

    public int getDurationMills() {
        return durationMills;
    }

    public void setDurationMills(int mills) {
        durationMills = mills;
    }

    public int getHaveNext() {
        return haveNext;
    }

    public void setHaveNext(int haveNext) {
        this.haveNext = haveNext;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public int getShow_videoseq() {
        return showVideoseq;
    }

    public void setShow_videoseq(int seq) {
        showVideoseq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}

package com.renvomex.videostore.tenseconds;

/**
 * One ten-second clip to save offline: its two preview files and its main file. Two jobs with the
 * same main file are the same job.
 */
public class DownloadInfo2 {
    public static final int STATE_WAITING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

    private final String firstUrl;
    private final String secondUrl;
    private final String mainUrl;
    private int state = STATE_WAITING;

    public DownloadInfo2(String firstUrl, String secondUrl, String mainUrl) {
        this.firstUrl = firstUrl;
        this.secondUrl = secondUrl;
        this.mainUrl = mainUrl;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo2 && mainUrl != null && mainUrl.equals(((DownloadInfo2) o).mainUrl);
    }

    @Override
    public int hashCode() {
        return mainUrl == null ? 0 : mainUrl.hashCode();
    }
}

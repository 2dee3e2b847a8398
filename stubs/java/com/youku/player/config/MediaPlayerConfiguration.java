// Stand-in for the maker's player SDK class: the player's settings, kept for the session.
package com.youku.player.config;

public class MediaPlayerConfiguration {

    private static final MediaPlayerConfiguration INSTANCE = new MediaPlayerConfiguration();

    private int p2pRetryTimes;
    private int errorRetryTimes;
    private boolean showMidAd;
    private boolean showPauseAd;
    private boolean showPreAd;
    private boolean showOfflineAd;
    private boolean showAdWebView;

    public static MediaPlayerConfiguration getInstance() {
        return INSTANCE;
    }

    public void setP2PRetryTimes(int times) {
        p2pRetryTimes = times;
    }

    public void setErrorRetryTimes(int times) {
        errorRetryTimes = times;
    }

    public void setShowMidAd(boolean show) {
        showMidAd = show;
    }

    public void setShowPauseAd(boolean show) {
        showPauseAd = show;
    }

    public void setShowPreAd(boolean show) {
        showPreAd = show;
    }

    public void setShowOfflineAd(boolean show) {
        showOfflineAd = show;
    }

    public void setShowAdWebView(boolean show) {
        showAdWebView = show;
    }
}

// Stand-in for the maker's player SDK class: the player handed to the activity once its view is
// set up; it holds the delegate that keeps the play state.
package com.youku.player.base;

import com.youku.player.apiservice.ICacheInfo;
import com.youku.player.apiservice.IVideoHistoryInfo;
import com.youku.player.plugin.MediaPlayerDelegate;

public class YoukuPlayer {

    public MediaPlayerDelegate mMediaPlayerDelegate;

    YoukuPlayer(MediaPlayerDelegate mediaPlayerDelegate) {
        mMediaPlayerDelegate = mediaPlayerDelegate;
    }

    public MediaPlayerDelegate getMediaPlayerDelegate() {
        return mMediaPlayerDelegate;
    }

    public void setICacheInfo(ICacheInfo cacheInfo) {
        MediaPlayerDelegate.setICacheInfo(cacheInfo);
    }

    public void setIVideoHistoryInfo(IVideoHistoryInfo historyInfo) {
        MediaPlayerDelegate.setIVideoHistoryInfo(historyInfo);
    }

    /** Plays a video without the advertising that would come first (there is none here). */
    public void playVideoNoAdv(String vid) {
        mMediaPlayerDelegate.getVideoUrlInfo(vid, null, mMediaPlayerDelegate.isPlayLocalType(), 0, 0,
                true, true, true, -1, null, null, null, null);
    }
}

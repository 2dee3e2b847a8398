// Stand-in for the maker's player SDK interface: the app's play history, which the player reads
// for the resume point and adds to when a video stops.
package com.youku.player.apiservice;

import com.youku.player.module.VideoHistoryInfo;
import com.youku.player.module.VideoUrlInfo;

public interface IVideoHistoryInfo {

    VideoHistoryInfo getVideoHistoryInfo(String vid);

    void addToPlayHistory(VideoUrlInfo videoUrlInfo);
}

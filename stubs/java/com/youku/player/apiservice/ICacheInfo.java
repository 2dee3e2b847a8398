// Stand-in for the maker's player SDK interface: the app's downloads, which the player asks for
// local copies and to start new downloads.
package com.youku.player.apiservice;

import com.youku.player.module.VideoCacheInfo;

public interface ICacheInfo {

    void afresh();

    void startCache(String videoId, String videoName, String password, int flag, IStartCacheCallBack callback);

    void startCache(String[] videoIds, String[] videoNames, String password, int flag, IStartCacheCallBack callback);

    boolean isDownloadFinished(String videoId);

    VideoCacheInfo getNextDownloadInfo(String videoId);

    VideoCacheInfo getDownloadInfo(String showId, int seq);

    void makeDownloadInfoFile(VideoCacheInfo info);

    VideoCacheInfo getDownloadInfo(String videoId);
}

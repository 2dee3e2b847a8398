// Stand-in for the maker's player SDK class: one play-history record (times in seconds).
package com.youku.player.module;

public class VideoHistoryInfo {

    public String vid;
    public String title;
    public String showid;
    public int duration;
    public int playTime;
    public int isStage;
    public int stage;
    public long lastPlayTime;
}

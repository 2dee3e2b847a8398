// Stand-in for the maker's player SDK class: one downloaded video as the player sees it (times in
// seconds, segments numbered from 1 under savePath).
package com.youku.player.module;

public class VideoCacheInfo {

    public String title;
    public String videoid;
    public String language;
    public String showid;
    public String showname;
    public String savePath;
    public String points;
    /** Download progress in percent. */
    public double progress;
    public int format;
    public int playTime;
    public int quality;
    public int seconds;
    public int segCount;
    public int segId;
    public int show_videoseq;
    public long lastPlayTime;
    public long lastUpdateTime;
    public long[] segsSize;
    public int[] segsSeconds;
}

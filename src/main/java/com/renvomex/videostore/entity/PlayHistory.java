package com.renvomex.videostore.entity;

/**
 * 播放记录
 */
public final class PlayHistory {

    /**
     * 视频ID
     */
    public String vid;

    /**
     * 更新时间
     */
    public long playTime;

    /**
     * 视频时长
     */
    public int duration;

    /**
     * 播放进度
     */
    public int progress;

}

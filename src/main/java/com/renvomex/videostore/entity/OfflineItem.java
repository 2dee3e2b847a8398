package com.renvomex.videostore.entity;

/**
 * A plain holder. The comment below lists the field meanings in declaration order.
 */
public final class OfflineItem {

    /*
     * 视频ID 视频标题 视频文件名 视频数量 文件夹类型 缓存质量 状态 文件地址 文件大小
     * 下载进度 创建时间 播放地址
     */
    public String vid;
    public String title;
    public String fileName;
    public int count;
    public int itemType;
    public int quality;
    public int status;
    public String path;
    public long size;
    public int progress;
    public long createTime;
    public String playUrl;

}

/*
 * Plain data holder for an album, variety show or compilation, with display and state flags and no
 * parsing logic.
 */
package com.renvomex.videostore.entity;

/**
 * 专辑或综艺、合辑
 */
public final class ShowInfo {
    /**
     * 专辑ID
     */
    public long showId;
    /**
     * 专辑名称
     */
    public String showName;
    /**
     * 封面图
     */
    public String coverUrl;

    /**
     * 播放次数
     * */
    public long totalVv;

    /**
     * 类型
     */
    public int type;

    /**
     * 是否关注
     */
    public boolean isFollowed;

    /**
     * 是否下线
     */
    public boolean isOffline;

    /**
     * 是否隐藏
     * */
    public boolean isHidden;

    /**
     * 专辑列表展示排序方式
     */
    public int sortIndex;
    /**
     * 最近更新
     */
    public String lastTitle;
    /**
     * 允许下载
     */
    public boolean allowDownload;
    /**
     * 最近更新时间
     */
    public String updateTime;

    public boolean isSelected = false;

    public String description;
    public int cateId;

    /**
     * 同步账户的用户ID
     */
    public String userId;

    /**
     * 来源类型
     */
    public int sourceType;

    /**
     * The only value that differs from the Java default is type, which starts as
     * VideoTypeMode.主题's value rather than 0. The boolean and sortIndex assignments match what
     * Java would give anyway.
     */
    public ShowInfo() {
        this.type = VideoType.VideoTypeMode.主题.getValue();
        this.isFollowed = false;
        this.isOffline = false;
        this.isHidden = false;
        this.sortIndex = 0;
        this.allowDownload = false;
        this.isSelected = false;
    }
}

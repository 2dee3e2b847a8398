package com.renvomex.videostore.entity;

/**
 * 标签
 */
public final class TagInfo {
    /**
     * 标签ID
     */
    public String tagId;

    /**
     * 标签名
     */
    public String tagName;

    /**
     * 是否选中
     */
    public boolean selected;
}

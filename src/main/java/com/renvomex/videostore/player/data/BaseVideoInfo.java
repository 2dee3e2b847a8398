/*
 * Holds a video's ID and title as public, serializable fields, which the detail and related-part
 * classes extend.
 */
package com.renvomex.videostore.player.data;

/**
 * 视频基本信息类.视频信息的详细信息，请参考DetailVideoInfo类
 */
public class BaseVideoInfo implements java.io.Serializable {

    public String videoId = null;// 视频ID

    public String title = null;
}

/*
 * Collection of videos parsed from one JSON object into header fields plus a list of VideoItem
 * entries, each built by the nested VideoItem.fromJson. The outer fromJson never returns null, and
 * videoList is created at construction, so callers need no null check on the list itself.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合辑
 */
public final class VideoCollection {

    /**
     * 合辑ID
     */
    public long collectionId;
    /**
     * 合辑名
     */
    public String name;
    /**
     * 合辑封面
     */
    public String headImg;
    /**
     * 更新文案
     */
    public String updateText;
    /**
     * 更新数量
     */
    public int updateNum;
    /**
     * 合辑视频数
     */
    public long videoCount;
    /**
     * 合辑播放量
     */
    public long totalVv;
    /**
     * 合辑简介
     */
    public String description;

    /**
     * 视频列表
     */
    public List<VideoItem> videoList = new ArrayList<>(32);

    /**
     * A null json gives an empty collection with zero ids and counts and an empty list, rather
     * than null.
     */
    public static VideoCollection fromJson(JSONObject json) {
        VideoCollection collection = new VideoCollection();
        if (json != null) {
            collection.collectionId = json.getLongValue("id");
            collection.name = json.getString("name");
            // updateNum and updateText are assigned only when their keys exist, so absent keys
            // leave 0 and null.
            if (json.containsKey("updateNum")) {
                collection.updateNum = json.getIntValue("updateNum");
            }
            if (json.containsKey("updateText")) {
                collection.updateText = json.getString("updateText");
            }
            collection.headImg = json.getString("headImg");
            collection.videoCount = json.getLongValue("videoCount");
            // The play count key is lower-case "totalvv", unlike the camelCase "videoCount".
            collection.totalVv = json.getLongValue("totalvv");
            collection.description = json.getString("description");

            JSONArray jsonArray = json.getJSONArray("videoList");
            // A missing array leaves videoList empty, not null; entries are appended in array
            // order.
            if (jsonArray != null) {
                int length = jsonArray.size();
                for (int i = 0; i < length; i++) {
                    // A null element makes VideoItem.fromJson return null, which is added to the
                    // list as a null entry.
                    collection.videoList.add(VideoItem.fromJson(jsonArray
                            .getJSONObject(i)));
                }
            }
        }
        return collection;
    }

    /**
     * 视频信息
     */
    public final static class VideoItem implements Serializable {
        /**
         * 视频加密ID
         */
        public String encodeVid;
        /**
         * 标题
         */
        public String title;
        /**
         * 播放量
         */
        public long totalPv;
        /**
         * 时长（秒）
         */
        public long seconds;
        /**
         * 封面图
         */
        public String logo;
        /**
         * 创建时间
         */
        public long createTime;
        /**
         * 下载限制
         */
        public int downloadLimit;
        /**
         * 文件大小
         */
        public long size;

        /**
         * Returns null for null json. Otherwise it reads the snake_case keys "total_pv",
         * "createtime" and "download_limit" alongside the camelCase ones.
         */
        public static VideoItem fromJson(JSONObject json) {
            if (json == null)
                return null;
            VideoItem videoItem = new VideoItem();
            videoItem.encodeVid = json.getString("encodeVid");
            videoItem.title = json.getString("title");
            videoItem.totalPv = json.getLongValue("total_pv");
            videoItem.seconds = json.getLongValue("seconds");
            videoItem.logo = json.getString("logo");
            videoItem.createTime = json.getLongValue("createtime");

            // downloadLimit stays 0 when the key is absent.
            if (json.containsKey("download_limit")) {
                videoItem.downloadLimit = json.getIntValue("download_limit");
            }

            videoItem.size = json.getLongValue("size");
            return videoItem;
        }
    }

}

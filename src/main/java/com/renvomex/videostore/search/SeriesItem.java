/*
 * Holds one episode read from a programme site's episode array; it is built by fromJson within
 * this package and read back through getters.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.VideoUtils;

/**
 * One episode of a programme, from the "episode" array of its site.
 */
public final class SeriesItem {
    private String vid;
    private int videoSeq;
    private String title;
    private long publishTime;
    private long duration;
    private String imageUrl;
    private int[] opLimit;

    /**
     * The vid is cut out of the episode's page url; lastUpdate comes in seconds and is kept in ms.
     */
    static SeriesItem fromJson(JSONObject episode) {
        SeriesItem item = new SeriesItem();
        // The episode carries no vid field of its own, so the vid is taken from its page url by
        // VideoUtils.
        item.vid = VideoUtils.extractVideoId(episode.getString("url"));
        item.videoSeq = episode.getIntValue("orderId");
        item.title = episode.getString("name");
        // For example, a lastUpdate of 1,000 seconds becomes 1,000,000 ms; a missing key reads as
        // 0 and stays 0.
        item.publishTime = episode.getLongValue("lastUpdate") * 1000;
        // Unlike publishTime, the duration stays in seconds.
        item.duration = episode.getLongValue("seconds");
        item.imageUrl = episode.getString("logo");
        JSONArray ops = episode.getJSONArray("opLimit");
        // Without an opLimit array the field stays null rather than becoming an empty array, so
        // readers of getOpLimit must check for null.
        if (ops != null) {
            item.opLimit = new int[ops.size()];
            for (int k = 0; k < ops.size(); k++) {
                item.opLimit[k] = ops.getIntValue(k);
            }
        }
        return item;
    }

    public String getVid() {
        return vid;
    }

    public int getVideoSeq() {
        return videoSeq;
    }

    public String getTitle() {
        return title;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getDuration() {
        return duration;
    }

    public int[] getOpLimit() {
        return opLimit;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

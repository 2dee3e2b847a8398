/*
 * Short video summary filled from one JSON object by fromJson.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 精简的视频信息
 */
public final class VideoBrief {
    public String encodeVid;
    public String title;
    public String logo;
    public long totalPv;
    public long seconds;

    /**
     * json must be non-null; absent keys give null strings and 0 numbers.
     */
    public static VideoBrief fromJson(JSONObject json) {
        final VideoBrief item = new VideoBrief();
        item.encodeVid = json.getString("encodeVid");
        item.title = json.getString("title");
        item.logo = json.getString("logo");
        // An absent "total_pv" leaves totalPv at 0.
        if (json.containsKey("total_pv")) {
            item.totalPv = json.getLongValue("total_pv");
        }
        item.seconds = json.getLongValue("seconds");
        return item;
    }
}

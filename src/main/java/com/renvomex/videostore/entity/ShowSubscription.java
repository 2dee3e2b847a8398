/*
 * Subscribed show summary parsed from one JSON object, with an optional list of VideoSource
 * entries built from the show's video objects.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ShowSubscription {

    public long showId;

    public String name;

    public String headImg;

    public String description;

    public String updateText;

    public String lastVideoTitle;

    /**
     * fromJson never sets pinned, so parsed subscriptions start with false.
     */
    public boolean pinned;

    public List<VideoSource> videoList;

    /**
     * json must be non-null; the show id is read from the key "id".
     */
    public static ShowSubscription fromJson(JSONObject json) {
        ShowSubscription subscription = new ShowSubscription();
        subscription.showId = json.getLongValue("id");
        subscription.name = json.getString("name");
        subscription.headImg = json.getString("headImg");
        subscription.description = json.getString("description");
        subscription.updateText = json.getString("updateText");
        subscription.lastVideoTitle = json.getString("lastVideoTitle");
        JSONArray jsonArray = json.getJSONArray("videoList");
        // videoList stays null when the array is missing or empty, so readers must check for null
        // before iterating.
        if (jsonArray != null && !jsonArray.isEmpty()) {
            subscription.videoList = new ArrayList<>();
            for (int i = 0, size = jsonArray.size(); i < size; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // 空条目以 null 加入列表
                VideoSource source = null;
                if (item != null) {
                    // A JSON object with none of the three keys still yields a VideoSource whose
                    // key, value and label are all null.
                    source = new VideoSource();
                    // key is the video id, value the caption and label the image (FindTwoAdapter).
                    source.key = item.getString("encodeVid");
                    source.value = item.getString("title");
                    source.label = item.getString("logo");
                }
                subscription.videoList.add(source);
            }
        }
        return subscription;
    }
}

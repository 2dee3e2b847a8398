package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video with no programme or theme ("无类型"), from the related-videos answer data[].
 */
public final class ExtraItem {
    private String vid;
    private String title;
    private String imageUrl;
    private String playCount;
    private String duration;
    private int limit;

    /**
     * An answer without data gives an empty list.
     */
    public static List<ExtraItem> parseList(JSONObject response) {
        List<ExtraItem> list = new ArrayList<ExtraItem>();
        JSONArray data = response.getJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                JSONObject object = data.getJSONObject(i);
                ExtraItem item = new ExtraItem();
                item.vid = object.getString("codeId");
                item.title = object.getString("title");
                item.imageUrl = object.getString("picUrl");
                item.playCount = object.getString("playAmount");
                item.duration = object.getString("totalTime");
                item.limit = object.getIntValue("download_limit");
                list.add(item);
            }
        }
        return list;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Null when the answer has no play count.
     */
    public String getPlayCount() {
        return playCount;
    }

    /**
     * The length in seconds as text, or null.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Above 0 the video may not be downloaded.
     */
    public int getLimit() {
        return limit;
    }
}

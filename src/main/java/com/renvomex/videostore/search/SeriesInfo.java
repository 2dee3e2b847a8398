package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A programme's episode list, read from the direct-search answer result["groupId"]; only the
 * site 14 entry carries the episodes, as in the player's own list.
 */
public final class SeriesInfo {
    private String title;
    private int sortOrder;
    private final List<SeriesItem> items = new ArrayList<SeriesItem>();

    /**
     * Null when the answer holds no such programme. sortOrder is the programme's "completed":
     * 0, an ongoing programme, means the newest episode goes first.
     */
    public static SeriesInfo parse(JSONObject response, long groupId) {
        JSONObject result = response != null ? response.getJSONObject("result") : null;
        JSONObject programme = result != null ? result.getJSONObject(String.valueOf(groupId)) : null;
        if (programme == null) {
            return null;
        }
        SeriesInfo info = new SeriesInfo();
        info.title = programme.getString("name");
        info.sortOrder = programme.getIntValue("completed");
        JSONArray sites = programme.getJSONArray("programmeSite");
        if (sites != null) {
            for (int i = 0; i < sites.size(); i++) {
                JSONObject site = sites.getJSONObject(i);
                JSONArray episodes = site.getJSONArray("episode");
                if (site.getIntValue("siteId") == 14 && episodes != null) {
                    info.items.clear();
                    for (int j = 0; j < episodes.size(); j++) {
                        info.items.add(SeriesItem.fromJson(episodes.getJSONObject(j)));
                    }
                }
            }
        }
        return info;
    }

    public List<SeriesItem> getItems() {
        return items;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }
}

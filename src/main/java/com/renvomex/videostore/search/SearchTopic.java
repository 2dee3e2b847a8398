/*
 * Parses topic entries from a JSON array and marks each one as subscribed when CollectionDao
 * already holds a collection for its id under VideoTypeMode.主题. Callers can later flip the
 * subscription state with setSubscribed; the other fields are read-only after parsing.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.VideoType;

import java.util.ArrayList;
import java.util.List;

public final class SearchTopic {
    private int id;
    private String headImg;
    private String name;
    private String description;
    private boolean subscribed;
    private String lastVideoTitle;
    private String updateText;
    private int updateNum;
    private List<SearchTopic> children;

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check before
     * iterating.
     */
    public static List<SearchTopic> parseList(JSONArray jsonArray) {
        SearchTopic model = new SearchTopic();
        List<SearchTopic> list = null;
        if (jsonArray != null && jsonArray.size() > 0) {
            list = new ArrayList<SearchTopic>();
            for (int i = 0; i < jsonArray.size(); i++) {
                SearchTopic searchResultVideo = new SearchTopic();
                JSONObject object = jsonArray.getJSONObject(i);
                // getIntValue yields 0 when the id or updateNum key is missing.
                searchResultVideo.id = object.getIntValue("id");
                searchResultVideo.headImg = object.getString("headImg");
                searchResultVideo.name = object.getString("name");
                searchResultVideo.description = object.getString("description");
                searchResultVideo.lastVideoTitle = object.getString("lastVideoTitle");
                searchResultVideo.updateText=object.getString("updateText");
                searchResultVideo.updateNum=object.getIntValue("updateNum");
                // Runs one collection lookup per topic during parsing, so a ten-item array costs
                // ten lookups.
                searchResultVideo.subscribed = CollectionDao
                        .existsCollection(searchResultVideo.id, VideoType.VideoTypeMode.主题.getValue());
                list.add(searchResultVideo);
            }

            model.children = list;
        }

        return list;
    }

    public final int getId() {
        return id;
    }

    public final String getHeadImg() {
        return headImg;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean isSubscribed() {
        return subscribed;
    }
    
	/**
	 * Lets callers keep the flag in step after a subscribe or unsubscribe without reparsing.
	 */
	public final void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

    public final String getLastVideoTitle() {
        return lastVideoTitle;

    }


    	
}

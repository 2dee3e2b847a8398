/*
 * Models one video search result parsed from a JSON array and turns that array into a list of
 * these items in a single static pass. parseList fills most fields straight from the string keys
 * of each object, so a key the server leaves out yields null rather than an error. The accessors
 * then expose a subset of those values to callers.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchItem2 {

    /**
     * 数据数组
     */
    private List<SearchItem2> list;

    private String type;
    private String codeId;
    private String dct;
    private String dma;
    private String algInfo;

    private String title;
    private String codeIdCopy;
    private String userId;
    private String userName;
    private String picUrl;
    private String totalTime;
    private String playAmount;
    private String commentCount;
    private String favoriteCount;
    private String upCount;
    private String downCount;
    private String streamTypes;
    private String mediaMeta;
    private String state;
    private String shareState;
    private int downloadLimit;

    /**
     * Never returns null: a null array gives an empty list, and each element of a non-null array
     * becomes one item in the same order.
     */
    public static List<SearchItem2> parseList(JSONArray jsonArray) {
        SearchItem2 model = new SearchItem2();
        List<SearchItem2> list = new ArrayList<SearchItem2>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                SearchItem2 searchResultVideo = new SearchItem2();
                // Every element is expected to be a JSON object.
                JSONObject object = jsonArray.getJSONObject(i);
                searchResultVideo.type = object.getString("type");
                searchResultVideo.codeId = object.getString("codeId");
                searchResultVideo.dct = object.getString("dct");
                searchResultVideo.dma = object.getString("dma");
                searchResultVideo.algInfo = object.getString("algInfo");
                searchResultVideo.title = object.getString("title");
                // codeId is read twice, so codeIdCopy starts equal to codeId until setCodeIdCopy
                // changes it.
                searchResultVideo.codeIdCopy = object.getString("codeId");
                searchResultVideo.userId = object.getString("userId");
                searchResultVideo.userName = object.getString("userName");
                // The picture URL passes through VideoUtils.identity before it is stored.
                searchResultVideo.picUrl = VideoUtils.identity(object.getString("picUrl"));
                searchResultVideo.totalTime = object.getString("totalTime");
                searchResultVideo.playAmount = object.getString("playAmount");
                searchResultVideo.commentCount = object.getString("commentCount");
                searchResultVideo.favoriteCount = object.getString("favoriteCount");
                searchResultVideo.upCount = object.getString("upCount");
                searchResultVideo.downCount = object.getString("downCount");
                // Several keys differ from their field names: streamtypes, mm and sharestate.
                searchResultVideo.streamTypes = object.getString("streamtypes");
                searchResultVideo.mediaMeta = object.getString("mm");
                searchResultVideo.state = object.getString("state");
                searchResultVideo.shareState = object.getString("sharestate");
                // download_limit is optional; when it is absent, downloadLimit keeps its default
                // of 0.
                if (object.containsKey("download_limit")) {
                    searchResultVideo.downloadLimit = object.getIntValue("download_limit");
                }
                list.add(searchResultVideo);
            }
        }
        model.list = list;
        return list;
    }

    public final String getCodeId() {
        return codeId;
    }

    /**
     * The video id, which the answer calls codeId.
     */
    public final String getVid() {
        return codeId;
    }

    public final void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCodeIdCopy(String codeIdCopy) {
        this.codeIdCopy = codeIdCopy;
    }

    public final String getPicUrl() {
        return picUrl;
    }

    public final void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public final String getTotalTime() {
        return totalTime;
    }

    public final void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public final String getPlayAmount() {
        return playAmount;
    }

    public final void setPlayAmount(String playAmount) {
        this.playAmount = playAmount;
    }

    /**
     * Zero when the source object had no download_limit.
     */
    public final int getDownloadLimit() {
        return downloadLimit;
    }
}

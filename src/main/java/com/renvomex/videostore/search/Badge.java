/*
 * Holds one badge entry of a search result and builds lists of them from a fastjson array.
 * parseList walks the array, copies each known key into a fresh Badge and leaves a field at 0 or
 * null when its key is absent; the getters and setters then expose a subset of those fields. The
 * url key is read twice: once through VideoUtils.extractVideoId into url, and once unchanged into
 * linkUrl. As a result, getUrl and getVid return the converted value, while the raw string stays
 * only in linkUrl.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Badge
 * 角标对象
 */
public final class Badge {
    private String logo;    //角标logo
    private int tagType;    //角标类型
    private int seconds;    // 时长(秒)
    private long lastUpdate;    //更新时间，接口返回秒级时间戳，保存为毫秒
    private int viewOrder; //排序
    private String name;     //角标名称
    private int orderStage;
    private List<Badge> tags; //角标信息
    private String url;
    /**
     * Numbers copied one to one from the JSON opLimit array; null when the key is missing or its
     * value is null, and zero-length when the array is empty.
     */
    private int[] opLimit;
    private int orderId;
    private String linkUrl;
    
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo; 
    }
    public int getSeconds() {
        return seconds;
    }
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getOrderStage() {
        return orderStage;
    }
    /**
     * The episode's video id, which parseList cuts out of its url.
     */
    public String getVid() {
        return url;
    }
    /**
     * Returns the same stored value as getVid, which is the output of VideoUtils.extractVideoId
     * rather than the raw url string that parseList keeps in linkUrl.
     */
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
    public int[] getOpLimit() {
        return opLimit;
    }   
    
    // 解析角标列表
    public static List<Badge> parseList(JSONArray badges) {
        Badge tmpB = new Badge();
        List<Badge> badgeList = new ArrayList<Badge>();
        if (badges != null) {
            for (int i = 0; i < badges.size(); i++) {
                Badge b = new Badge();
                JSONObject badge = badges.getJSONObject(i);
                if (badge.containsKey("logo")) {
                    b.logo = VideoUtils.identity(badge.getString("logo"));
                }
                if (badge.containsKey("tagType")) {
                    b.tagType = badge.getIntValue("tagType");
                }
                if (badge.containsKey("seconds")) {
                    b.seconds = badge.getIntValue("seconds");
                }
                if (badge.containsKey("lastUpdate")) {
                    // The value is read as a long before multiplying, so the
                    // seconds-to-milliseconds scaling cannot overflow an int; e.g. 1500000000
                    // becomes 1500000000000.
                    b.lastUpdate = badge.getLongValue("lastUpdate") * 1000;
                }
                if (badge.containsKey("viewOrder")) {
                    b.viewOrder = badge.getIntValue("viewOrder");
                }
                if (badge.containsKey("name")) {
                    b.name = badge.getString("name");
                }
                if (badge.containsKey("orderStage")) {
                    b.orderStage = badge.getIntValue("orderStage");
                }
                if (badge.containsKey("url")) {
                    b.url = VideoUtils.extractVideoId(badge.getString("url"));
                }
                if (badge.containsKey("opLimit")) {
                    JSONArray ops = badge.getJSONArray("opLimit");
                    if (ops != null) {
                        b.opLimit = new int[ops.size()];
                        for (int k = 0; k < ops.size(); k++) {
                            b.opLimit[k] = ops.getIntValue(k);
                        }
                    }
                }
                
                if (badge.containsKey("orderId")) {
                    b.orderId = badge.getIntValue("orderId");
                }
                
                if (badge.containsKey("url")) {
                    b.linkUrl = badge.getString("url");
                }
                
                badgeList.add(b);
                
            }
        }
        
        tmpB.tags = badgeList;
        
        return badgeList;
    }
}

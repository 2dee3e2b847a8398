/*
 * Describes one site offering a programme, together with the single episode chosen to represent
 * it. parseSites reads each element of a programmeSite array in order and copies the site-level
 * fields. It then picks one episode and copies its url, name, length, vid, logo and opLimit. For a
 * completed site whose siteId matches a particular ProgramSiteId constant, it also marks the
 * owning Programme shown and records that site's index.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.VideoType;

import java.util.ArrayList;

/**
 * 节目的站点信息
 */
public final class SiteSource {
    private int itemId;  //ID
    private int siteId;  //站点ID
    private String url;
    private String name;
    private String logo;
    private int seconds;   //时长 单位：秒
    private int videoId;
    private int paid;   //是否需要支付
    private String displayStatus; //更新状态
    private ArrayList<SiteSource> sites;  //站点集合
    private int episodeCollected;  //总集数
    private int completed;   //是否完结
    private int[] opLimit;
    private int rank;  //站点排名
    public int getEpisodeCollected() {
        return episodeCollected;
    }
    public int getRank() {
        return rank;
    }
    public int getSiteId() {
        return siteId;
    }
    public int getCompleted() {
        return completed;
    }
    public String getUrl() {
        return url;
    }
    public String getName() {
        return name;
    }
    public int getPaid() {
        return paid;
    }
    public String getDisplayStatus() {
        return displayStatus;
    }
    
    /**
     * 解析节目的站点列表
     * @param sitejs 站点JSON数组
     * @param programme 所属节目
     * @return 站点列表
     */
    public static ArrayList<SiteSource> parseSites(JSONArray sitejs, Programme programme) {
        SiteSource tmp = new SiteSource();
        ArrayList<SiteSource> sites = new ArrayList<SiteSource>();
        // sitejs must be non-null; Programme only calls this with a non-empty array. Each site's
        // episode array must also be present and non-empty, since episodes are read by index
        // without a size check.
        for (int i = 0; i < sitejs.size(); i++) {
            SiteSource site = new SiteSource();
            // 一个站点对象
            JSONObject j = sitejs.getJSONObject(i);
            site.itemId = j.getIntValue("id");
            site.siteId = j.getIntValue("siteId");
            site.paid = j.getIntValue("paid");
            site.displayStatus = j.getString("displaystatus");
            site.completed = j.getIntValue("completed");
            site.episodeCollected = j.getIntValue("episodeCollected");
            site.rank = j.getIntValue("rank");
            JSONArray episodes = j.getJSONArray("episode");
            
            // completed 0 chooses the episode by category; any other value takes the first
            // episode.
            if (site.completed == 0 ) {
                // 电视剧和动漫取最后一集，其余取第一集
                JSONObject episode = null;
                if (programme.getCateId() == VideoType.VideoTypeMode.电视剧.getValue() 
                        || programme.getCateId() == VideoType.VideoTypeMode.动漫.getValue()) {
                    // Last element, e.g. index 4 when the array holds five episodes.
                    episode = episodes.getJSONObject(episodes.size() - 1);
                } else {
                    episode = episodes.getJSONObject(0);
                }
                
                site.url = episode.getString("url");
                site.name = episode.getString("name");
                site.seconds = episode.getIntValue("seconds");
                site.videoId = episode.getIntValue("vid");
                site.logo = episode.getString("logo");
                JSONArray opLimit = episode.getJSONArray("opLimit");
                // An empty array is treated like a missing one, leaving opLimit null.
                if (opLimit != null && opLimit.size() > 0) {
                    site.opLimit = new int[opLimit.size()];
                    for (int k = 0; k < opLimit.size(); k++) {
                        site.opLimit[k] = opLimit.getIntValue(k);
                    }
                }
            } else {
                JSONObject episode = episodes.getJSONObject(0);
                
                site.url = episode.getString("url");
                site.name = episode.getString("name");
                site.seconds = episode.getIntValue("seconds");
                site.videoId = episode.getIntValue("vid");
                site.logo = episode.getString("logo");
                JSONArray opLimit = episode.getJSONArray("opLimit");
                if (opLimit != null && opLimit.size() > 0) {
                    site.opLimit = new int[opLimit.size()];
                    for (int k = 0; k < opLimit.size(); k++) {
                        site.opLimit[k] = opLimit.getIntValue(k);
                    }
                }
                
                // 标记节目为显示状态，并记录该站点的位置
                if (site.siteId == ProgramSite.ProgramSiteId.优酷网.getValue()) {
                    programme.markShown();
                    // i is the position within sitejs, counting from 0, and equals the index in
                    // the returned list because every element is added.
                    programme.setSortOrder(i);
                }
            }
            // Every element produces a site, so the result has the same length and order as
            // sitejs.
            sites.add(site);
        }
        tmp.sites = sites;
        return sites;
    }
}

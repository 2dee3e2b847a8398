/*
 * Represents a programme in search results and turns the server's programme array into a filtered
 * list. parseList walks the array, expands cateId 16 entries into their showList children, and
 * hands each object to parseProgramme. parseProgramme copies the fields, parses sites through
 * SiteSource.parseSites, looks up the collected state in CollectionDao, and appends the programme
 * only if it has sites or a trailer url. SiteSource.parseSites also writes back into the programme
 * through markShown and setSortOrder.
 */
package com.renvomex.videostore.search;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.db.CollectionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果中的节目对象
 */
public final class Programme {
    private int cateId;
    private String highlightWords;
    private int programmeId; // 节目id
    private String vpic; // 封面图
    private String name; // 节目名称
    private int paid; // 是否付费
    private String trailerUrl; // 预告片
    private String updateNotice; // 更新通知
    private String[] genre; // 节目类型
    private String[] performers; // 人物
    private String releaseYear; // 出品日期
    private String brief; // 节目简介
    private String displayStatus; // 更新文字描述
    private ArrayList<SiteSource> sites;
    /**
     * Filled from CollectionDao when parsed; setCollected lets callers update it afterwards.
     */
    private boolean collected;
    /**
     * Stays false until SiteSource.parseSites finds a completed site with a particular
     * ProgramSiteId; nothing here resets it.
     */
    private boolean shown;

    private List<Programme> results;
    /**
     * Set by SiteSource.parseSites to that site's index within programmeSite, e.g. 2 for the third
     * site; stays 0 otherwise.
     */
    private int sortOrder;
    
    public int getCateId() {
        return cateId;
    }
    public String getName() {
        return name;
    }
    public int getPaid() {
        return paid;
    }
    public ArrayList<SiteSource> getSites() {
        return sites;
    }
    public int getProgrammeId() {
        return programmeId;
    }
    public String[] getPerformers() {
        return performers;
    }
    public String getReleaseYear() {
        return releaseYear;
    }
    public String getHighlightWords() {
        return highlightWords;
    }
    public String getDisplayStatus() {
        return displayStatus;
    }
    public boolean isCollected() {
        return collected;
    }
    public void setCollected(boolean collected) {
        this.collected = collected;
    }
    public String getVpic() {
        return vpic;
    }
    public String getTrailerUrl() {
        return trailerUrl;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public boolean isShown() {
        return shown;
    }
    public void markShown() {
        this.shown = true;
    }


    /**
     * 解析节目列表
     * @param programmes 节目JSON数组
     * @return 节目列表
     */
    public static List<Programme> parseList(JSONArray programmes) {
        // 节目列表
        List<Programme> programmeList = new ArrayList<Programme>();
        Programme programme = null;
        // A null or empty array returns an empty list, never null.
        if (programmes != null && programmes.size() > 0) {
            programme = new Programme();
            for (int i = 0; i < programmes.size(); i++) {
                // 单个节目
                JSONObject p = programmes.getJSONObject(i);
                // A cateId 16 entry acts as a group: it is not added itself, and each showList
                // child is parsed in its place, keeping input order.
                if (p.getIntValue("cateId") == 16) {
                    // 处理showList中的子节目
                    programme.highlightWords = p.getString("highlightWords");
                    JSONArray shows = p.getJSONArray("showList");
                    if (shows != null && shows.size() > 0) {
                        for (int j = 0; j < shows.size(); j++) {
                            JSONObject show = shows.getJSONObject(j);
                            parseProgramme(show, programmeList);
                        }
                    }
                } else {
                    parseProgramme(p, programmeList);
                }
            }
            programme.results = programmeList;
        }
        return programmeList;
    }

    /**
     * 解析一个节目，有站点或预告片时加入列表
     * @param p 节目JSON对象
     * @param programmeList 节目列表
     * @return 解析出的节目
     */
    private static Programme parseProgramme(JSONObject p, List<Programme> programmeList) {
        Programme programme = new Programme();
        programme.cateId = p.getIntValue("cateId");
        programme.highlightWords = p.getString("highlightWords");
        programme.programmeId = p.getIntValue("programmeId");
        programme.vpic = p.getString("vpic");
        programme.name = p.getString("name");
        // 节目类型
        JSONArray genreList = p.getJSONArray("genre");
        if (genreList != null) {
            programme.genre = new String[genreList.size()];
            for (int j = 0; j < genreList.size(); j++) {
                programme.genre[j] = genreList.getString(j);
            }
        }
        // 人物
        JSONArray performerList = p.getJSONArray("performer");
        if (performerList != null) {
            programme.performers = new String[performerList.size()];
            for (int j = 0; j < performerList.size(); j++) {
                JSONObject performer = performerList.getJSONObject(j);
                // Each performer element is an object, and only its name string is kept; the array
                // has the same length as the JSON array.
                programme.performers[j] = performer.getString("name");
            }
        }
        programme.releaseYear = p.getString("releaseYear");
        programme.brief = p.getString("brief");
        // The key is the lowercase displaystatus, unlike the camelCase keys around it; the value
        // may be overwritten just below.
        programme.displayStatus = p.getString("displaystatus");
        // 站点列表
        JSONArray siteList = p.getJSONArray("programmeSite"); 
        if (siteList != null && siteList.size() > 0) {
            // Passing the programme lets parseSites call markShown and setSortOrder on it while it
            // is still being built.
            programme.sites = SiteSource.parseSites(siteList, programme);
        } else {
            programme.trailerUrl = p.getString("trailerUrl"); 
            // Without sites, displayStatus is replaced by the fixed 预告片 label, whatever the JSON
            // held.
            programme.displayStatus = "预告片"; 
        }
        programme.paid = p.getIntValue("paid");
        programme.updateNotice = p.getString("updateNotice"); 
        programme.collected = CollectionDao.existsCollection(programme.programmeId, programme.cateId);

        // A programme with neither sites nor a non-empty trailerUrl is parsed but dropped; e.g. an
        // empty programmeSite with trailerUrl "" leaves the list unchanged, though the object is
        // still returned.
        if ((siteList != null && siteList.size() > 0) || 
        		(programme.trailerUrl != null && programme.trailerUrl.length() > 0)) {
            programmeList.add(programme);
        }
        return programme;
    }
}

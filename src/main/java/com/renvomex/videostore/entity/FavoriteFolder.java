/*
 * Favorite folder record parsed from a JSON object, carrying a count of new updates and the ids of
 * the newest videos; clearNewState resets that update state. Type 1 folders get a fixed site and
 * no URL, whatever the JSON holds.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 收藏条目
 */
public final class FavoriteFolder {

    /**
     * 视频夹ID
     */
    public long folderId;

    /**
     * 视频夹类型
     */
    public int type;

    /**
     * 更新数量
     */
    public int newNum;

    /**
     * 最新更新时间
     */
    public long lastVideoTime;

    /**
     * 最新更新的视频标题
     */
    public String lastVideoTitle;

    /**
     * 视频来源的站点链接
     */
    public String url;

    /**
     * 播放来源的站点ID
     */
    public int siteId;

    /**
     * 是否出站true：是，false：否
     */
    public boolean isOutSite;

    /**
     * 是否显示下载：true：显示，false：否
     */
    public boolean showDownload;

    /**
     * 是否看完
     */
    public boolean overFlag;

    /**
     * 最新更新的视频ID集
     */
    public List<String> vidIdList = new LinkedList<String>();

    /**
     * Resets the update count and the id list together, keeping them in step.
     */
    public final void clearNewState() {
        this.newNum = 0;
        ListUtils.clear(vidIdList);
    }

    /**
     * json must be non-null. The update count comes from the snake_case key "new_num", unlike the
     * other camelCase keys.
     */
    public static FavoriteFolder fromJson(JSONObject json) {
        final FavoriteFolder videoFolder = new FavoriteFolder();
        videoFolder.folderId = json.getLongValue("folderId");
        videoFolder.type = json.getIntValue("type");
        videoFolder.newNum = json.getIntValue("new_num");
        videoFolder.lastVideoTime = json.getLongValue("lastVideoTime");
        videoFolder.lastVideoTitle = json.getString("lastVideoTitle");
        // Example: {"type":1,"siteId":7,"url":"x"} gives the fixed site constant instead of 7, a
        // null url and isOutSite false.
        if (videoFolder.type == 1) {// 类型1固定为优酷站点
            videoFolder.siteId = ProgramSite.ProgramSiteId.优酷网.getValue();
            videoFolder.url = null;
            videoFolder.isOutSite = false;
        } else {
            videoFolder.siteId = json.getIntValue("siteId");
            videoFolder.url = json.getString("url");
            videoFolder.isOutSite = json.getBooleanValue("isOutSite");
        }
        // These two are true only for the integer 1, whereas isOutSite is read as a JSON boolean.
        videoFolder.showDownload = json.getIntValue("showDownload") == 1;
        videoFolder.overFlag = json.getIntValue("overFlag") == 1;
        int num;
        final JSONArray arr = json.getJSONArray("vidIdList");
        // A missing or empty array leaves vidIdList as the empty list created at construction,
        // never null.
        if (arr != null && (num = arr.size()) > 0) {
            for (int i = 0; i < num; i++) {
                videoFolder.vidIdList.add(arr.getString(i));
            }
        }
        return videoFolder;
    }
}

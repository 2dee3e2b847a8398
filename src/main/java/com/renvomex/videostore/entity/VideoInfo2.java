/*
 * Turns a JSON response into a list of video records, reading the array under data.datas and
 * building one VideoInfo2 per usable entry. Entries with an empty videoUrl or a state of 0 are
 * dropped before any field is read. For each kept entry the flat fields are copied, the tagInfo
 * string is scanned for its highest-weight tag, the same string is handed to CheckableOption, and
 * audit counts are read when present. The result is a new list, or null when no JSON is given.
 */
package com.renvomex.videostore.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class VideoInfo2 {
    public int imageType;
    public String imageId;
    public String waterGifUrl;
    public List<CheckableOption> tagOptions;
    public long showId;
    public long createTime;
    public int state;
    public int platId;
    public int id;
    public long startTime;
    public long endTime;
    public String nickName;
    /**
     * Name of the tag with the largest positive weight in tagInfo; stays null when no tag weighs
     * more than 0.
     */
    public String topTagName;
    public int cateId;
    public int width;
    public int height;
    public String deviceId;
    public long playCount;
    public long praiseCount;
    public String introduction;
    public String encodeVid;
    public String waterMpsUrl;
    public String cateName;
    public String imageUrl;
    /**
     * Id of the same top tag, or 0 when none qualifies.
     */
    public long topTagId;
    public String title;
    public String account;
    /**
     * parseList never sets this or selectedFlag, so both start false on every parsed record.
     */
    public boolean pendingFlag = false;
    public boolean selectedFlag = false;
    public String avatar;
    public String tagInfo;
    public String gifUrl;
    public long auditNLvCount;
    public boolean hasOriginalVideo;
    public long auditLvCount;
    public String text;
    public int quality;
    public int edited;
    public int isShare;
    public int rate;
    public int isTop;
    public int isShow;
    public String videoUrl;
    public int userDelete;

    /**
     * Expects a data object holding a datas array; the entries are read in order, so the list
     * keeps the server's order minus the skipped ones.
     */
    public static List<VideoInfo2> parseList(JSONObject json) {
        if(json == null) {
            return null;
        } else {
            DebugLog.logError("dingding", "json ==" + json.toJSONString());
            JSONArray items = json.getJSONObject("data").getJSONArray("datas");
            // 32 is only the starting capacity; the list grows past it as needed.
            ArrayList<VideoInfo2> result = new ArrayList<>(32);

            for(int i = 0; i < items.size(); ++i) {
                JSONObject item = items.getJSONObject(i);
                // skip entries without a video or in state 0
                if(TextUtils.isEmpty(item.getString("videoUrl")) || item.getIntValue("state") == 0) {
                    continue;
                }

                VideoInfo2 v = new VideoInfo2();
                v.id = item.getIntValue("id");
                v.deviceId = item.getString("deviceId");
                v.platId = item.getIntValue("platId");
                v.account = item.getString("account");
                // Several JSON keys are lower case while the fields are camel case, such as
                // imagetype and catename, so the key strings must be kept exactly as written.
                v.imageType = item.getIntValue("imagetype");
                v.imageId = item.getString("imageid");
                v.cateId = item.getIntValue("cateid");
                v.cateName = item.getString("catename");
                v.showId = item.getLongValue("showid");
                v.encodeVid = item.getString("encodeVid");
                v.title = item.getString("title");
                v.width = item.getIntValue("width");
                v.height = item.getIntValue("height");
                v.quality = item.getIntValue("quality");
                v.createTime = item.getLongValue("createtime");
                v.startTime = item.getLongValue("starttime");
                v.endTime = item.getLongValue("endtime");
                v.text = item.getString("text");
                v.edited = item.getIntValue("edited");
                v.isShare = item.getIntValue("isshare");
                v.userDelete = item.getIntValue("userDelete");
                v.state = item.getIntValue("state");
                v.imageUrl = item.getString("imageUrl");
                v.gifUrl = item.getString("gifUrl");
                v.isTop = item.getIntValue("isTop");
                v.isShow = item.getIntValue("isShow");
                // The praise and playvv keys feed praiseCount and playCount.
                v.praiseCount = item.getLongValue("praise");
                v.playCount = item.getLongValue("playvv");
                v.nickName = item.getString("nickName");
                v.avatar = item.getString("avatar");
                v.rate = item.getIntValue("rate");
                v.introduction = item.getString("introduction");
                v.videoUrl = item.getString("videoUrl");
                v.tagInfo = item.getString("tagInfo");
                v.hasOriginalVideo = item.getBooleanValue("hasOriginalVideo");
                v.waterMpsUrl = item.getString("waterMpsUrl");
                v.waterGifUrl = item.getString("waterGifUrl");
                // pick the tag with the highest weight
                JSONArray tags;
                // Because maxWeight starts at 0 and the test is strict, weights 3, 7, 7 pick the
                // first 7-weight tag, and tags weighing 0 or less are never chosen.
                if((tags = JSONArray.parseArray(v.tagInfo)) != null) {
                    long maxWeight = 0L;

                    for (int j = 0; j < tags.size(); ++j) {
                        JSONObject tag = tags.getJSONObject(j);
                        if (maxWeight < tag.getLongValue("weight")) {
                            v.topTagId = tag.getLongValue("id");
                            v.topTagName = tag.getString("name");
                            maxWeight = tag.getLongValue("weight");
                        }
                    }
                }

                // The same raw tagInfo string is parsed a second time here, independent of the
                // top-tag scan.
                v.tagOptions = CheckableOption.fromJsonArray(v.tagInfo);

                // Without auditImageView both audit counts stay 0.
                if(item.containsKey("auditImageView")) {
                    JSONObject audit = item.getJSONObject("auditImageView");
                    v.auditLvCount = audit.getLongValue("lvCount");
                    v.auditNLvCount = audit.getLongValue("nLvCount");
                }
                result.add(v);
            }
            return result;
        }
    }
}

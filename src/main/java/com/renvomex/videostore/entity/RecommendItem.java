/*
 * Recommendation entry mapped to and from fastjson objects, plus local display state and an
 * ordering by push time. fromJson reads the server fields and uses the JSON "type" to decide how
 * cateId and the show fields are filled. toJson writes back most of those fields, but not type,
 * cateId, showId or showName. compareTo orders items with the newest pusTime first, and
 * getDisplayType turns the pinned and featured flags into a single code.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.DateParser;

import java.util.Date;

/**
 * 推荐项
 */
public final class RecommendItem implements Comparable {

    /**
     * 场景
     */
    public int scene;

    /**
     * 用户兴趣
     */
    public int hobby;

    /**
     * 权重
     */
    public double weight;

    /**
     * 版本号
     */
    public String version;

    public String remark;

    /**
     * 推荐ID
     */
    public long id;

    /**
     * 标题
     */
    public String title;

    /**
     * 说明
     */
    public String des;

    /**
     * 图片数组
     */
    public String[] logo;

    /**
     * 推荐类型
     */
    public int type;

    /**
     * 关联剧集ID
     */
    public long showId;
    /**
     * 对应的剧集名称
     */
    public String showName;

    /**
     * 视频ID
     */
    public String vid;

    /**
     * 播放地址
     */
    public String playUrl;

    /**
     * 推荐视频播放类型
     */
    public int playType;
    /**
     * 推送时间
     */
    public String pusTime;

    /**
     * 点击量
     */
    public int clickNum;

    /**
     * 时长
     */
    public long timeLength;

    /**
     * 来源名称
     */
    public String source;

    /**
     * 来源站点ID
     */
    public int sourceId;

    /**
     * 权益标识
     */
    public String vTag;

    /**
     * 权益ID
     */
    public int vTagId;

    /**
     * 即时标识
     */
    public int immediate;

    /**
     * 视频源
     */
    public int videoSource;

    /**
     * 数据源
     */
    public int dataSource;

    /**
     * Neither fromJson nor toJson touches isPinned or isFeatured; getDisplayType reads them.
     */
    public boolean isPinned = false;

    public boolean isFeatured = false;

    /**
     * 展示类型
     */
    public int showType;

    public boolean enabled;

    /**
     * 排行榜名次（从1起）
     */
    public int rank;

    /**
     * 日期行的日期键（yyyy-MM-dd）
     */
    public String dateTitle;

    /**
     * 分类ID
     */
    public int cateId;

    /**
     * Sorting with this puts the later pusTime first: a later left date gives -1, a later right
     * date gives 1, and equal dates give 0. It also returns -1 when other is null or either date
     * does not parse, and a non-RecommendItem argument fails the cast.
     */
    @Override
    public final int compareTo(Object other) {
        RecommendItem right = (RecommendItem) other;
        int order = -1;
        if (right != null) {
            // A null result from DateParser.parse counts as unparseable and leaves order at -1.
            final Date leftDate = DateParser.parse(pusTime, 2);
            final Date rightDate = DateParser.parse(right.pusTime, 2);
            if (leftDate != null && rightDate != null) {
                if (!leftDate.after(rightDate)) {
                    order = rightDate.after(leftDate) ? 1 : 0;
                }
            }
        }
        return order;
    }

    /**
     * json must be non-null; absent numeric keys read as 0 and absent strings as null.
     */
    public static RecommendItem fromJson(JSONObject json) {
        final RecommendItem recommend = new RecommendItem();
        recommend.scene = json.getIntValue("scene");
        recommend.hobby = json.getIntValue("hobby");
        recommend.weight = json.getDoubleValue("weight");
        recommend.version = json.getString("version");
        recommend.id = json.getLongValue("id");
        recommend.title = json.getString("title");
        recommend.des = json.getString("des");
        // logo stays null when the array is missing or empty, never a zero-length array.
        final JSONArray logos = json.getJSONArray("logo");
        if (logos != null && !logos.isEmpty()) {
            recommend.logo = new String[logos.size()];
            for (int i = 0, size = logos.size(); i < size; i++) {
                recommend.logo[i] = logos.getString(i);
            }
        }
        recommend.showType = json.getIntValue("showType");
        // The JSON type goes into this local only to choose a branch. A value of 3 takes cateId,
        // showId and showName from the JSON. A value of 1 takes the show fields but fixes cateId
        // to VideoTypeMode.主题. Any other value sets cateId to VideoTypeMode.无类型 and leaves showId
        // 0 and showName null.
        int type = json.getIntValue("type");
        if (type == 3) {
            recommend.cateId = json.getIntValue("cateId");
            recommend.showId = json.getLongValue("showId");
            recommend.showName = json.getString("showName");
        } else if (type == 1) {
            recommend.cateId = VideoType.VideoTypeMode.主题.getValue();
            recommend.showId = json.getLongValue("showId");
            recommend.showName = json.getString("showName");
        } else {
            recommend.cateId = VideoType.VideoTypeMode.无类型.getValue();
        }
        recommend.vid = json.getString("vid");
        recommend.playUrl = json.getString("playUrl");
        recommend.playType = json.getIntValue("playType");
        recommend.pusTime = json.getString("pusTime");
        recommend.clickNum = json.getIntValue("clickNum");
        recommend.timeLength = json.getLongValue("timeLength");
        recommend.source = json.getString("source");
        recommend.sourceId = json.getIntValue("sourceId");

        recommend.vTag = json.getString("vTag");
        recommend.vTagId = json.getIntValue("vTagId");

        recommend.immediate = json.getIntValue("immediate");
        recommend.videoSource = json.getIntValue("videoSource");
        recommend.dataSource = json.getIntValue("dataSource");

        return recommend;
    }

    /**
     * Keys match fromJson, but type, cateId, showId and showName are not written. Feeding this
     * output back to fromJson therefore lands in the last type branch: cateId becomes
     * VideoTypeMode.无类型 and the show fields are lost. remark, rank, dateTitle, enabled and the
     * display flags are not written either.
     */
    public static JSONObject toJson(RecommendItem recommend) {
        final JSONObject json = new JSONObject();
        json.put("scene", recommend.scene);
        json.put("hobby", recommend.hobby);
        json.put("weight", recommend.weight);
        json.put("version", recommend.version);
        json.put("id", recommend.id);
        json.put("title", recommend.title);
        json.put("des", recommend.des);
        // logo is omitted when null or empty, which fromJson reads back as null.
        if (recommend.logo != null && recommend.logo.length > 0) {
            final JSONArray logos = new JSONArray();
            for (String str : recommend.logo) {
                logos.add(str);
            }
            json.put("logo", logos);
        }
        json.put("showType", recommend.showType);
        json.put("vid", recommend.vid);
        json.put("playUrl", recommend.playUrl);
        json.put("playType", recommend.playType);
        json.put("pusTime", recommend.pusTime);
        json.put("clickNum", recommend.clickNum);
        json.put("timeLength", recommend.timeLength);
        json.put("source", recommend.source);
        json.put("sourceId", recommend.sourceId);
        json.put("vTag", recommend.vTag);
        json.put("vTagId", recommend.vTagId);

        json.put("immediate", recommend.immediate);
        json.put("videoSource", recommend.videoSource);
        json.put("dataSource", recommend.dataSource);
        return json;
    }

    /**
     * Pinned wins over featured: pinned gives 1, featured only gives 2, and neither gives 3.
     */
    public final int getDisplayType() {
        return isPinned ? 1 : isFeatured ? 2 : 3;
    }

}

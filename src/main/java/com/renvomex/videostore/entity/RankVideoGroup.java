/*
 * Builds a ranking group in one of two ways: from one JSON object through fromJson, or by merging
 * existing groups through the list constructor.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的一个榜单：名称和按名次排列的视频。频道的前三个榜单合成一个组，
 * 合成组的名称是三个名称以“、”相连，children是这三个榜单，videos是它们的视频依次相连。
 */
public class RankVideoGroup implements Serializable {

	public long id;
	public String name;
	/** 是否属于频道的前三个榜单 */
	public boolean top;
	public List<VideoCollection.VideoItem> videos = new ArrayList<VideoCollection.VideoItem>();
	/** 合成组的原榜单，普通榜单为null */
	public List<RankVideoGroup> children;

	public RankVideoGroup() {
	}

	/**
	 * children is the list passed in, not a copy, and the merged group's id stays 0.
	 */
	public RankVideoGroup(List<RankVideoGroup> groups) {
		top = true;
		children = groups;
		StringBuilder names = new StringBuilder();
		for (RankVideoGroup group : groups) {
			videos.addAll(group.videos);
			// Example: groups named A, B and C produce "A、B、C". No separator goes before the first
			// name.
			names.append(names.length() > 0 ? "、" : "").append(group.name);
		}
		name = names.toString();
	}

	/**
	 * 字段：id，name，videoList[]（同专辑视频：encodeVid，title，total_pv，seconds，logo…）
	 */
	public static RankVideoGroup fromJson(JSONObject json, boolean top) {
		RankVideoGroup group = new RankVideoGroup();
		group.id = json.getLongValue("id");
		group.name = json.getString("name");
		group.top = top;
		// When videoList is missing, the group keeps an empty video list.
		JSONArray list = json.getJSONArray("videoList");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				group.videos.add(VideoCollection.VideoItem.fromJson(list.getJSONObject(i)));
			}
		}
		return group;
	}

}

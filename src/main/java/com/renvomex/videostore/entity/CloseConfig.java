/*
 * Reads a disable configuration from the "data" object of a response: a closeAll flag plus lists
 * of category ids and show ids.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 权益禁用配置
 */
public final class CloseConfig {

	/**
	 * 是否禁用所有权益 0 或者 1
	 * */
	public int closeAll;

    /**
     * 禁用权益分类ID列表
     */
	public List<Integer> closeCateIds;

	/**
	 * 禁用权益专辑ID列表
     */
    public List<Long> closeShowIds;
	
	/**
	 * Defaults closeAll to 1, so a response without "data" or without "closeAll" yields 1. The
	 * lists start empty and fromJson only appends to them.
	 */
	public CloseConfig() {
		this.closeAll = 1;
		this.closeCateIds = new LinkedList<Integer>();
		this.closeShowIds = new LinkedList<Long>();
	}

	/**
	 * Returns null only when jsonObj is null; a missing "data" object returns the constructor
	 * defaults.
	 */
	public static CloseConfig fromJson(JSONObject jsonObj) {
		CloseConfig rets = null;
		if (jsonObj != null) {
			JSONObject json = jsonObj.getJSONObject("data");
			rets = new CloseConfig();
			if (json == null) {
				return rets;
			}
			if (json.containsKey("closeAll")) {
				rets.closeAll = json.getIntValue("closeAll");
			}

			if (json.containsKey("closeCateIds")) {
				JSONArray jsonCateIds = json.getJSONArray("closeCateIds");
				int size = jsonCateIds.size();
				for (int i = 0; i < size; i++) {
					rets.closeCateIds.add(jsonCateIds.getInteger(i));
				}
			}

			if (json.containsKey("closeShowIds")) {
				JSONArray jsonShowIds = json.getJSONArray("closeShowIds");
				int size = jsonShowIds.size();
				for (int i = 0; i < size; i++) {
					rets.closeShowIds.add(jsonShowIds.getLong(i));
				}
			}
		}
		return rets;
	}
}

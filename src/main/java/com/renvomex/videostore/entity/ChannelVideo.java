/*
 * parse copies one fastjson object into a ChannelVideo and sets vid to the same text as videoId.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 自频道的视频
 */
public class ChannelVideo {

	/** 视频ID（vid与videoId是同一个值） */
	public String vid;
	public String videoId;
	public String title;
	public String imageUrl;
	/** 大于0时不可下载 */
	public int limit;
	/** 发布时间（毫秒） */
	public long publishTime;
	/** 时长（秒） */
	public int duration;
	public long playCount;

	/**
	 * 字段同专辑视频（logo，seconds，total_pv，createtime，download_limit），视频ID为videoId
	 */
	public static ChannelVideo parse(JSONObject json) {
		ChannelVideo video = new ChannelVideo();
		// getString gives null for a missing key.
		video.videoId = json.getString("videoId");
		video.vid = video.videoId;
		video.title = json.getString("title");
		video.imageUrl = json.getString("logo");
		// getIntValue reads a missing key as 0, so a video without download_limit counts as
		// downloadable.
		video.limit = json.getIntValue("download_limit");
		video.publishTime = json.getLongValue("createtime");
		video.duration = json.getIntValue("seconds");
		video.playCount = json.getLongValue("total_pv");
		return video;
	}

}

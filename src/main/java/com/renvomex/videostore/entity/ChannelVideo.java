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

	public static ChannelVideo parse(JSONObject json) {
		ChannelVideo video = new ChannelVideo();
		video.videoId = json.getString("videoId");
		video.vid = video.videoId;
		video.title = json.getString("title");
		video.imageUrl = json.getString("imageUrl");
		video.limit = json.getIntValue("limit");
		video.publishTime = json.getLongValue("publishTime");
		video.duration = json.getIntValue("duration");
		video.playCount = json.getLongValue("playCount");
		return video;
	}

}

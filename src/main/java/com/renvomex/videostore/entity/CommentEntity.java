/*
 * fromJson copies five fields from one fastjson object. A missing time reads as 0.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 视频评论
 */
public class CommentEntity {

	public String id;
	public String avatar;
	public String nickname;
	public String message;
	/** 评论时间（毫秒） */
	public long time;

	public static CommentEntity fromJson(JSONObject json) {
		CommentEntity comment = new CommentEntity();
		comment.id = json.getString("id");
		comment.avatar = json.getString("avatar");
		comment.nickname = json.getString("nickname");
		comment.message = json.getString("message");
		comment.time = json.getLongValue("time");
		return comment;
	}

}

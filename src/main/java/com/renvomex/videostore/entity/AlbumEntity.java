package com.renvomex.videostore.entity;

/**
 * 热门专辑（收藏页为空时推荐），附带专辑的推荐视频
 */
public class AlbumEntity {

	/** 专辑ID */
	public long id;
	/** 专辑名称 */
	public String name;
	/** 专辑头像 */
	public String avatar;
	/** 专辑最后一期名称 */
	public String lastVideoTitle;
	/** 推荐视频加密ID */
	public String encodeVid;
	/** 推荐视频名称 */
	public String title;
	/** 推荐视频播放次数 */
	public long totalPv;
	/** 推荐视频时长（秒） */
	public long seconds;
	/** 推荐视频预览图 */
	public String logo;
	/** 专辑创建时间 */
	public long createTime;

}

package com.renvomex.videostore.entity;

/**
 * 数字选台页的节目
 */
public class ProgramEntity {

	/** 节目 id（即短码） */
	public long id;
	public String title;
	/** 海报地址 */
	public String pic;

}

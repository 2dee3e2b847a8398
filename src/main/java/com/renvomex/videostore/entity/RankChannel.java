/*
 * Holds one ranking channel's id, name and sort value, plus a list of groups that starts empty for
 * callers to fill.
 */
package com.renvomex.videostore.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的一个频道及其榜单分组
 */
public class RankChannel implements Serializable {

	public long id;
	public String name;
	public int sort;
	public List<RankVideoGroup> groups = new ArrayList<RankVideoGroup>();

	public RankChannel(long id, String name, int sort) {
		this.id = id;
		this.name = name;
		this.sort = sort;
	}

}

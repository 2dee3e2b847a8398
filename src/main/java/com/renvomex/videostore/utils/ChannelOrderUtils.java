/*
 * Saves channel order through DatabaseHelper and renumbers collection entries by list position,
 * changing the passed entities in place.
 */
package com.renvomex.videostore.utils;

import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.HomeChannelEntity;

import java.util.List;

/**
 * 频道和收藏的排列顺序。
 */
public final class ChannelOrderUtils {

	/** 保存各频道的顺序（mSequence）和选中状态 */
	public static void saveOrder(List<HomeChannelEntity> channels) {
		DatabaseHelper.updateSequences(channels);
	}

	/** 按列表顺序给收藏编排序号（mPosition从0起） */
	public static void update(List<CollectionEntity> entities) {
		// An empty list changes nothing; three entries get positions 0, 1, 2.
		for (int i = 0; i < entities.size(); i++) {
			entities.get(i).mPosition = i;
		}
	}

}

package com.renvomex.videostore.db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.FavoriteFolder;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds remoteCollections from the upload reply. Only code 1 with a non-empty data array is
 * handled; anything else keeps the previous list.
 */
final class SyncResponseListener implements com.android.volley.Response.Listener {
	@Override
	public final void onResponse(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		if ((jsonObject != null) && (jsonObject.containsKey("code")) && (jsonObject.containsKey("data"))) {
			if (jsonObject.getIntValue("code") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.size();
				if (size != 0) {
					List list = new ArrayList(size);
					List list2 = new LinkedList();
					List list3 = new LinkedList();
					int index = 0;
					while (index < size) {
						FavoriteFolder folder = FavoriteFolder.fromJson(jsonArray.getJSONObject(index));
						// Folders with new items go before the rest. Each group is ordered by
						// ascending update time.
						if (folder.newNum > 0) {
							list2.add(folder);
						} else {
							list3.add(folder);
						}
						index++;
						continue;
					}
					LastTimeComparator lastTimeComparator = new LastTimeComparator(this);
					Collections.sort(list2,lastTimeComparator);
					Collections.sort(list3,lastTimeComparator);
					Iterator it = list2.iterator();
					Iterator it2;
					while (true) {
						if (it.hasNext() == false) {
							it = list3.iterator();
							break;
						}
						FavoriteFolder folderEntity = (FavoriteFolder) it.next();
						list.add(folderEntity);
					}
					while (true) {
						if (it.hasNext() == false) {
							break;
						}
						FavoriteFolder folderEntity2 = (FavoriteFolder) it.next();
						list.add(folderEntity2);
					}
					ListUtils.clear(list2);
					ListUtils.clear(list3);
					List allCollections = CollectionDao.getAllCollections();
					it2 = list.iterator();
					while (true) {
						if (it2.hasNext() == false) {
							CollectionDao.remoteCollections = list;
							EventCenter.getInstance().publish("notification:collection_new", null);
							break;
						}
						FavoriteFolder folderEntity = (FavoriteFolder) it2.next();
						Iterator it3 = allCollections.iterator();
						while (true) {
							if (it3.hasNext() == false) {
								break;
							}
							CollectionEntity collectionEntity2 = (CollectionEntity) it3.next();
							// Local types are mapped through VideoType.typeStyles before comparing
							// with the folder's type.
							if ((collectionEntity2.mId == folderEntity.folderId) && (folderEntity.type == VideoType.typeStyles.get(collectionEntity2.mType))) {
								// Local info is refreshed only for folders that report new items.
								if (folderEntity.newNum > 0) {
									if (collectionEntity2.mType == VideoType.VideoTypeMode.主题.getValue()) {
										// 主题 rows are stored as not outside, with the fixed site
										// id and no site URL.
										CollectionDao.updateInfo(collectionEntity2.mId, collectionEntity2.mType, false, ProgramSite.ProgramSiteId.优酷网.getValue(), null, folderEntity.overFlag, folderEntity.lastVideoTitle);
										break;
									}
									boolean isOutside = folderEntity.isOutSite;
									int siteId = folderEntity.siteId;
									String surl = folderEntity.url;
									boolean over = folderEntity.overFlag;
									String ds = folderEntity.lastVideoTitle;
									CollectionDao.updateInfo(collectionEntity2.mId, collectionEntity2.mType, isOutside, siteId, surl, over, ds);
									break;
								}
								break;
							}
						}
					}
				}
			}
		}
	}
}

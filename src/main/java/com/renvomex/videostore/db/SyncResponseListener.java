/*
 * Handles the reply to CollectionDao's upload of push-enabled collections. A reply with code 1 and
 * a non-empty data array becomes a list of FavoriteFolder items. Folders with new items come
 * first, and each group is sorted ascending by lastVideoTime. Local collections matched by a
 * folder with new items get their site and status columns updated. The ordered list then becomes
 * CollectionDao.remoteCollections, and "notification:collection_new" is published.
 */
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

final class SyncResponseListener implements com.android.volley.Response.Listener {
	@Override
	public final void onResponse(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		// Any other shape, a code other than 1, or an empty array leaves remoteCollections
		// unchanged and publishes nothing.
		if ((jsonObject != null) && (jsonObject.containsKey("code")) && (jsonObject.containsKey("data"))) {
			if (jsonObject.getIntValue("code") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.size();
				if (size != 0) {
					List orderedFolders = new ArrayList(size);
					List foldersWithNew = new LinkedList();
					List otherFolders = new LinkedList();
					int index = 0;
					while (index < size) {
						FavoriteFolder folder = FavoriteFolder.fromJson(jsonArray.getJSONObject(index));
						if (folder.newNum > 0) {
							foldersWithNew.add(folder);
						} else {
							otherFolders.add(folder);
						}
						index++;
						continue;
					}
					// Example: A (newNum 2, time 30), B (newNum 0, time 10) and C (newNum 1, time
					// 20) end up as C, A, B.
					LastTimeComparator lastTimeComparator = new LastTimeComparator(this);
					Collections.sort(foldersWithNew,lastTimeComparator);
					Collections.sort(otherFolders,lastTimeComparator);
					Iterator it = foldersWithNew.iterator();
					Iterator folderIterator;
					while (true) {
						if (it.hasNext() == false) {
							// The same iterator variable switches to the second group, so the next
							// loop appends otherFolders after foldersWithNew.
							it = otherFolders.iterator();
							break;
						}
						FavoriteFolder folderEntity = (FavoriteFolder) it.next();
						orderedFolders.add(folderEntity);
					}
					while (true) {
						if (it.hasNext() == false) {
							break;
						}
						FavoriteFolder folderEntity = (FavoriteFolder) it.next();
						orderedFolders.add(folderEntity);
					}
					ListUtils.clear(foldersWithNew);
					ListUtils.clear(otherFolders);
					// Read once; every folder is matched against this snapshot by id and mapped
					// type.
					List allCollections = CollectionDao.getAllCollections();
					folderIterator = orderedFolders.iterator();
					while (true) {
						if (folderIterator.hasNext() == false) {
							// Assigned together with the event, only after every folder has been
							// processed.
							CollectionDao.remoteCollections = orderedFolders;
							EventCenter.getInstance().publish("notification:collection_new", null);
							break;
						}
						FavoriteFolder folderEntity = (FavoriteFolder) folderIterator.next();
						Iterator collectionIterator = allCollections.iterator();
						while (true) {
							if (collectionIterator.hasNext() == false) {
								break;
							}
							CollectionEntity collectionEntity = (CollectionEntity) collectionIterator.next();
							// Local types are mapped through VideoType.typeStyles before comparing
							// with the folder's type.
							if ((collectionEntity.mId == folderEntity.folderId) && (folderEntity.type == VideoType.typeStyles.get(collectionEntity.mType))) {
								// A folder without new items leaves the local row untouched.
								// Either way, only the first matching collection is considered.
								if (folderEntity.newNum > 0) {
									if (collectionEntity.mType == VideoType.VideoTypeMode.主题.getValue()) {
										// 主题 collections store outside as false, a fixed
										// ProgramSite.ProgramSiteId value and no site URL. The
										// summary column receives the folder's last video title.
										CollectionDao.updateInfo(collectionEntity.mId, collectionEntity.mType, false, ProgramSite.ProgramSiteId.优酷网.getValue(), null, folderEntity.overFlag, folderEntity.lastVideoTitle);
										break;
									}
									boolean isOutside = folderEntity.isOutSite;
									int siteId = folderEntity.siteId;
									String surl = folderEntity.url;
									boolean over = folderEntity.overFlag;
									String ds = folderEntity.lastVideoTitle;
									CollectionDao.updateInfo(collectionEntity.mId, collectionEntity.mType, isOutside, siteId, surl, over, ds);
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

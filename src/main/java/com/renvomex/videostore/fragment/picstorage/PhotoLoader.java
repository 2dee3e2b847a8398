/*
 * Builds two photo lists: photos recorded in the database as uploaded, and those plus any
 * ad-supplied photos not already present. Database photos come first, from the logged-in
 * platform's user when there is one and then from the anonymous uploads. Their file names form a
 * set that filters adInfo.photoList. dbPhotos is filled before ad photos are appended, so it holds
 * only database entries, while allPhotos gets the merged list.
 */
package com.renvomex.videostore.fragment.picstorage;

import cn.sharesdk.framework.Platform;

import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.AdInfo;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.PhotoInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 加载相册照片数据
 */
public final class PhotoLoader {

	/** 加载用户相册图片的数据集合 */
	public static PhotoLists loadPhotos(AdInfo adInfo) {
		PhotoLists lists = new PhotoLists();

		Set<String> fileNames = new HashSet<String>();
		List<PhotoInfo> photosCache = new ArrayList<PhotoInfo>();

		Platform platform = MeFragment.getLoggedPlatform();
		if (platform != null) {
			photosCache.addAll(PhotoEditHelper.getUploadedPhotos(platform.getId(), platform.getDb().getUserId()));
		}
		photosCache.addAll(PhotoEditHelper.getAnonymousUploadedPhotos());

		/* 缓存当前数据库中的图片名称列表 */
		collectFileNames(photosCache, fileNames);
		lists.dbPhotos.addAll(photosCache);

		/* 添加数据库中不存在的图片 */
		if (adInfo != null && adInfo.photoList != null && !adInfo.photoList.isEmpty()) {
			for (PhotoInfo info : adInfo.photoList) {
				if (!fileNames.contains(info.getFileName())) {
					photosCache.add(info);
				}
			}
		}

		lists.allPhotos.addAll(photosCache);
		return lists;
	}

	/** 收集照片信息中的名称到集合 */
	private static void collectFileNames(List<PhotoInfo> photoInfos, Set<String> fileNames) {
		if (!photoInfos.isEmpty()) {
			for (PhotoInfo photoInfo : photoInfos) {
				fileNames.add(photoInfo.getFileName());
			}
		}
	}

	/** 相册图片对象集合 */
	public static final class PhotoLists {
		/** 数据库相册所有数据对象集合 */
		public List<PhotoInfo> dbPhotos = new ArrayList<PhotoInfo>();
		/** 相册所有数据对象集合 */
		public List<PhotoInfo> allPhotos = new ArrayList<PhotoInfo>();
	}
}

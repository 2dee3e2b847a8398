/*
 * Saves the chosen download directory and decides whether a storage path has room for caching,
 * counting its free space minus the bytes already pending there.
 */
package com.renvomex.videostore.service.util;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadManager;

/** 
 * 缓存工具
 */
public final class CacheDownloadUtil {

    /**
	 * 设置缓存目录
	 */
    public static void setDownloadPath(final String path) {
		// The path goes both to app preferences and to the download manager, so the two stay in
		// step.
		SokuApp.saveString("download_file_path", path);
		DownloadManager.getInstance().setCurrentDownloadPath(path);
	}
	
    public static boolean hasEnoughSpace(String path) {
    	StorageInfo m = new StorageInfo(path);
    	if (!m.isAvailable()) {
    		// Availability is checked a second time with a fresh StorageInfo before giving up.
    		m = new StorageInfo(path);
    		if (!m.isAvailable()) {
    			return false;
    		}
    	}
    	final long sum = m.getFreeSpace() - DownloadManager.getInstance().getPendingSize(path);
    	// 剩余空间需不少于125MB
    	return sum >= 131072000L;
	}
	
}

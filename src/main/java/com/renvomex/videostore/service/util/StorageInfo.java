/*
 * Measures one path's storage when constructed and lists the writable storages. The constructor
 * takes total and usable space once, giving zeros when the path is not a writable directory.
 * getStorageVolumes builds the list from the primary storage plus roots cut from the app's
 * external files directories, skipping duplicates and unwritable paths.
 */
package com.renvomex.videostore.service.util;

import android.os.Environment;

import com.renvomex.videostore.SokuApp;

import java.io.File;
import java.util.ArrayList;

/**
 * 存储空间信息：一个路径所在存储的大小，以及设备上的存储列表（0 为手机存储，1 为SD卡）
 */
public class StorageInfo {

	private final boolean available;
	private final long totalSize;
	private final long freeSize;

	public StorageInfo(String path) {
		File dir = path == null ? null : new File(path);
		// Sizes are taken once here, so the getters report this moment, not later changes.
		available = dir != null && dir.isDirectory() && dir.canWrite();
		totalSize = available ? dir.getTotalSpace() : 0;
		freeSize = available ? dir.getUsableSpace() : 0;
	}

	public boolean isAvailable() {
		return available;
	}

	/** 可用字节数 */
	public long getFreeSize() {
		return freeSize;
	}

	public long getFreeSpace() {
		return freeSize;
	}

	public float getAvailableSize() {
		return freeSize;
	}

	public float getTotalSize() {
		return totalSize;
	}

	public float getTotalSpace() {
		return totalSize;
	}

	public float getUsedSize() {
		return totalSize - freeSize;
	}

	public float getUsedSpace() {
		return totalSize - freeSize;
	}

	/** 已用百分比 0-100 */
	public float getUsedPercent() {
		// A zero total gives 0 instead of dividing by zero; example: total 64 with free 16 gives
		// 75.
		return totalSize <= 0 ? 0 : (totalSize - freeSize) * 100f / totalSize;
	}

	public int getProgress() {
		// Truncates, so 75.9 gives 75.
		return (int) getUsedPercent();
	}

	/** 手机（主）存储的根目录 */
	public static String getDefaultPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getDefaultStoragePath() {
		return getDefaultPath();
	}

	public static String getPrimaryPath() {
		return getDefaultPath();
	}

	public static String getInternalPath() {
		return getDefaultPath();
	}

	public static String getStoragePath() {
		return getDefaultPath();
	}

	/**
	 * 可写的存储列表：先是手机存储，再是其他挂载的存储卡（由应用外部目录的根推出）
	 */
	public static ArrayList<StorageVolume> getStorageVolumes() {
		ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();
		addVolume(volumes, getDefaultPath());
		File[] dirs = SokuApp.appContext == null ? null : SokuApp.appContext.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir != null) {
					String p = dir.getAbsolutePath();
					// Example: /storage/sdcard1/Android/data/app/files gives /storage/sdcard1;
					// without the marker, or with it at index 0, the whole path is used.
					int i = p.indexOf("/Android/data/");
					addVolume(volumes, i > 0 ? p.substring(0, i) : p);
				}
			}
		}
		return volumes;
	}

	private static void addVolume(ArrayList<StorageVolume> volumes, String path) {
		for (StorageVolume v : volumes) {
			// Paths match as exact strings, so a root reached twice is added only once.
			if (v.path.equals(path)) {
				return;
			}
		}
		if (new StorageInfo(path).isAvailable()) {
			volumes.add(new StorageVolume(path));
		}
	}

	public static ArrayList<StorageVolume> getVolumes() {
		return getStorageVolumes();
	}

	public static ArrayList<StorageVolume> getStorageList() {
		return getStorageVolumes();
	}

	public static class StorageVolume {
		public String path;

		public StorageVolume(String path) {
			this.path = path;
		}
	}
}

/*
 * Holds one filter group row; identity is groupId plus cateId, so groupName and count never affect
 * equality or hashing.
 */
package com.renvomex.videostore.service.download;

/**
 * 已缓存视频的分组（筛选列表的一行）。"全部" 的 groupId 与 count 为 -1，count 为 -1 时不显示个数。
 */
public class DownloadGroup {
	public long groupId;
	public String groupName;
	public int cateId;
	public int count;

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadGroup && ((DownloadGroup) o).groupId == groupId
				&& ((DownloadGroup) o).cateId == cateId;
	}

	@Override
	public int hashCode() {
		// Example: groupId -1 folds to 0, so the hash is just cateId.
		return (int) (groupId ^ (groupId >>> 32)) * 31 + cateId;
	}
}

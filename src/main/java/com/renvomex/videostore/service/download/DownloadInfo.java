/*
 * Holds one cache task's fields and turns state and progress changes into side effects: setState
 * and setProgress write the info file through DownloadInfoHelper and then notify DownloadManager,
 * while setExceptionId only stores the code. Ordering uses two static switches shared by every
 * instance, so changing sortMode or compareBySeq changes how all task lists sort. Parcelling
 * reuses the info-file JSON, so both forms carry the same fields.
 */
package com.renvomex.videostore.service.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个离线缓存任务。state: -1 新建排队, 0 缓存中(进度为0时为等待中), 1 完成, 2 失败, 3 暂停, 4 不再缓存, 5 等待网络。
 * exceptionId: 1 存储卡不可用, 2 网络错误, 3 空间不足, 4/5 视频信息获取失败, 8 文件读写错误, 9 缓存不完整。
 * 状态与进度的改变写入任务目录下的 info 文件，并通知 DownloadManager 的监听者。
 */
public class DownloadInfo implements Comparable<DownloadInfo>, Parcelable {

	public enum DownloadInfoSort {
		创建时间正序, 播放顺序, 缓存完成时间倒序
	}

	public static DownloadInfoSort sortMode = DownloadInfoSort.创建时间正序;

	/** 为true时只按剧集序号排序 */
	public static boolean compareBySeq = false;

	/** 分片文件后缀，按 format 取 */
	public static final String[] FORMAT_POSTFIX = { "", "mp4", "3gp", "", "", "flv", "", "hd2" };

	public String taskId, videoid, title, imgUrl, savePath, saveSDCardPath, segUrl, showid, showname,
			language, token, oip, sid, videoGroupName, points;
	public long videoGroupId, size, downloadedSize, segDownloadedSize, createTime, startTime, finishTime,
			lastPlayTime, lastUpdateTime, getUrlTime;
	public int cateId, format, playTime, retry, seconds, segCount, segId = 1, segBlockCount, threadCount,
			show_videoseq, state = -1;
	public long[] segsSize = new long[0], segBlockSize, segBlockCacheSize;
	public int[] segsSeconds = new int[0];
	public String[] segsUrl, segsfileId;
	public boolean canRunErr, sureCan3gCache, isThumbnailDownloading;

	private double progress;
	private int exceptionId;

	public int getState() {
		return state;
	}

	/**
	 * State 1 also forces progress to 100 and stamps finishTime before the write, so the saved
	 * file already shows the task as complete.
	 */
	public void setState(int state) {
		this.state = state;
		if (state == 1) {
			progress = 100;
			finishTime = System.currentTimeMillis();
		}
		DownloadInfoHelper.writeInfo(this);
		DownloadManager.getInstance().onStateChanged(this);
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
		DownloadInfoHelper.writeInfo(this);
		DownloadManager.getInstance().onProgressChanged(this);
	}

	public int getExceptionId() {
		return exceptionId;
	}

	/**
	 * Only stores the code; it reaches the info file at the next setState or setProgress.
	 */
	public void setExceptionId(int exceptionId) {
		this.exceptionId = exceptionId;
	}

	public String getExceptionInfo() {
		switch (exceptionId) {
		case 1:
			return "存储卡不可用，缓存失败";
		case 2:
			return "网络异常，缓存失败";
		case 3:
			return "存储空间不足，缓存暂停";
		case 4:
		case 5:
			return "视频信息获取失败，无法缓存";
		case 8:
			return "文件读写错误，缓存失败";
		case 9:
			return "缓存不完整，请重试";
		default:
			return "缓存失败";
		}
	}

	/** 属于一个剧集（同一 showid 下按序号排列） */
	public boolean isSeries() {
		return showid != null && showid.length() > 0 && show_videoseq > 0;
	}

	@Override
	public int compareTo(DownloadInfo another) {
		// When set, sortMode is ignored and tasks compare by show_videoseq alone.
		if (compareBySeq) {
			return compare(show_videoseq, another.show_videoseq);
		}
		switch (sortMode) {
		case 播放顺序:
			int c = compare(videoGroupId, another.videoGroupId);
			return c != 0 ? c : compare(show_videoseq, another.show_videoseq);
		case 缓存完成时间倒序:
			// The arguments are swapped so that later finish times sort first.
			return compare(another.finishTime, finishTime);
		default:
			return compare(createTime, another.createTime);
		}
	}

	/**
	 * Compares without subtracting, so a large difference between two longs cannot overflow into
	 * the wrong sign.
	 */
	private static int compare(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** 在界面间传递时带上全部信息（与 info 文件同一格式） */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(DownloadInfoHelper.toJson(this));
	}

	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel in) {
			try {
				// Any parse failure, or a JSON without videoid, yields null instead of throwing.
				return DownloadInfoHelper.parse(in.readString());
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}

/*
 * Keeps the process-wide task table: tasks are read from every storage's offline directory when
 * the singleton is built and kept in insertion order, keyed by taskId. Create, resume, pause and
 * delete change entries there, persist through the DownloadInfo setters and wake DownloadService,
 * which runs queued tasks through DownloadServiceManager. Listener callbacks are posted to the
 * main thread over a snapshot of the listener list, and readers get copies of the table, so they
 * can iterate while it changes.
 */
package com.renvomex.videostore.service.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存管理：任务表（各存储上 soku/offlinedata/&lt;vid&gt;/info），状态、监听、缓存路径与创建/暂停/继续/删除。
 * 任务由 DownloadService 一个接一个地执行。
 */
public final class DownloadManager {
	public static final String ACTION_DOWNLOAD_FINISH = "com.renvomex.service.download.ACTION_DOWNLOAD_FINISH";
	public static final String ACTION_SDCARD_CHANGED = "com.renvomex.service.download.ACTION_SDCARD_CHANGED";
	public static final String ACTION_SDCARD_PATH_CHANGED = "com.renvomex.service.download.ACTION_SDCARD_PATH_CHANGED";
	public static final String ACTION_CREATE_DOWNLOAD_ALL_READY = "com.renvomex.service.download.ACTION_CREATE_DOWNLOAD_ALL_READY";
	static final String OFFLINE_DIR = "/soku/offlinedata/";

	private static DownloadManager instance;

	public Context context;
	/** 全部任务，以视频id（即 taskId）为键 */
	private final Map<String, DownloadInfo> downloads = new LinkedHashMap<String, DownloadInfo>();
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	/**
	 * This handler uses the main looper, so listeners run on the UI thread whichever thread
	 * changed a task.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String currentPath;
	private boolean allowCache3G;
	private int downloadFormat;

	/**
	 * Preferences are read once here; later changes go through the setters.
	 */
	private DownloadManager() {
		context = SokuApp.appContext;
		currentPath = SokuApp.getStringPref("download_file_path", StorageInfo.getDefaultPath());
		allowCache3G = SokuApp.getBooleanPref("allowCache3G", false);
		downloadFormat = SokuApp.getIntPref("download_format", 1);
		loadTasks();
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** 从各存储的缓存目录读入任务 */
	private void loadTasks() {
		// The table is cleared first, so tasks whose storage is gone drop out. savePath and
		// saveSDCardPath come from where the info file was found, not from its contents. A taskId
		// found on two volumes keeps the later volume's entry.
		synchronized (downloads) {
			downloads.clear();
			for (StorageInfo.StorageVolume volume : StorageInfo.getStorageVolumes()) {
				File[] dirs = new File(volume.path + OFFLINE_DIR).listFiles();
				if (dirs == null) {
					continue;
				}
				for (File dir : dirs) {
					DownloadInfo info = DownloadInfoHelper.readInfo(new File(dir, DownloadInfoHelper.INFO_FILE));
					if (info != null) {
						info.savePath = dir.getAbsolutePath() + "/";
						info.saveSDCardPath = volume.path;
						downloads.put(info.taskId, info);
					}
				}
			}
		}
	}

	/** 存储挂载或卸下后重读任务并通知界面 */
	void onStorageChanged() {
		loadTasks();
		context.sendBroadcast(new Intent(ACTION_SDCARD_CHANGED));
		notifyListChanged();
	}

	// ---- 监听
	public void addDownloadListener(DownloadListener l) {
		synchronized (listeners) {
			if (l != null && !listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void addListener(DownloadListener l) {
		addDownloadListener(l);
	}

	public void registerCallback(DownloadListener l) {
		addDownloadListener(l);
	}

	public void registerListener(DownloadListener l) {
		addDownloadListener(l);
	}

	public void removeDownloadListener(DownloadListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public void removeListener(DownloadListener l) {
		removeDownloadListener(l);
	}

	public void unregisterCallback(DownloadListener l) {
		removeDownloadListener(l);
	}

	public void unregisterListener(DownloadListener l) {
		removeDownloadListener(l);
	}

	/**
	 * The snapshot is taken under the lock, so a listener may add or remove listeners from inside
	 * its own callback.
	 */
	private List<DownloadListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<DownloadListener>(listeners);
		}
	}

	void onProgressChanged(final DownloadInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : copyListeners()) {
					l.onDownloadUpdate(info);
				}
			}
		});
	}

	void onStateChanged(DownloadInfo info) {
		// Every state change is also sent as a progress update; only completion adds the finish
		// broadcast and a list refresh.
		onProgressChanged(info);
		if (info.state == 1) {
			context.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISH));
			notifyListChanged();
		}
	}

	private void notifyListChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener l : copyListeners()) {
					l.onDownloadComplete();
				}
			}
		});
	}

	// ---- 任务表
	public Map<String, DownloadInfo> getDownloadMap() {
		synchronized (downloads) {
			// Returns a copy, so callers may iterate while tasks are added or deleted.
			return new LinkedHashMap<String, DownloadInfo>(downloads);
		}
	}

	public Map<String, DownloadInfo> getDownloadInfos() {
		return getDownloadMap();
	}

	/** finished 为 true 取已完成的任务，否则取未完成的 */
	private Map<String, DownloadInfo> filter(boolean finished) {
		Map<String, DownloadInfo> map = new LinkedHashMap<String, DownloadInfo>();
		for (DownloadInfo info : getDownloadMap().values()) {
			// Only state 1 counts as finished; failed, paused and waiting-for-network tasks all
			// land in the unfinished map.
			if ((info.state == 1) == finished) {
				map.put(info.taskId, info);
			}
		}
		return map;
	}

	public Map<String, DownloadInfo> getDownloadingData() {
		return filter(false);
	}

	public Map<String, DownloadInfo> getTasks() {
		return filter(false);
	}

	public static Map<String, DownloadInfo> getDownloadedData() {
		return getInstance().filter(true);
	}

	public List<DownloadInfo> getDownloadedList() {
		return new ArrayList<DownloadInfo>(filter(true).values());
	}

	/** 视频id -> 2 已缓存, 1 缓存中；没有的视频不在表中 */
	public HashMap<String, Integer> getDownloadStates() {
		HashMap<String, Integer> states = new HashMap<String, Integer>();
		for (DownloadInfo info : getDownloadMap().values()) {
			// Any state other than 1, including failed or paused, reports 1.
			states.put(info.videoid, info.state == 1 ? 2 : 1);
		}
		return states;
	}

	public HashMap<String, Integer> getVideoStates() {
		return getDownloadStates();
	}

	public Map<String, Integer> getDownloadStateMap() {
		return getDownloadStates();
	}

	public DownloadInfo getDownloadInfo(String vid) {
		synchronized (downloads) {
			return downloads.get(vid);
		}
	}

	public DownloadInfo findDownloadInfo(String vid) {
		return getDownloadInfo(vid);
	}

	public boolean isFinished(String vid) {
		DownloadInfo info = getDownloadInfo(vid);
		return info != null && info.state == 1;
	}

	public boolean isDownloaded(String vid) {
		return isFinished(vid);
	}

	/** 有排队、缓存中或等网络的任务 */
	public boolean hasDownloadingTask() {
		for (DownloadInfo info : getDownloadMap().values()) {
			if (isWaiting(info) || info.state == 5) {
				return true;
			}
		}
		return false;
	}

	static boolean isWaiting(DownloadInfo info) {
		return info.state == -1 || info.state == 0;
	}

	// ---- 创建
	public void createDownload(DownloadParm parm, DownloadTask callback, boolean immediate) {
		createDownloads(new DownloadParm[] { parm }, callback, immediate);
	}

	public void createDownloads(DownloadParm[] parms, DownloadTask callback, boolean immediate) {
		for (DownloadParm parm : parms) {
			// Null entries, entries without a videoId and videos already in the table are skipped,
			// so creating the same video twice never duplicates a task.
			if (parm == null || parm.videoId == null || getDownloadInfo(parm.videoId) != null) {
				continue;
			}
			DownloadInfo info = new DownloadInfo();
			info.taskId = parm.videoId;
			info.videoid = parm.videoId;
			info.title = parm.videoName;
			info.videoGroupId = parm.videoGroupId;
			info.videoGroupName = parm.videoGroupName;
			info.show_videoseq = parm.show_videoseq;
			info.cateId = parm.cateId;
			info.imgUrl = parm.imgUrl;
			info.size = parm.videosize;
			// A group id of 0 leaves showid empty, which makes isSeries false.
			info.showid = parm.videoGroupId != 0 ? String.valueOf(parm.videoGroupId) : "";
			info.createTime = System.currentTimeMillis();
			// The format and storage in effect now are copied into the task, so later setting
			// changes leave this task alone.
			info.format = downloadFormat;
			info.threadCount = 3;
			info.sureCan3gCache = immediate;
			info.saveSDCardPath = currentPath;
			// Example: currentPath /sdcard and video abc give /sdcard/soku/offlinedata/abc/, the
			// layout that loadTasks reads back.
			info.savePath = currentPath + OFFLINE_DIR + parm.videoId + "/";
			synchronized (downloads) {
				downloads.put(info.taskId, info);
			}
			// Creates the directory and the first info file; without the directory, no later
			// setState could persist anything.
			DownloadInfoHelper.prepareSegInfo(info);
		}
		// The broadcast, refresh, service start and callback happen even when every entry was
		// skipped.
		Intent ready = new Intent(ACTION_CREATE_DOWNLOAD_ALL_READY);
		ready.putExtra("isNeedRefresh", true);
		context.sendBroadcast(ready);
		notifyListChanged();
		startService();
		if (callback != null) {
			callback.execute();
		}
	}

	public void startDownload(DownloadParm parm, DownloadTask callback, boolean immediate) {
		createDownload(parm, callback, immediate);
	}

	public void startDownload(DownloadParm[] parms, DownloadTask callback, boolean immediate) {
		createDownloads(parms, callback, immediate);
	}

	private void startService() {
		Intent intent = new Intent(context, DownloadService.class);
		// This action must match the one DownloadService checks before it calls startNewTask.
		intent.setAction("startNewTask");
		context.startService(intent);
	}

	// ---- 继续、暂停
	/** 失败、暂停或等网络的任务重新排队 */
	public void startDownload(String taskId) {
		DownloadInfo info = getDownloadInfo(taskId);
		// Finished tasks and tasks already queued or running are left alone, so only failed,
		// paused, state-4 and waiting-for-network tasks are requeued.
		if (info != null && info.state != 1 && !isWaiting(info)) {
			// exceptionId is cleared first because setState is the call that writes the info file.
			info.setExceptionId(0);
			info.setState(-1);
			startService();
		}
	}

	public void startAllTasks() {
		for (DownloadInfo info : getDownloadingData().values()) {
			if (!isWaiting(info)) {
				info.setExceptionId(0);
				info.setState(-1);
			}
		}
		startService();
	}

	public void startAllTask() {
		startAllTasks();
	}

	public void pauseDownload(String taskId) {
		DownloadInfo info = getDownloadInfo(taskId);
		if (info != null && info.state != 1) {
			// The state is set before the runner is cancelled; a task that is only queued just
			// changes state, since stopTask acts only on the running task.
			info.setState(3);
			DownloadServiceManager.getInstance().stopTask(taskId);
		}
	}

	public void pauseAllTasks() {
		for (DownloadInfo info : getDownloadingData().values()) {
			// Failed and state-4 tasks are not touched; only queued, running and
			// waiting-for-network ones are paused.
			if (isWaiting(info) || info.state == 5) {
				pauseDownload(info.taskId);
			}
		}
	}

	public void pauseAllTask() {
		pauseAllTasks();
	}

	// ---- 删除
	public void deleteDownloadingTask(String taskId) {
		DownloadInfo info;
		synchronized (downloads) {
			// The task leaves the table first, so startNewTask cannot pick it again; deleting its
			// directory then makes later writeInfo calls for it return false.
			info = downloads.remove(taskId);
		}
		if (info != null) {
			DownloadServiceManager.getInstance().stopTask(taskId);
			CommonUtil.deleteFile(new File(info.savePath));
			notifyListChanged();
		}
	}

	public void deleteDownloading(String taskId) {
		deleteDownloadingTask(taskId);
	}

	public void deleteAllDownloadingTasks() {
		// Iterates over a copy, so removing entries inside the loop is allowed.
		for (String taskId : getDownloadingData().keySet()) {
			deleteDownloadingTask(taskId);
		}
	}

	public void deleteAllDownloading() {
		deleteAllDownloadingTasks();
	}

	public void deleteDownloaded(DownloadInfo info) {
		// Finished and unfinished tasks are deleted the same way.
		deleteDownloadingTask(info.taskId);
	}

	public void deleteDownload(DownloadInfo info) {
		deleteDownloaded(info);
	}

	// ---- 路径与设置
	public String getCurrentDownloadPath() {
		return currentPath;
	}

	public String getDownloadPath() {
		return currentPath;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public String getCachePath() {
		return currentPath;
	}

	public String getStoragePath() {
		return currentPath;
	}

	public String getSpaceInfo() {
		return currentPath;
	}

	public void setCurrentDownloadPath(String path) {
		// Only the storage chosen for new tasks changes; existing tasks keep their savePath. The
		// broadcast fires only when the path really differs.
		if (path != null && !path.equals(currentPath)) {
			currentPath = path;
			context.sendBroadcast(new Intent(ACTION_SDCARD_PATH_CHANGED));
		}
	}

	/** 该存储上未完成任务还要写入的字节数 */
	public long getPendingSize(String path) {
		long sum = 0;
		for (DownloadInfo info : getDownloadingData().values()) {
			if (path != null && path.equals(info.saveSDCardPath)) {
				// Each task is clamped at 0; example: size 100 with 30 downloaded adds 70, while a
				// downloadedSize above size adds nothing.
				sum += Math.max(0, info.size - info.downloadedSize);
			}
		}
		return sum;
	}

	public boolean canUse3GDownload() {
		return allowCache3G;
	}

	public boolean canUseMobileNetwork() {
		return allowCache3G;
	}

	public void setAllowCache3G(boolean allow) {
		allowCache3G = allow;
	}

	int getDownloadFormat() {
		return downloadFormat;
	}

	/** 7 超清, 1 高清, 5 标清 */
	public void setDownloadFormat(int format) {
		downloadFormat = format;
		// Only tasks created after this call use the new format.
		SokuApp.saveInt("download_format", format);
	}

	public void release() {
		// Only the listeners are dropped; the task table and the singleton stay.
		synchronized (listeners) {
			listeners.clear();
		}
	}
}

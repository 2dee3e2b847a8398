/*
 * Runs at most one task at a time: startNewTask picks the oldest queued task and runs its
 * FileDownloadThread on a dedicated thread. Once that thread returns, it clears the running fields
 * and calls startNewTask again, so the queue drains task by task. stopTask cancels only the task
 * currently running.
 */
package com.renvomex.videostore.service.download;

import com.renvomex.videostore.service.util.CommonUtil;

import java.util.Map;

/**
 * 服务端的任务执行：一次运行一个 FileDownloadThread，结束后接着取下一个排队的任务。
 * 没有P2P加速服务，加速相关的开关都为否。
 */
public final class DownloadServiceManager {
	private static DownloadServiceManager instance;

	private FileDownloadThread current;
	private Thread runner;

	private DownloadServiceManager() {
	}

	public static synchronized DownloadServiceManager getInstance() {
		if (instance == null) {
			instance = new DownloadServiceManager();
		}
		return instance;
	}

	/** 未完成的任务 */
	public Map<String, DownloadInfo> getTaskMap() {
		return DownloadManager.getInstance().getDownloadingData();
	}

	public String getDefaultSavePath() {
		return DownloadManager.getInstance().getCurrentDownloadPath();
	}

	/** 1 wifi, 0 无网络 */
	public int getNetworkType() {
		return CommonUtil.getNetworkType();
	}

	public static boolean isPreferAcc() {
		return false;
	}

	public boolean isAccAvailable() {
		return false;
	}

	public String getAccUrlParams() {
		return "";
	}

	/**
	 * 没有任务在运行时，启动最早创建的排队任务；有网络时等网络的任务也重新排队。
	 */
	public synchronized void startNewTask() {
		// A live runner means a task is in flight; a finished runner clears this field before it
		// calls back in.
		if (runner != null) {
			return;
		}
		DownloadInfo next = null;
		boolean hasNetwork = CommonUtil.isNetworkAvailable();
		for (DownloadInfo info : DownloadManager.getInstance().getDownloadingData().values()) {
			// Example: A created at 100 and paused, B at 200 and queued, C at 150 waiting for
			// network with no network: B runs.
			if ((DownloadManager.isWaiting(info) || (info.state == 5 && hasNetwork))
					&& (next == null || info.createTime < next.createTime)) {
				next = info;
			}
		}
		if (next == null) {
			return;
		}
		// Set on the field directly, so this step neither writes the info file nor notifies
		// listeners.
		next.state = 0;
		if (next.startTime == 0) {
			next.startTime = System.currentTimeMillis();
		}
		final FileDownloadThread thread = new FileDownloadThread(next);
		current = thread;
		runner = new Thread("DownloadRunner") {
			@Override
			public void run() {
				try {
					thread.run();
				} finally {
					synchronized (DownloadServiceManager.this) {
						current = null;
						runner = null;
					}
				}
				// Called outside the lock and after runner is null, so the next task can start.
				startNewTask();
			}
		};
		runner.start();
	}

	/** 暂停或删除时停止正在运行的该任务 */
	synchronized void stopTask(String taskId) {
		if (current != null && taskId.equals(current.getTaskId())) {
			current.cancel();
		}
	}
}

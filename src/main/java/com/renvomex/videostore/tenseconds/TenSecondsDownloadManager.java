/*
 * Runs queued offline downloads for ten-second videos one at a time and shows their progress in
 * one notification. enqueue adds a task and, if no chain is running, builds the notification and
 * calls startNextDownload. That method hands the next task to a single-thread executor. Each
 * DownloadTask posts a progress message to the handler, fetches three files through downloadFile,
 * posts a done or cancelled message, and then calls startNextDownload again. The chain ends when
 * the queue is empty or cancelled is set. The queue, cancelled and totalCount are shared between
 * the caller's thread, the executor thread and the handler.
 */
package com.renvomex.videostore.tenseconds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 10秒视频离线下载管理器.<br/>
 * 提交下载 -> 进入队列 -> 依次下载 -> 完成下载
 * 
 */
public final class TenSecondsDownloadManager {
	/**
	 * Lazily created by the synchronized getInstance, so every caller shares one queue and
	 * notification.
	 */
	private static TenSecondsDownloadManager instance;
	/**
	 * True while a download chain is running; enqueue only builds a notification and starts the
	 * chain when it is false, and startNextDownload clears it once the chain stops.
	 */
	private boolean notificationShown = false;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Volatile because the executor thread reads it inside the download loop while cancel writes
	 * it from another thread.
	 */
	private volatile boolean cancelled = false;
	private DownloadInfo2 currentInfo;
	private RemoteViews remoteViews;
	/**
	 * Counts the tasks enqueued since the last done or cancelled message, and both of those
	 * messages reset it to 0.
	 */
	private int totalCount = 0;
	// 更新通知栏进度，并回调监听器
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				DownloadInfo2 info = (DownloadInfo2) msg.obj;
				// With totalCount 3 and two tasks still queued, progress is 3 - 3 = 0 and the bar
				// is left alone. With one queued it is 3 - 2 = 1, about 33%. With none queued it
				// is 3 - 1 = 2, about 67%; the done message fills the bar.
				long progress = totalCount
						- (pendingInfos != null && pendingInfos.size() > 0 ? pendingInfos.size() + 1
								: 1);
				// A progress of 0 leaves the bar at the 0 set when the notification was built.
				if (progress > 0) {
					float size = progress * 100.0f / totalCount;
					DebugLog.log("progress==" + progress + "   count==" + totalCount + "   size==" + size);
					remoteViews.setProgressBar(R.id.download_notify_progressbar, 100, (int) size, false);
					notification.contentView = remoteViews;
					try {
						notificationManager.notify(1, notification);
					} catch (Exception e) {
					}
				}

				if (listener != null && info != null) {
					listener.onProgress(info);
				}
			} else if (msg.what == 2) {
				totalCount = 0;
				// Assigning rather than OR-ing drops the ongoing and insistent flags, so the
				// finished notification can be dismissed.
				notification.flags =Notification.FLAG_AUTO_CANCEL;
				remoteViews.setProgressBar(R.id.download_notify_progressbar, 100, 100, false);
				remoteViews.setTextViewText(R.id.download_notify_text, "离线视频下载完成");
				remoteViews.setViewVisibility(R.id.iv_cancel, View.INVISIBLE);
				notification.contentView = remoteViews;
				try {
					notificationManager.notify(1, notification);
				} catch (Exception e) {
				}
			} else if (msg.what == 3) {
				totalCount = 0;
				notification.flags =Notification.FLAG_AUTO_CANCEL;
				remoteViews.setTextViewText(R.id.download_notify_text, "离线视频下载已取消");
				remoteViews.setViewVisibility(R.id.iv_cancel, View.INVISIBLE);
				notification.contentView = remoteViews;
				try {
					notificationManager.notify(1, notification);
				} catch (Exception e) {
				}
			}
		}
	};
	// 下载任务队列，先进先出
	private LinkedList<DownloadInfo2> pendingInfos = new LinkedList<DownloadInfo2>();
	// 单线程执行下载任务，类似单线程队列
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private DownloadListener listener;
	// The notification's cancel button broadcasts "cancel".
	private boolean cancelReceiverRegistered = false;
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancel();
		}
	};

	private TenSecondsDownloadManager() {
	}

	public static synchronized TenSecondsDownloadManager getInstance() {
		if (instance == null)
			instance = new TenSecondsDownloadManager();
		return instance;
	}

	/**
	 * 提交下载.提交后，会添加到等待队列中；当前没有下载在进行时立即开始下载
	 * 
	 * @param info
	 *            下载任务
	 */
	public final void enqueue(DownloadInfo2 info) {
		// contains relies on DownloadInfo2 equality, so a duplicate is ignored and totalCount does
		// not grow.
		synchronized (pendingInfos) {
			if (!pendingInfos.contains(info)) {
				pendingInfos.addLast(info);
				totalCount++;
				cancelled = false;
				// While a chain runs, a new task only waits in the queue; the running task's final
				// startNextDownload picks it up.
				if (!cancelled && !notificationShown && pendingInfos.size() > 0) {
					notificationShown = true;
					notificationManager = (NotificationManager) SokuApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					notification = new Notification();
					notification.icon = R.drawable.logo;
					notification.tickerText = SokuApp.appContext.getText(R.string.app_name);
					notification.flags |= Notification.FLAG_INSISTENT;
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					remoteViews = new RemoteViews(SokuApp.appContext.getPackageName(), R.layout.notification_download_tensecond);
					remoteViews.setImageViewResource(R.id.download_notify_icon, R.drawable.logo);
					remoteViews.setTextViewText(R.id.download_notify_text, "离线视频下载");
					remoteViews.setProgressBar(R.id.download_notify_progressbar, 100, 0, false);
					// The cancel button broadcasts action "cancel", which cancelReceiver hears;
					// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent.
					Intent completionIntent = new Intent("cancel");
					PendingIntent completionPI = PendingIntent.getBroadcast(SokuApp.appContext, 0, completionIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.iv_cancel, completionPI);
					if (!cancelReceiverRegistered) {
						SokuApp.appContext.registerReceiver(cancelReceiver, new IntentFilter("cancel"));
						cancelReceiverRegistered = true;
					}
					notification.contentView = remoteViews;
					try {
						notificationManager.notify(1, notification);
					} catch (Exception e) {
					}
					startNextDownload();
				}
			}
		}
	}

	/**
	 * 获取一个下载任务,从队列删除
	 * 
	 * @return 一个下载任务
	 */
	private DownloadInfo2 dequeue() {
		synchronized (pendingInfos) {
			return pendingInfos.size() > 0 ? pendingInfos.removeFirst() : null;
		}
	}

	/**
	 * 取消下载
	 */
	public final void cancel() {
		// A repeated call does nothing until enqueue clears the flag; the running task stops at
		// its next read check.
		if (!cancelled) {
			cancelled = true;
			synchronized (pendingInfos) {
				pendingInfos.clear();
			}
			currentInfo = null;
		}
	}

	/**
	 * 开始下载队列中的下一个任务
	 */
	public final void startNextDownload() {
		synchronized (pendingInfos) {
			DownloadInfo2 info = dequeue();
			// Clearing the flag lets the next enqueue build a fresh notification and restart the
			// chain.
			if (cancelled||info == null) {
				notificationShown = false;
			} else {
				// 加入到下载池中
				executor.execute(new DownloadTask(info));
				currentInfo = info;
			}
		}
	}

	private boolean downloadFile(String urls) {
		if (cancelled) {
			return false;
		}
		File dir = new File(PhotoEditUtil.saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names the file after the last path segment of the URL, so a URL ending in /clip.mp4 is
		// saved as clip.mp4, overwriting any earlier file of that name.
		File target = new File(dir, new File(urls).getName());
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean downloaded = false;
		try {
			URL url = new URL(urls);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setAllowUserInteraction(true);
			is = conn.getInputStream();
			fos = new FileOutputStream(target);
			byte data[] = new byte[4096];
			int count;
			// cancelled is checked before each 4096-byte read, so a cancel stops within one chunk;
			// the partial file is not deleted here.
			while (!cancelled && (count = is.read(data)) != -1) {
				fos.write(data, 0, count);
			}
			// 未被用户取消时才算下载成功
			if (!cancelled) {
				downloaded = true;
			}
		} catch (IOException e) {
		} finally {
			ListUtils.closeQuietly(fos);
			ListUtils.closeQuietly(is);
			ListUtils.closeQuietly(conn);
		}
		
		return downloaded;
	}

	/**
	 * 下载任务.下载任务都在此类实现
	 * 
	 */
	public class DownloadTask implements Runnable {
		public DownloadInfo2 info;

		public DownloadTask(DownloadInfo2 info) {
			this.info = info;
		}

		@Override
		public void run() {
			// Sent before any file is fetched, so the bar counts tasks started rather than tasks
			// finished.
			Message msg = handler.obtainMessage();
			msg.obj = info;
			msg.what = 1;
			handler.sendMessage(msg);
			// 依次下载三个文件，以最后一个的结果为准
			downloadFile(info.getFirstUrl());
			downloadFile(info.getSecondUrl());
			if (downloadFile(info.getMainUrl())) {
				info.setState(DownloadInfo2.STATE_SUCCESS);
				// 队列已空，通知全部下载完成
				if (pendingInfos == null || pendingInfos.size() == 0) {
					handler.sendEmptyMessage(2);
				}
			}else if (cancelled) {
				handler.sendEmptyMessage(3);
			}else{
				info.setState(DownloadInfo2.STATE_FAILED);
				if (pendingInfos == null || pendingInfos.size() == 0) {
					handler.sendEmptyMessage(2);
				}
			}
			// Keeps the chain going; once the queue is empty or cancelled, it just clears
			// notificationShown.
			startNextDownload();
		}
	}

	/**
	 * 设置下载监听器
	 * 
	 * @param listener
	 */
	public final void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {
		void onProgress(DownloadInfo2 info);
	}
}

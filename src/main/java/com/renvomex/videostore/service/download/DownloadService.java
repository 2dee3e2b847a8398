/*
 * Hosts the download work as a started, unbound service: each "startNewTask" command asks
 * DownloadServiceManager to begin the next queued task, and while the service lives, a receiver
 * reloads the task table whenever storage is mounted, unmounted or removed.
 */
package com.renvomex.videostore.service.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 缓存服务：收到 "startNewTask" 时开始排队的任务；存储挂载变化时重读任务表。
 */
public class DownloadService extends Service {

	private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager.getInstance().onStorageChanged();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file: URIs, so without this data scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		registerReceiver(storageReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "startNewTask".equals(intent.getAction())) {
			DownloadServiceManager.getInstance().startNewTask();
		}
		// Sticky, so the system may restart the service with a null intent, which the check above
		// ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(storageReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

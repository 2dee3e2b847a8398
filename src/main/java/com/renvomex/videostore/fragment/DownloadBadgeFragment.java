/*
 * Shows or hides a download entry view, supplied by each subclass through findDownloadEntry,
 * depending on whether any downloaded item finished after the stored last-visit time. The check
 * runs when the activity is created, on resume, on every hidden-state change, and 200 ms after
 * each download-finished broadcast while the fragment is visible. The receiver is registered on
 * the activity in onActivityCreated and unregistered in onDestroy, where pending delayed refreshes
 * are also dropped.
 */
package com.renvomex.videostore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;

/**
 * 在下载完成时提供显示‘未读’标记的通用逻辑.
 * 由子类提供找到下载入口的实现
 */
public abstract class DownloadBadgeFragment extends BaseVideoFragment {
	/**处理视图操作*/
	protected Handler handler = new Handler();
	
	/**接收下载器通知*/
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			onDownloadFinished(intent);
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		refreshDownloadBadge();//初始处理是否显示未读标记
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
		getActivity().registerReceiver(downloadReceiver, filter);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		refreshDownloadBadge();//显示/隐藏时都刷新一次是否显示未读标记
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		refreshDownloadBadge();//切换回来之后也刷新
		super.onResume();
	}

	/**
	 * 刷新‘未读’标记是否显示
	 */
	private void refreshDownloadBadge() {
		// With no entry view from the subclass nothing changes; otherwise one finishTime later
		// than the stored time is enough, e.g. stored 1000 and one item finished at 1500 makes the
		// view VISIBLE, else GONE.
		View badge = findDownloadEntry();
		if (badge != null) {
			long lastVisit = SokuApp.getLongPref("last_visit_download_time");
			boolean hasNew = false;
			for (DownloadInfo info : DownloadManager.getInstance().getDownloadedList()) {
				if (info != null && info.finishTime > lastVisit) {
					hasNew = true;
					break;
				}
			}
			if (hasNew) {
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 稍候刷新‘未读’标记
	 * @param intent 下载器提供的携带信息
	 */
	protected void onDownloadFinished(Intent intent) {
		handler.postDelayed(new Runnable() {//为启动加上适当延迟
			@Override
			public void run() {
				// While hidden the check is skipped, and onHiddenChanged refreshes once the
				// fragment is shown again.
				if (isVisible()) {//可见则刷新‘未读’标记
					refreshDownloadBadge();
				}
			}
		}, 200);
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);//销毁
		getActivity().unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	
	/**
	 * 由子类提供找到下载入口View的实现
	 */
	protected abstract View findDownloadEntry();
}

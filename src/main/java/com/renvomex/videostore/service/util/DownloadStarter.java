/*
 * Runs the checks a cache download goes through before it is handed to the download manager. A
 * caller first stores the activity, parameters and callback on the shared singleton with
 * prepareSingle or prepareMulti, then calls startDownload or startDownloadNow. The flow checks the
 * network and free space, and may switch to another storage volume. It may then show a first-time
 * settings dialog, then checks Wi-Fi against the mobile-data setting and may ask for confirmation
 * before creating the download. Each failed or cancelled step logs a failure code and stops, and
 * release drops the activity and dialogs once the screen goes away.
 */
package com.renvomex.videostore.service.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.view.CacheWarningDialog;
import com.renvomex.videostore.view.FirstCacheSettingDialog;
import com.renvomex.videostore.view.StorageCleanDialog;

import java.util.ArrayList;

/**
 * 缓存启动接口
 */
public final class DownloadStarter {
	/**
	 * Single shared instance, so the prepared state and open dialogs below carry over between
	 * calls until they are prepared again or released.
	 */
	private static DownloadStarter instance;
	
	private Activity activity;
	private DownloadParm singleParm;
	private DownloadParm[] multiParms;
	private DownloadTask callback;
	
	private final int MODE_SINGLE = 0;
	private final int MODE_MULTI = 1;
	/**
	 * Chooses whether singleParm or multiParms is used by startDownloadTask and getVideoIds; it
	 * starts as single.
	 */
	private int mode;
	
	private CacheWarningDialog loginDialog;
	private FirstCacheSettingDialog cacheAlertDialog;
	private StorageCleanDialog spaceDialog;
	
	private DownloadStarter() {
		mode = MODE_SINGLE;
	}
	
	public static synchronized DownloadStarter getInstance() {
		if (instance == null) {
			instance = new DownloadStarter();
		}
		return instance;
	}
	
	/**
	 * Must be called before startDownload; it returns the shared instance so the start call can be
	 * chained.
	 */
	public final DownloadStarter prepareSingle(Activity activity, DownloadParm p, DownloadTask callback) {
		this.activity = activity;
		singleParm = p;
		this.callback = callback;
		mode = MODE_SINGLE;
		return instance;
	}
	
	/**
	 * Same as prepareSingle but for a batch; singleParm keeps its old value but is ignored while
	 * mode is multi.
	 */
	public final DownloadStarter prepareMulti(Activity activity, DownloadParm[] ps, DownloadTask callback) {
		this.activity = activity;
		multiParms = ps;
		this.callback = callback;
		mode = MODE_MULTI;
		return instance;
	}
	
	/**
	 * Drops the activity, callback and dialogs, so a closed screen is not kept.
	 */
	public final void release() {
		activity = null;
		callback = null;
		if (spaceDialog != null) {
			spaceDialog.dismiss();
			spaceDialog = null;
		}
		if (cacheAlertDialog != null) {
			cacheAlertDialog.dismiss();
			cacheAlertDialog = null;
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}
	
	/*
	 * 以下接口顺序为下载流程
	 */
	
	public final void startDownload() {
		checkAndStart(false);
	}
	
	public final void startDownloadNow() {
		checkAndStart(true);
	}
	
	/**
	 * Acts only while the settings dialog is showing: it is dismissed and a new one is shown with
	 * immediate set to true, while onAlertCancel does the same with false.
	 */
	public final void onAlertConfirm() {
		if (cacheAlertDialog != null && cacheAlertDialog.isShowing()) {
			cacheAlertDialog.dismiss();
			showCacheAlert(true);
		}
	}
	
	public final void onAlertCancel() {
		if (cacheAlertDialog != null && cacheAlertDialog.isShowing()) {
			cacheAlertDialog.dismiss();
			showCacheAlert(false);
		}
	}
	
	private void checkAndStart(boolean immediate) {
		// Dialogs left from an earlier attempt are closed first, so repeated taps don't stack
		// them.
		if (spaceDialog != null) {
			spaceDialog.dismiss();
		}
		if (cacheAlertDialog != null) {
			cacheAlertDialog.dismiss();
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		
		// 下载点击事件
		DownloadLogger.trackDownload("downkjstart", getVideoIds(), null);
		
		// check the network
		if (!CommonUtil.isNetworkAvailable()) {
			DownloadLogger.trackDownloadError("downkjfail", getVideoIds(), null, "dkf", "1");
			ToastUtil.showToastRes(R.string.toast_network_unavailable);
			return;
		}
		// check the available free space
		ArrayList<StorageInfo.StorageVolume> volumes = StorageInfo.getVolumes();
		String currentPath = DownloadManager.getInstance().getCurrentDownloadPath();
		boolean hasFound = CacheDownloadUtil.hasEnoughSpace(currentPath);
		// Unless there is exactly one volume, a failed check tries the first volume whose path
		// differs from the current one; if that volume has room it becomes the new download path.
		if (!hasFound && volumes.size() != 1) {
			// 只尝试第一个不同于当前目录的存储
			String otherPath = "";
			for (StorageInfo.StorageVolume volume : volumes) {
				if (currentPath.equals(volume.path)) {
					continue;
				}
				otherPath = volume.path;
				break;
			}
			hasFound = CacheDownloadUtil.hasEnoughSpace(otherPath);
			if (hasFound) {
				CacheDownloadUtil.setDownloadPath(otherPath);
				// The notice appears only once the first-time settings prompt is turned off: if
				// the old path was internal storage the download moved to the SD card, otherwise
				// to the phone.
				if (!SokuApp.getBooleanPref("theFirstCacheKaiguan", true)) {
					if (TextUtils.equals(StorageInfo.getInternalPath(), currentPath)) {
						Toast.makeText(SokuApp.appContext, "手机已满，已存储到SD卡", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SokuApp.appContext, "SD卡已满，已存储到手机", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// Neither path has room, so failure code "2" is logged and the storage cleanup dialog is
		// offered instead of continuing.
		if (!hasFound) {
			DownloadLogger.trackDownloadError("downkjfail", getVideoIds(), null, "dkf", "2");
			spaceDialog = new StorageCleanDialog(activity);
			spaceDialog.show();
			return;
		}
		showCacheAlert(immediate);
	}
	
	private void showCacheAlert(final boolean immediate) {
		// The preference defaults to true, so the settings dialog keeps appearing until it is set
		// to false.
		boolean needShow = SokuApp.getBooleanPref(
				"theFirstCacheKaiguan", true);
		if (needShow) {
			com.umeng.analytics.b.a(activity, "cache_alert_setting");
			cacheAlertDialog = new FirstCacheSettingDialog(activity, new FirstCacheSettingDialog.FirstCacheSettingListener() {
				@Override
				public final void onSaved() {
					com.umeng.analytics.b.a(activity, "cache_alert_setting_yes");
					checkNetworkAndStart();
				}

				@Override
				public final void onCancelled() {
					com.umeng.analytics.b.a(activity, "cache_alert_setting_cancel");
					DownloadLogger.trackDownloadError("downkjfail", getVideoIds(), null, "dkf", "3");
					ToastUtil.showToast("取消缓存");
				}
			});
			cacheAlertDialog.show(immediate);
		} else {
			checkNetworkAndStart();
		}
	}
	
	private void checkNetworkAndStart() {
		// check the network
		if (!CommonUtil.isNetworkAvailable()) {
			DownloadLogger.trackDownloadError("downkjfail", getVideoIds(), null, "dkf", "1");
			ToastUtil.showToastRes(R.string.toast_network_unavailable);
			return;
		}
		// check whether user is on mobile
		if (!CommonUtil.isWifiConnected()) {
			// 非wifi时，检查是否允许使用移动网络缓存
			if (!SettingsManager.getInstance().isDownloadOverMobile()) {
				loginDialog = new CacheWarningDialog(activity, new CacheWarningDialog.CacheWarningListener() {
					@Override
					public final void onConfirm() {
						startDownloadTask(true);
					}

					@Override
					public final void onCancel() {
						DownloadLogger.trackDownloadError("downkjfail", getVideoIds(), null, "dkf", "4");
						ToastUtil.showToast("取消缓存");
					}
				});
				loginDialog.show();
			} else {
				startDownloadTask(false);
			}
		} else {
			startDownloadTask(false);
		}
	}
	
	private void startDownloadTask(boolean immediate) {
		DownloadLogger.trackDownload("downkjend", getVideoIds(), null);
		// The mode decides which prepared parameters are passed, and the stored callback goes with
		// them.
		if (mode == MODE_SINGLE) {
			DownloadManager.getInstance().createDownload(singleParm, callback, immediate);
		} else if (mode == MODE_MULTI) {
			DownloadManager.getInstance().createDownloads(multiParms, callback, immediate);
		}
	}
	
	/**
	 * Builds the id string for logging: one videoId in single mode, a comma-separated list in
	 * multi mode.
	 */
	private String getVideoIds() {
		if (mode == MODE_SINGLE) {
			return singleParm.videoId;
		} else if (mode == MODE_MULTI) {
			return getIds(multiParms);
		}
		return "";
	}
	
	/**
	 * Skips null entries and joins the rest with commas, e.g. ids "a", null, "b" give "a,b"; a
	 * null or empty array gives "".
	 */
	private static String getIds(DownloadParm[] ps) {
		final StringBuilder sb = new StringBuilder();
		if (ps != null && ps.length > 0) {
			for (DownloadParm p : ps) {
				if (p != null) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(p.videoId);
				}
			}
		}
		return sb.toString();
	}
	
}

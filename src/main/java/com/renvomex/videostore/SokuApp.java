/*
 * Sets up process-wide state when the app starts: it fills the static context fields, fills
 * AppInfo's version and user agent, stores the first launch time once, and initialises
 * ImageLoader. Every static preference helper goes through prefs() on appContext, so none of them
 * may be called before onCreate has run. The many aliases for each type end in the same few get
 * and save methods on the default SharedPreferences. syncServerTime does its request on an
 * executor thread and records the difference between server and local clocks in serverTimeOffset.
 */
package com.renvomex.videostore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvomex.videostore.utils.AppInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.SokuApi;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序入口：全局Context、调试开关和偏好设置读写。
 * 偏好设置的各个别名（getBoolean/readBoolean/getBooleanSetting…）读写同一个默认SharedPreferences。
 */
public class SokuApp extends Application {

	public static final String TAG = "SokuApp";

	/**
	 * appContext and context both hold the application context, and app and instance both hold
	 * this object. All four are set in onCreate.
	 */
	public static Context appContext;
	public static Context context;
	public static SokuApp app;
	public static SokuApp instance;

	/** 调试模式：应用以debuggable方式构建时打开 */
	public static boolean debugMode = false;

	/** 首次启动时间（毫秒），设备注册接口上报 */
	public static long firstLaunchTime;

	/** 服务器时间与本机时间之差（毫秒） */
	public static long serverTimeOffset;

	/**
	 * Set before the request is sent, so a second call without force does not start another one.
	 * Cleared again when the request fails, so a later call retries.
	 */
	private static boolean serverTimeSynced;

	public static SokuApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		app = this;
		appContext = getApplicationContext();
		context = appContext;
		// True only when the installed package carries the debuggable flag.
		debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// If the lookup fails, the error is only logged. The lines below still copy
		// AppInfo.versionName as it stands.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppInfo.versionCode = info.versionCode;
			AppInfo.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logError(TAG, e);
		}
		AppInfo.appVersion = AppInfo.versionName;
		// The pattern is "Soku;" + version name + ";Android;" + OS release + ";" + device model.
		AppInfo.userAgent = "Soku;" + AppInfo.versionName + ";Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;
		AppInfo.uaForService = AppInfo.userAgent;
		// getLongPref returns 0 for a missing key, so 0 means this is the first launch. The time
		// is written once and then kept.
		firstLaunchTime = getLongPref("first_launch_time");
		if (firstLaunchTime == 0L) {
			firstLaunchTime = System.currentTimeMillis();
			saveLong("first_launch_time", firstLaunchTime);
		}
		// Checked first, so ImageLoader is not set up a second time if it is already initialised.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	private static SharedPreferences prefs() {
		// Depends on appContext, which onCreate assigns.
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	// ---- boolean ----

	public static boolean getBooleanPref(String key, boolean defValue) {
		// defValue is returned when the key has never been saved.
		return prefs().getBoolean(key, defValue);
	}

	public static boolean getBooleanPref(String key) {
		// These read aliases all fall back to false for a missing key.
		return getBooleanPref(key, false);
	}

	public static boolean getBoolean(String key) {
		return getBooleanPref(key, false);
	}

	public static boolean readBoolean(String key) {
		return getBooleanPref(key, false);
	}

	public static boolean getBooleanSetting(String key) {
		return getBooleanPref(key, false);
	}

	public static void saveBoolean(String key, boolean value) {
		// commit writes to disk on the calling thread before returning, and its success flag is
		// ignored.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		saveBoolean(key, value);
	}

	public static void putPref(String key, Boolean value) {
		// The Boolean is unboxed, so passing null throws a NullPointerException.
		saveBoolean(key, value.booleanValue());
	}

	public static void putPreference(String key, boolean value) {
		saveBoolean(key, value);
	}

	public static void putSetting(String key, boolean value) {
		saveBoolean(key, value);
	}

	public static void writeValue(String key, Boolean value) {
		saveBoolean(key, value.booleanValue());
	}

	// ---- int ----

	public static int getIntPref(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static int getIntPref(String key) {
		// A missing key reads as 0.
		return getIntPref(key, 0);
	}

	public static void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	// ---- long ----

	public static long getLongPref(String key) {
		return prefs().getLong(key, 0L);
	}

	public static long getLong(String key) {
		return getLongPref(key);
	}

	public static void saveLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void putLong(String key, long value) {
		saveLong(key, value);
	}

	// ---- String ----

	public static String getStringPref(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static String getStringPref(String key) {
		// A missing key reads as null.
		return getStringPref(key, null);
	}

	public static String getStringSetting(String key) {
		return getStringPref(key, null);
	}

	public static String readString(String key) {
		return getStringPref(key, null);
	}

	public static void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void putString(String key, String value) {
		saveString(key, value);
	}

	// ---- 用户数据缓存（AdInfo JSON） ----

	public static String getKey() {
		// Returns the JSON string stored under the preference named "key", or null if nothing was
		// ever saved.
		return getStringPref("key", null);
	}

	public static void saveKey(String json) {
		saveString("key", json);
	}

	/**
	 * 向设备注册接口发请求（上报首次启动时间等），以应答的Date头记录服务器时间差。
	 * force为false时每次进程只同步一次。
	 */
	public static void syncServerTime(boolean force) {
		// With force set to true, a request is sent even after a sync already happened in this
		// process.
		if (serverTimeSynced && !force) {
			return;
		}
		serverTimeSynced = true;
		ExecutorUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Shared parameters are prepared before initialUrl builds the address, which
					// depends on them.
					SokuApi.initSharedParams();
					conn = (HttpURLConnection) new URL(SokuApi.initialUrl()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Asking for the response code sends the request and reads the headers, so
					// getDate has a value to return.
					conn.getResponseCode();
					long serverTime = conn.getDate();
					// getDate returns 0 when there is no Date header, and then the old offset is
					// kept. Example: server 1,000,500 ms and local 1,000,000 ms give an offset of
					// 500.
					if (serverTime > 0) {
						serverTimeOffset = serverTime - System.currentTimeMillis();
					}
				} catch (Exception e) {
					// Clears the guard, so the next call tries again.
					serverTimeSynced = false;
					DebugLog.logError(TAG, "syncServerTime", e);
				} finally {
					// The connection is released whether the request worked or failed.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

}

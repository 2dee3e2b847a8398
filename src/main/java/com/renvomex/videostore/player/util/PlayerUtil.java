/*
 * Static helpers shared by the player screens: time formatting, two throttles for repeated
 * actions, a network check before playback, orientation requests and null-checked queries on a
 * PluginOverlay. The throttles keep their timestamps in public static fields, so every caller in
 * the process shares one window per throttle. allowAction and allowActionAfter use one pair of
 * fields, and allowTap uses the other.
 */
package com.renvomex.videostore.player.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Surface;

import com.baseproject.utils.UIUtils;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.plugin.PluginOverlay;

public final class PlayerUtil {

    /**
     * lastThrottleTime starts at 0, so the first call to allowAction or allowActionAfter passes.
     */
    public static long lastThrottleTime = 0;
    public static long currentThrottleTime = 0;

    public static long lastTapTime = 0;
    public static long currentTapTime = 0;

    /**
     * Covert the time from long to String.
     * @param time 视频时间，单位毫秒
     * @return
     */
    public static String formatTime(long time){
        // Milliseconds are dropped, then the rest is split into whole minutes and seconds with
        // two-digit padding: 125000 ms gives 125 s, m = 2, s = 5 and "02:05". Minutes are not
        // wrapped into hours, so 3725000 ms gives "62:05".
        long tt=time/1000;
        StringBuffer strTime=new StringBuffer();
        long m=tt/60;
        long s=tt-m*60;
        if(m<10){
            strTime.append("0");
        }
        strTime.append(m).append(":");
        if(s<10){
            strTime.append("0");
        }
        strTime.append(s);
        return strTime.toString();
    }

    /**
     * 1秒才有效
     * @return
     */
    public static boolean allowAction() {
        return allowActionAfter(1000);
    }

    /**
     * Passes only when more than millis have gone by since the previous call, whether that call
     * passed or not. A refused call also moves lastThrottleTime, so with millis 1000, calls every
     * 600 ms are all refused after the first until a gap longer than 1000 ms occurs.
     */
    public static boolean allowActionAfter(long millis) {
        currentThrottleTime = System.currentTimeMillis();
        if(currentThrottleTime - lastThrottleTime > millis) {
            lastThrottleTime = currentThrottleTime;
            return true;
        } else {
            lastThrottleTime = currentThrottleTime;
            return false;
        }
    }

    /**
     * Same rule as allowActionAfter with a fixed 1000 ms window, kept in separate fields so taps
     * and actions do not throttle each other.
     */
    public static boolean allowTap() {
        currentTapTime = System.currentTimeMillis();
        if(currentTapTime - lastTapTime > 1000) {
            lastTapTime = currentTapTime;
            return true;
        } else {
            lastTapTime = currentTapTime;
            return false;
        }
    }

    /**
     * Decides whether the video with this ccode may start, showing a toast for each refusal except
     * the first check. An empty ccode is refused silently. With no network the video is refused
     * unless it is downloaded. On a non-Wi-Fi network it is refused when the "allowONline3G"
     * preference is false (it defaults to true) and it is not downloaded.
     */
    public static boolean checkPlayableNetwork(String ccode) {
        if(TextUtils.isEmpty(ccode)) {
            return false;
        }
        if(!CommonUtil.isNetworkAvailable() && !DownloadManager.getInstance().isDownloaded(ccode)) {
               CommonUtil.showToastRes(R.string.tips_no_network);
            return false;
        }
        // A downloaded video passes both network checks, so it plays offline or on mobile data
        // whatever the preference says.
        if(CommonUtil.isNetworkAvailable() && !CommonUtil.isWifiConnected() &&
                !PreferenceManager.getDefaultSharedPreferences(SokuApp.appContext).getBoolean("allowONline3G", true) &&
                !DownloadManager.getInstance().isDownloaded(ccode)) {
            CommonUtil.showToastRes(R.string.detail_3g_tips);
            return false;
        }
        return true;
    }
    /**
     * Acts only while the configuration is landscape; in portrait nothing is requested.
     * getRotation exists from Froyo on, so older releases get plain landscape. Newer ones keep the
     * side the device is turned to: rotation 0 or 90 requests landscape, and 180 or 270 requests
     * reverse landscape.
     */
    public static void setLandscapeByRotation(Activity activity) {
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    int rotation =  activity.getWindowManager().getDefaultDisplay().getRotation();
                    if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                break;
        }
    }

    /**
     * 根据设备的方向设置屏幕默认的方向
     * @param activity
     */
    public static void setDefaultOrientation(Activity activity) {
        DebugLog.debug("dingding","UIUtils.getDeviceDefaultOrientation(mActivity)="+UIUtils.getDeviceDefaultOrientation(activity));
        // A device whose natural orientation is landscape is limited to the sensor's landscape
        // orientations; any other device follows the sensor freely.
        if (Configuration.ORIENTATION_LANDSCAPE == UIUtils.getDeviceDefaultOrientation(activity)) {
            // 如果为横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    // 为本地视频或者在线视频都可以
    public static boolean hasVideoInfo(PluginOverlay mPluginOverlay) {
        // True only when the overlay, its media player delegate and the delegate's videoInfo are
        // all non-null.
        if(mPluginOverlay != null && mPluginOverlay.mMediaPlayerDelegate != null && mPluginOverlay.mMediaPlayerDelegate.videoInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLocalPlaybackType(PluginOverlay mPluginOverlay) {
        // A null overlay or null delegate counts as not local.
        if(mPluginOverlay != null && mPluginOverlay.mMediaPlayerDelegate != null && mPluginOverlay.mMediaPlayerDelegate.isPlayLocalType()) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Static helpers that query the Android system and open outside screens for the app. Process and
 * package lookups read from ActivityManager and PackageManager, and the result of
 * getInstalledUserApps is meant to feed matchKnownApps, which checks each package name against the
 * two SiteInfo site lists. The install, rating and market helpers each send a view Intent with
 * FLAG_ACTIVITY_NEW_TASK. The rating and market helpers fall back to WebViewPlayActivity when no
 * store app takes the market link. getApkStatus writes the shared static apkFileSize and
 * getApkFileSize reads it back, so call them in that order.
 */
package com.renvomex.videostore.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renvomex.videostore.AppConfig;
import com.renvomex.videostore.search.WebViewPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class AppUtils {

    /**
     * Set only by getApkStatus, which resets it to 0 on every call and fills it only when an .apk
     * file exists but cannot be parsed; it is static and unguarded, so concurrent calls overwrite
     * each other.
     */
    public static long apkFileSize;

    public static List<SiteInfo> appEntries = new ArrayList<SiteInfo>();

    public static String getCurrentProcessName(Context context) {
        // The pid is compared with each running process entry; the first entry with the same pid
        // gives the name, and null is returned when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * 通过Intent安装apk文件
     * 
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag lets callers pass an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static List<PackageInfo> getInstalledUserApps(Context mContext) {
        List<PackageInfo> installedPackages = null;
        List<PackageInfo> result = new LinkedList<PackageInfo>();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // A failed query is swallowed, leaving installedPackages null, so the method then
            // returns an empty list rather than throwing.
            installedPackages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            // do nothing
        }
        if (installedPackages != null) {
            int size = installedPackages.size();
            for (int i = 0; i < size; i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                // A package is kept if it lacks FLAG_SYSTEM, or if it is a system app that has
                // been updated; an untouched preinstalled app fails both tests and is dropped.
                if (   ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) 
            		|| (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            		result.add(packageInfo);
                }
            }
        }
        return result;
    }
    
    public static List<SiteInfo> matchKnownApps(List<PackageInfo> installedPackages) {
    	List<SiteInfo> result = new ArrayList<SiteInfo>();
    	// Output follows the order of installedPackages, with level1 matches before level2 matches
    	// for each package; a package listed in both lists, or several times, is added once per
    	// matching entry, so duplicates are possible.
    	for (PackageInfo packageInfo : installedPackages) {
			for (SiteInfo siteInfo : SiteInfo.level1Sites) {
				if (packageInfo.packageName.equals(siteInfo.getPac())) {
					result.add(siteInfo);
				}
			}
			for (SiteInfo siteInfo : SiteInfo.level2Sites) {
				if (packageInfo.packageName.equals(siteInfo.getPac())) {
					result.add(siteInfo);
				}
			}
    	}
    	return result;
    }
    
    /**
     * 给app打分
     */
    public static void rateApp(Context context) {
        try {
            Uri marketUri = Uri.parse("market://details?id=com.renvomex.videostore");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(context, WebViewPlayActivity.class);
			intent.putExtra("name", "为我评分");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", AppConfig.appStoreUrl);
			context.startActivity(intent);
		}
    }
    
    /**
     * 为app打开应用商店
     */
    public static void openAppMarket(Context context, String packageName) {
        try {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(context, WebViewPlayActivity.class);
			intent.putExtra("url", "https://play.google.com/store/apps/details?id=" 
					+ packageName + "&write_review=true"); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
    }
    
    public static byte getApkStatus(Context context, final String filePath) {
        // Status 0 covers a missing file, a name not ending in .apk (case ignored), and any
        // exception from the parser; 1 means the archive could not be parsed; 2 means
        // PackageManager read it.
        byte apkStatus = 0;
        File apkFile = new File(filePath);
        apkFileSize = 0;
        if (apkFile != null && apkFile.exists()) {
            String fileName = apkFile.getName().toLowerCase();
            if (fileName != null && fileName.endsWith(".apk")) {
                String apkFilePath = apkFile.getAbsolutePath();
                PackageManager packageManager = context.getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath,
                            PackageManager.GET_ACTIVITIES);
                    if (packageInfo == null) {
                        // Only in this branch is the size recorded, so getApkFileSize returns
                        // nonzero only after a status-1 result.
                        apkFileSize = apkFile.length();
                        apkStatus = 1;
                    } else {
                        apkStatus = 2;
                    }
                } catch (Exception e) {
                }
            }
        }
        return apkStatus;
    }
    
    public static long getApkFileSize() {
        return apkFileSize;
    }
    
}

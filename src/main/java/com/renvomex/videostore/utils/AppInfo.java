/*
 * Holds version and User-Agent values as mutable static fields shared across the process.
 */
package com.renvomex.videostore.utils;

/**
 * 应用版本信息，SokuApp启动时由包信息填入。
 */
public final class AppInfo {

	/**
	 * Reads 0 until something assigns it.
	 */
	public static int versionCode;

	public static String versionName;

	/** HTTP请求的User-Agent */
	public static String userAgent;

	/** 播放器初始化用的版本号 */
	public static String appVersion;

	/** 播放器服务请求用的User-Agent */
	public static String uaForService;

}

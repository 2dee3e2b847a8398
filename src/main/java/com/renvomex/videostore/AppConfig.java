package com.renvomex.videostore;

/**
 * 应用配置：统计/渠道的应用Key和应用商店网页地址。
 */
public final class AppConfig {

	/** 统计的应用Key（也作渠道号、推送主题和设备注册的pid），需填入真实值 */
	public static String analyticsAppKey = "YOUR_ANALYTICS_APP_KEY";

	/** 没有应用市场时打开的应用下载页 */
	public static String appStoreUrl = "http://www.videosearch.example/app";

}

package com.renvomex.analytics.stats;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.youku.analytics.AnalyticsAgent;

/**
 * Events of the picture pages (photo viewer and photo square), sent like AnalyticsTracker's.
 */
public final class ImageStats {

	/** A page swipe in the photo viewer; dir 1 = to the next photo, 0 = to the previous one. */
	public static void trackPageScroll(Context context, int dir) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dir", String.valueOf(dir));
		AnalyticsAgent.pageClick(context, "slide", "enjoy_detail", null, "s1.enjoy_detail.slide", null, extendsArgs);
	}

	public static void trackShare(Context context, String videoId, String pageName) {
		AnalyticsAgent.pageClick(context, "share", pageName, null, "s1." + pageName + ".share_" + videoId, null, null);
	}

	/** The "see the video" button of the photo square. */
	public static void trackVideoClick(Context context, String vid) {
		AnalyticsAgent.pageClick(context, "fromplay", "enjoy", null, "s1.enjoy.fromicon.1_" + vid, null, null);
	}
}

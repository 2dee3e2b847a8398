// Stand-in for the maker's analytics SDK class: there is no analytics service to send to, so the
// events are dropped.
package com.youku.analytics;

import android.content.Context;

import com.youku.analytics.data.PlayActionData;

import java.util.Map;

public class AnalyticsAgent {

    public static void startSession(Context context, String pageName, Map<String, String> extend) {
    }

    public static void endSession(Context context, Map<String, String> extend) {
    }

    public static void onKillProcess(Context context, Map<String, String> extend) {
    }

    public static void pageClick(Context context, String event, String page, String target,
            String refercode, String target2, Map<String, String> extend) {
    }

    public static void trackCustomEvent(Context context, String event, String page, String arg1,
            Map<String, String> extend) {
    }

    public static void trackExtendCustomEvent(Context context, String event, String page, String arg1,
            String arg2, Map<String, String> extend) {
    }

    public static void playerEvent(Context context, PlayActionData.Builder data, Map<String, String> extend) {
    }
}

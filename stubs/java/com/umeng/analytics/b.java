// Stand-in for the usage-analytics SDK's short-named agent: events are only logged.
package com.umeng.analytics;

import android.content.Context;

public class b {
    /** Event. */
    public static void a(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /** Page resumed. */
    public static void a(Context context) {
        MobclickAgent.onResume(context);
    }

    /** Page paused. */
    public static void b(Context context) {
        MobclickAgent.onPause(context);
    }

    /** App exits. */
    public static void d(Context context) {
    }
}

// Stand-in for the usage-analytics SDK: events are only logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String event) {
        Log.d("analytics", "event " + event);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

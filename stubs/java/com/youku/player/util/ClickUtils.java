// Stand-in for the maker's player SDK class: guards against repeated clicks.
package com.youku.player.util;

import android.os.SystemClock;

public class ClickUtils {

    private static final long DOUBLE_CLICK_INTERVAL = 500L;
    /** Checks made this close to the accepted one belong to the same click and agree with it. */
    private static final long SAME_EVENT_WINDOW = 50L;

    private static long lastClickTime = -1L;
    private static long lastDoubleCheckTime = -DOUBLE_CLICK_INTERVAL;

    /** True when at least interval ms passed since the last accepted event, which is then recorded. */
    public static synchronized boolean checkClickEvent(long interval) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime < 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** False for a second click that follows an accepted one within 500 ms. */
    public static synchronized boolean checkDoubleClickEvent() {
        long now = SystemClock.uptimeMillis();
        long since = now - lastDoubleCheckTime;
        if (since >= DOUBLE_CLICK_INTERVAL) {
            lastDoubleCheckTime = now;
            return true;
        }
        return since <= SAME_EVENT_WINDOW;
    }
}

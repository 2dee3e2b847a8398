// Stand-in for the maker's base library class: debug logging.
package com.baseproject.utils;

import android.util.Log;

public class BaseUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

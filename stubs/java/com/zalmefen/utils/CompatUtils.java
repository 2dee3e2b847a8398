// Stand-in for the ad SDK's compatibility check: the script bridge is safe from API 17 on.
package com.zalmefen.utils;

import android.os.Build;

public class CompatUtils {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 17;
    }
}

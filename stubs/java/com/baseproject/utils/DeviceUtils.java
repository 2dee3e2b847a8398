// Stand-in for the maker's base library class: device capabilities.
package com.baseproject.utils;

import android.os.Build;

public class DeviceUtils {

    /** The immersive full-screen mode exists from API level 19 (KITKAT) on. */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

// Stand-in for the maker's player SDK class: device capabilities the player checks.
package com.youku.player.util;

import android.os.Build;

public class DeviceUtil {

    /** TextureView exists from API level 14 (ICE_CREAM_SANDWICH) on. */
    public static boolean isAndroidSupportTextureView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}

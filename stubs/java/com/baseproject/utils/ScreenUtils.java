// Stand-in for the maker's base library class: the device's natural orientation.
package com.baseproject.utils;

import android.content.Context;

public class ScreenUtils {

    /** Configuration.ORIENTATION_LANDSCAPE for a device that is landscape at rotation 0, else PORTRAIT. */
    public static int getDefaultOrientation(Context context) {
        return UIUtils.naturalOrientation(context);
    }
}

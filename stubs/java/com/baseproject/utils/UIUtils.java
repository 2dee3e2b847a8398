// Stand-in for the maker's base library class: the device's natural orientation.
package com.baseproject.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class UIUtils {

    /**
     * Configuration.ORIENTATION_LANDSCAPE when the device stands in landscape at rotation 0 (a
     * tablet), else ORIENTATION_PORTRAIT.
     */
    public static int getDeviceDefaultOrientation(Activity activity) {
        return naturalOrientation(activity);
    }

    static int naturalOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}

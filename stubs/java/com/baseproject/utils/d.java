// Stand-in for the maker's base library class (its name is obfuscated): the device's natural
// orientation for an activity.
package com.baseproject.utils;

import android.app.Activity;

public class d {

    /** Configuration.ORIENTATION_LANDSCAPE (2) or ORIENTATION_PORTRAIT (1). */
    public static int b(Activity activity) {
        return UIUtils.naturalOrientation(activity);
    }
}

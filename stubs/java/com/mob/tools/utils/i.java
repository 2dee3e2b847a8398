// Stand-in for the share SDK tools' cache-folder helper: a folder under the app's cache dir.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class i {
    public static String a(Context context, String name) {
        File dir = new File(context.getCacheDir(), "ShareSDK/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

// Stand-in for the maker's base library class: the memory the system gives an app, in MB.
package com.baseproject.image;

import android.app.ActivityManager;
import android.content.Context;

public class ImageMemoryUtils {

    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
}

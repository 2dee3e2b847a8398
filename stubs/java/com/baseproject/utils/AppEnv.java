// Stand-in for the maker's base library class: what the running platform offers.
package com.baseproject.utils;

import android.os.Build;

public class AppEnv {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}

// Stand-in for the maker's base library class (its name is obfuscated): the memory the system
// gives an app, in MB.
package com.baseproject.image;

import android.content.Context;

public class d {

    public static int a(Context context) {
        return ImageMemoryUtils.getMemoryClass(context);
    }
}

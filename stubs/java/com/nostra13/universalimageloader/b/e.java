// Stand-in for the short-named storage helper of the image loader's app build: hands on to
// the library's StorageUtils.
package com.nostra13.universalimageloader.b;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class e {
    /** The cache directory, on external storage when allowed. */
    public static File a(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}

/*
 * Passes a parameter map to a ShareSDK platform, first saving a viewToShare bitmap as a JPEG file
 * when the map names no imagePath. It writes that path into the map it receives, which is why
 * ShareManager passes a copy.
 */
package com.renvomex.videostore.service.share.impl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.i;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public final class ScreenshotShare {
    /**
     * Returns false, and shares nothing, for a null platform or when reading the map or writing
     * the file throws, for example when imagePath is not a String. Otherwise it calls share and
     * returns true.
     */
    public static boolean share(Platform platform, HashMap<String, Object> shareParams) {
        if (platform == null) {
            return false;
        } else {
            try {
                String imagePath = (String) shareParams.get("imagePath");
                Bitmap viewToShare = (Bitmap) shareParams.get("viewToShare");
                // Without an image path, save the view to share as a screenshot file
                if (TextUtils.isEmpty(imagePath) && viewToShare != null && !viewToShare.isRecycled()) {
                    String cacheDir = i.a(platform.getContext(), "screenshot");
                    // The file is named after the current time in milliseconds.
                    File screenFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    FileOutputStream fos = new FileOutputStream(screenFile);
                    viewToShare.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    shareParams.put("imagePath", screenFile.getAbsolutePath());
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }

            platform.share(new Platform.ShareParams(shareParams));
            return true;
        }
    }
}

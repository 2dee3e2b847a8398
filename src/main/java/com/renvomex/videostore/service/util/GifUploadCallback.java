/*
 * Finishes the GIF fallback started by ResultRunnable. A successful upload stores the returned
 * server URL for the file name through PhotoEditHelper; a failure is only logged and leaves the
 * record unchanged.
 */
package com.renvomex.videostore.service.util;

import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.SokuApi;

final class GifUploadCallback implements SokuApi.UploadCallback {
    final ResultRunnable runnable;

    GifUploadCallback(ResultRunnable resultRunnable) {
        runnable = resultRunnable;
    }

    @Override
    public final void onSuccess(String fileName, String url) {
        PhotoEditHelper.updateServerUrl(fileName, url);
        DebugLog.debug("dingdong", "CropNetVideoTask  uploadGif=uploadSuccess");
    }

    @Override
    public final void onFailure() {
        DebugLog.debug("dingdong", "CropNetVideoTask  uploadGif=uploadError");
    }
}

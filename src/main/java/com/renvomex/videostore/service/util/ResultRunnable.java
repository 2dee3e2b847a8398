/*
 * Runs on a worker thread after a crop broadcast and uploads the result for the image id. It acts
 * only when a photo record exists and its upload flag is non-zero. A successful crop uploads the
 * video. A failed one sets the record to photo type 1, both in memory and in the database, and
 * uploads a GIF instead.
 */
package com.renvomex.videostore.service.util;

import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.DebugLog;

class ResultRunnable implements Runnable {
    final VideoHandleResultReceiver receiver;
    final String imageId;
    final boolean success;

    ResultRunnable(VideoHandleResultReceiver videoHandleResultReceiver, String imgName, boolean videoSuccess) {
        receiver = videoHandleResultReceiver;
        imageId = imgName;
        success = videoSuccess;
    }

    @Override
    public void run() {
        PhotoInfo photoInfo = PhotoEditHelper.getPhotoByFileName(imageId);
        DebugLog.debug("dingdong", "photoInfo  ==" + photoInfo+"photoInfo.getIsUpload()=="+(photoInfo == null ? "null" : String.valueOf(photoInfo.getIsUpload())));
        if (photoInfo != null && photoInfo.getIsUpload() != 0) {
            if (success) {
                PhotoEditUtil.uploadVideo(photoInfo, new VideoUploadCallback(this));
            } else {
                photoInfo.setPhotoType(1);
                PhotoEditHelper.updatePhotoType(imageId);
                PhotoEditUtil.uploadGif(photoInfo, new GifUploadCallback(this));
            }
        }
    }
}

/*
 * Deletes ShareSDK's cached share images in the background: for each storage volume it removes the
 * cache/images folder under ShareSDK and this app's package name. ShareManager starts one after a
 * failed share. Any exception ends the sweep silently, so volumes after a failing one are skipped.
 */
package com.renvomex.videostore.service.share;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;

import java.io.File;
import java.util.ArrayList;

class ShareCacheCleaner extends Thread {
    final ShareManager shareManager;

    ShareCacheCleaner(ShareManager manager) {
        shareManager = manager;
    }

    @Override
    public void run() {
        try {
            ArrayList<StorageInfo.StorageVolume> list = StorageInfo.getStorageVolumes();
            if (!list.isEmpty()) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    String path = list.get(i).path;
                    File externalDir = new File(path + "/ShareSDK/" + SokuApp.getInstance().getPackageName() + "/cache/images");
                    CommonUtil.deleteFile(externalDir);
                }
            }
        } catch (Exception e) {
        }
    }
}

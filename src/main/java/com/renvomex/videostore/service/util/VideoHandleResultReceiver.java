/*
 * Receives video-processing result broadcasts that carry an image_id. Only the two crop actions do
 * work: each starts a new thread running ResultRunnable, with success taken from which action
 * arrived, so lookup and upload stay off the thread that calls onReceive. The photos-to-video and
 * photos-to-GIF actions are accepted but do nothing, and every broadcast is logged with its image
 * id.
 */
package com.renvomex.videostore.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvomex.videostore.utils.DebugLog;

public class VideoHandleResultReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String imgName = intent.getStringExtra("image_id");
        if (TextUtils.equals(action, "com.renvomex.android.action.CORP_VIDEO_FAIL") || TextUtils.equals(action, "com.renvomex.android.action.CORP_VIDEO_SUCCESS")) {
            boolean isSuccess = TextUtils.equals(action, "com.renvomex.android.action.CORP_VIDEO_SUCCESS");
            new Thread(new ResultRunnable(this, imgName, isSuccess)).start();
        } else if (TextUtils.equals(action, "com.renvomex.android.action.PHOTOS2VIDEO_FAIL") || TextUtils.equals(action, "com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS")) {
        } else if (TextUtils.equals(action, "com.renvomex.android.action.PHOTOS2GIF_FAIL") || TextUtils.equals(action, "com.renvomex.android.action.PHOTOS2GIF_SUCCESS")) {
        }
        DebugLog.debug("dingdong",action+":"+imgName);
    }
}

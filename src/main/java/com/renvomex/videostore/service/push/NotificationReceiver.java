/*
 * Handles the broadcasts that notifications fire, switching on the intent action; an action
 * matching none of the branches does nothing. REMOVE only logs a dismissal. START_APP opens
 * HomeActivity, and PLAY_ALBUM, PLAY_PROGRAM and PLAY_UGC open SmallScreenAct with the extras
 * MsgReceiver stored copied across. The retry actions resend a failed GIF or video upload, and the
 * upload actions open a share page built from image_id.
 */
package com.renvomex.videostore.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.search.VideoMode;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Dismissal logs a delnews page click carrying the push message id; a missing mid extra
        // puts null into the map.
        if (TextUtils.equals("com.renvomex.android.action.REMOVE", action)) {
            String mid = intent.getStringExtra("mid");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mid", mid);
            AnalyticsAgent.pageClick(context, "delnews",  "push_notice", null, null,  null, map);
        } else if (TextUtils.equals("com.renvomex.android.action.START_APP", action)) {
            // Analytics
            AnalyticsTracker.trackPushOpen(context, intent.getStringExtra("mid"), "app");
            // Each click logs trackPushOpen with the mid before launching. START_APP and the PLAY
            // actions pass "app", and the upload actions pass "sweb".
            Intent launchIntent = new Intent(context, HomeActivity.class);
            // 在intent传递，when activity opened this intent will be to intent.getIntent();
            launchIntent.putExtra("from_push", true);
            // NEW_TASK is required because a receiver's context is not an Activity;
            // BROUGHT_TO_FRONT is added alongside it on every launch here.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // Analytics
            launchIntent.putExtra("mid", intent.getStringExtra("mid"));
            context.startActivity(launchIntent);
        } else if (TextUtils.equals("com.renvomex.android.action.PLAY_ALBUM", action)) {
            // Analytics
            AnalyticsTracker.trackPushOpen(context, intent.getStringExtra("mid"), "app");
            Intent launchIntent = new Intent(context, SmallScreenAct.class);
            // 在intent传递，when activity opened this intent will be to intent.getIntent();
            launchIntent.putExtra("from_push", true);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // video
            launchIntent.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
            // Album extras carry no type, so the group type above is fixed to VideoTypeMode.主题's
            // value. The id falls back to 0 when the extra is missing.
            launchIntent.putExtra("video_group_id", intent.getLongExtra("video_group_id", 0));
            launchIntent.putExtra("video_group_name", intent.getStringExtra("video_group_name"));
            launchIntent.putExtra("video_group_avatar", intent.getStringExtra("video_group_avatar"));
            launchIntent.putExtra("video_id", intent.getStringExtra("video_id"));

            // Analytics
            launchIntent.putExtra("mid", intent.getStringExtra("mid"));
            context.startActivity(launchIntent);
        } else if (TextUtils.equals("com.renvomex.android.action.PLAY_PROGRAM", action)) {
            // Analytics
            AnalyticsTracker.trackPushOpen(context, intent.getStringExtra("mid"), "app");
            Intent launchIntent = new Intent(context, SmallScreenAct.class);
            // 在intent传递，when activity opened this intent will be to intent.getIntent();
            launchIntent.putExtra("from_push", true);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // video
            launchIntent.putExtra("video_group_type", intent.getIntExtra("video_group_type", 0));
            // The type, copied just above from the cateId-derived extra, and the id both fall back
            // to 0 when missing.
            launchIntent.putExtra("video_group_id", intent.getLongExtra("video_group_id", 0));
            launchIntent.putExtra("video_group_name", intent.getStringExtra("video_group_name"));
            launchIntent.putExtra("video_group_avatar", intent.getStringExtra("video_group_avatar"));
            launchIntent.putExtra("video_id", intent.getStringExtra("video_id"));

            // Analytics
            launchIntent.putExtra("mid", intent.getStringExtra("mid"));
            context.startActivity(launchIntent);
        } else if (TextUtils.equals("com.renvomex.android.action.PLAY_UGC", action)) {
            // Analytics
            AnalyticsTracker.trackPushOpen(context, intent.getStringExtra("mid"), "app");
            // UGC clicks rebuild a VideoMode from the extras, with video_group_name as title and
            // video_group_avatar as logo. It is passed whole under "videomode" with
            // VideoTypeMode.无类型's value as the type, and putExtra accepts it only because
            // VideoMode is Serializable or Parcelable.
            VideoMode videoMode = new VideoMode();
            videoMode.setEncodeVid(intent.getStringExtra("video_id"));
            videoMode.setTitle(intent.getStringExtra("video_group_name"));
            videoMode.setLogo(intent.getStringExtra("video_group_avatar"));
            videoMode.setSeconds(intent.getStringExtra("video_seconds"));
            videoMode.setTotal_pv(intent.getIntExtra("video_total_pv", 0));
            Intent launchIntent = new Intent(context, SmallScreenAct.class);
            // 在intent传递，when activity opened this intent will be to intent.getIntent();
            launchIntent.putExtra("from_push", true);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // video
            launchIntent.putExtra("video_group_type", VideoType.VideoTypeMode.无类型.getValue());
            launchIntent.putExtra("video_id", intent.getStringExtra("video_id"));
            launchIntent.putExtra("videomode", videoMode);
            launchIntent.putExtra("mid", intent.getStringExtra("mid"));
            context.startActivity(launchIntent);
        } else if (TextUtils.equals("com.renvomex.android.action.RETRY_UPLOAD_GIF", action) || TextUtils.equals("com.renvomex.android.action.RETRY_UPLOAD_VIDEO", action)) {
            // pollFailedUpload looks up the failed upload by image_id; when it returns null the
            // broadcast does nothing.
            String imageId = intent.getStringExtra("image_id");
            PhotoInfo uploadGifInfo = PhotoEditUtil.pollFailedUpload(imageId);
            if (uploadGifInfo != null) {
                // mNeedNotifyError is cleared, and the listener saved on the info is reused for
                // the new attempt.
                uploadGifInfo.mNeedNotifyError = false;
                // The action string, not the stored info, picks a video or a GIF upload.
                if (TextUtils.equals("com.renvomex.android.action.RETRY_UPLOAD_VIDEO", action)) {
                    PhotoEditUtil.uploadVideo(uploadGifInfo, uploadGifInfo.mUploadFileListener);
                } else {
                    PhotoEditUtil.uploadGif(uploadGifInfo, uploadGifInfo.mUploadFileListener);
                }
            }
        } else if (TextUtils.equals("com.renvomex.android.action.UPLOAD_GIF", action) || TextUtils.equals("com.renvomex.android.action.UPLOAD_VIDEO", action)) {
            // Analytics
            AnalyticsTracker.trackPushOpen(context, intent.getStringExtra("mid"), "sweb");

            // debugMode chooses the test host over the live one. The path is built from image_id
            // with push=1 appended, so image_id abc gives shareimg_abc.html?push=1, and a missing
            // image_id puts the text null into the path.
            Uri uri;
            if (SokuApp.debugMode) {
                uri = Uri.parse("http://test.media.example/m/t/shareimg_" + intent.getStringExtra("image_id") + ".html" + "?push=1");
            } else {
                uri = Uri.parse("http://www.media.example/m/t/shareimg_" + intent.getStringExtra("image_id") + ".html"+ "?push=1");
            }
            // ACTION_VIEW hands the page to an app that handles the http URI.
            Intent webInent = new Intent(Intent.ACTION_VIEW, uri);
            webInent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webInent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(webInent);
        }
    }
}

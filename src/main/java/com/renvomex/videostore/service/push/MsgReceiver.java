/*
 * Handles push service callbacks. When a register command succeeds, onCommandResult hands the
 * GUID, OS level, app version, device model and analytics key to MiPushClient.a, then runs
 * refreshAlias and refreshTopic. Those two compare the names from MiPushClient.b(context) with the
 * logged-in platform and the saved collections. onReceiveMessage logs an analytics event for every
 * message and, only when pushes are enabled in settings, parses the JSON content and dispatches on
 * its type to one of four handlers. Each handler builds click and delete PendingIntents aimed at
 * NotificationReceiver and posts a notification whose id is the push type.
 */
package com.renvomex.videostore.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.AppConfig;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.utils.AppInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.youku.analytics.AnalyticsAgent;
import com.youku.analytics.utils.Tools;

import java.util.HashMap;
import java.util.List;

public class MsgReceiver extends PushMessageReceiver {

    /**
     * Type codes from the content's "type" field. Each also serves as the id passed to notify, so
     * a new push of one type replaces the notification still shown for that type.
     */
    private static final int PUSH_TYPE_MESSAGE = 1;
    private static final int PUSH_TYPE_UGC = 2;
    private static final int PUSH_TYPE_ALBUM = 3; // 主题
    private static final int PUSH_TYPE_PROGRAM = 4; // 节目

    /**
     * 1_uid
     * 2_uid
     * 3_uid
     * 5_uid
     */
    public static void refreshAlias(Context context) {
        // Each list entry with a 1_, 2_, 3_ or 5_ prefix goes to the two-argument b, and the
        // javadoc's N_uid forms match what the logged-in branch below builds.
        List<String> aliases = MiPushClient.b(context);
        for (String alias : aliases) {
            if (alias.startsWith("1_")
                    || alias.startsWith("2_")
                    || alias.startsWith("3_")
                    || alias.startsWith("3_")
                    || alias.startsWith("5_")) {
                MiPushClient.b(context, alias);
            }
        }
        Platform platform = MeFragment.getLoggedPlatform();
        if (platform != null) {
            // The name is "<platform id>_<user id>": id 1 with user id 99 gives "1_99", which the
            // prefix test above matches on a later call. With no logged platform, only the loop
            // runs.
            MiPushClient.a(context, platform.getId()+"_"+platform.getDb().getUserId());
        }
    }

    /**
     * topic + topicId
     * program + programId
     * 保留os
     * 保留app
     * 保留Build.MODEL
     * 保留guid
     */
    public static void refreshTopic(Context context) {
        List<String> topics = MiPushClient.b(context);
        String clientId = Tools.getGUID(context);
        // The os- and app-prefixed names, the device model, the analytics key and the GUID match
        // the names built in onCommandResult and are skipped. Every other topic, including
        // "topic"/"program" names from an earlier call, goes to b. For example, versionCode 42
        // gives "app42", which is skipped.
        for (String topic : topics) {
            if (topic.startsWith("os")) {
                continue;
            } else if (topic.startsWith("app")) {
                continue;
            } else if (TextUtils.equals(Build.MODEL, topic)) {
                continue;
            } else if (TextUtils.equals(clientId, topic)) {
                continue;
            } else if (TextUtils.equals(AppConfig.analyticsAppKey, topic)) {
                continue;
            }
            MiPushClient.b(context, topic);
        }

        // Each saved collection is then handed to a, as "topic"+mId when mType equals
        // VideoTypeMode.主题's value and as "program"+mId otherwise. So id 7 of that type gives
        // "topic7", and id 7 of any other type gives "program7". With no collections, only the
        // loop above runs.
        List<CollectionEntity> collections = CollectionDao.getAllCollections();
        for (CollectionEntity collection : collections) {
            if (collection.mType == VideoType.VideoTypeMode.主题.getValue()) {
                MiPushClient.a(context, "topic" + collection.mId);
            } else {
                MiPushClient.a(context, "program"+ collection.mId);
            }
        }
    }

    /**
     * Public single-name wrappers around MiPushClient.b and, below, MiPushClient.a for callers
     * outside this class. The next refreshTopic sends any name not among its skipped device-wide
     * forms to b.
     */
    public static void removeTopic(Context context, String s) {
        MiPushClient.b(context, s);
    }

    public static void addTopic(Context context, String s) {
        MiPushClient.a(context, s);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessge) {
        // Only a register result with code 0 leads to calls in this method.
        String command = miPushCommandMessge.getCommand();
        if ("register".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
                // The device-wide names, such as "os19" on API level 19, are the forms
                // refreshTopic skips, so refreshTopic, run last, leaves them out of its b calls.
                String clientId = Tools.getGUID(context);
                MiPushClient.a(context, clientId);
                // 系统版本
                String os = "os" + Build.VERSION.SDK_INT;
                MiPushClient.a(context, os);
                // 版本号
                String app = "app" + AppInfo.versionCode;
                MiPushClient.a(context, app);
                // 手机型号
                MiPushClient.a(context, Build.MODEL);
                MiPushClient.a(context, AppConfig.analyticsAppKey);
                // alias
                refreshAlias(context);
                // 主题
                refreshTopic(context);
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessge.getResultCode() == 0L) {
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // setp is 0 when pushes are enabled and 1 when they are not. The sendnews event with setp
        // and the message id is tracked for every message, before the setting decides whether a
        // notification is built.
        int setp = SettingsManager.getInstance().isReceivePush() ? 0 : 1;
        String mid = message.getMessageId();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("setp", String.valueOf(setp));
        map.put("mid", mid);
        AnalyticsAgent.trackExtendCustomEvent(context, "sendnews", "push_notice", null, null, map);

        // 是否接收推送
        if (SettingsManager.getInstance().isReceivePush()) {
            JSONObject data = null;
            // type : 1-文本内容 2-ugc短视频 3-主题 4-节目
            try {
                // A parse failure is logged and leaves data null, so the message is dropped
                // without a notification.
                data = JSON.parseObject(message.getContent());
            } catch (Exception e) {
                DebugLog.logError("!!!", "parseObject", e);
            }
            if (data != null) {
                // getIntValue gives 0 for a missing type, which reaches default and shows nothing.
                // Each case passes the inner "data" object and the message id, which
                // NotificationReceiver later reads back as the mid extra for analytics.
                int type = data.getIntValue("type");

                switch (type) {
                    case PUSH_TYPE_MESSAGE:
                        JSONObject messageData = data.getJSONObject("data");
                        handleMessage(context, messageData, message.getMessageId());
                        break;
                    case PUSH_TYPE_UGC:
                        JSONObject ugcData = data.getJSONObject("data");
                        // An "icon" of 1 makes the play overlay visible in the custom layout; 0, a
                        // missing key or any other value hides it.
                        boolean isShowPlayIcon = data.getIntValue("icon") == 1;
                        handleUgc(context, ugcData, isShowPlayIcon, message.getMessageId(), message.getTitle());
                        break;
                    case PUSH_TYPE_ALBUM:
                        JSONObject albumData = data.getJSONObject("data");
                        boolean isShowPlayIconAlbum = data.getIntValue("icon") == 1;
                        handleAlbum(context, albumData, isShowPlayIconAlbum, message.getMessageId(),
                                message.getTitle(), message.getDescription());
                        break;
                    case PUSH_TYPE_PROGRAM:
                        JSONObject programData = data.getJSONObject("data");
                        boolean isShowPlayIconProgram = data.getIntValue("icon") == 1;
                        handleProgram(context, programData, isShowPlayIconProgram, message.getMessageId(),
                                message.getTitle(), message.getDescription());
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Program push: cateId, programmeId, name and vpic from data become PLAY_PROGRAM extras, which
     * NotificationReceiver copies into the SmallScreenAct launch intent.
     */
    private void handleProgram(final Context context, JSONObject data, final boolean isShowPlayIcon, String messageId, final String title, final String desc) {
        JSONObject showVideo = data.getJSONObject("showVideo");
        // showVideo supplies encodeVid for the video_id extra and logo as the cover image loaded
        // for the custom layout.
        String encodeVid = showVideo.getString("encodeVid");
        final String logo = showVideo.getString("logo");

        Intent play = new Intent(context, NotificationReceiver.class);
        play.setAction("com.renvomex.android.action.PLAY_PROGRAM");
        play.putExtra("video_group_type", data.getIntValue("cateId"));
        play.putExtra("video_group_id", data.getLongValue("programmeId"));
        play.putExtra("video_group_name", data.getString("name"));
        play.putExtra("video_group_avatar", data.getString("vpic"));
        play.putExtra("video_id", encodeVid);
        play.putExtra("mid", messageId);
        // Request code 4 is shared with the delete intent below, yet the two stay separate
        // PendingIntents because their actions differ. FLAG_UPDATE_CURRENT replaces the extras of
        // a matching existing PendingIntent, so the newest program push decides what an older
        // notification's click opens.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4, play, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent removeIntent = new Intent(context, NotificationReceiver.class);
        removeIntent.setAction("com.renvomex.android.action.REMOVE");
        removeIntent.putExtra("mid", messageId);
        final PendingIntent removeIntent2 = PendingIntent.getBroadcast(context, 4, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Declared final because the image callback below finishes and posts this builder after
        // the method has returned.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 通知默认效果
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 自动清除
        builder.setAutoCancel(true);

        // 5.0以下在status状态栏显示
        builder.setTicker(title);

        builder.setSmallIcon(R.drawable.notifaction_icon);

        // Title
        builder.setContentTitle(title);
        // text
        builder.setContentText(desc);

        // 设置点击事件
        builder.setContentIntent(pendingIntent);
        // 删除事件
        builder.setDeleteIntent(removeIntent2);

        // 设置大图标
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notifaction_logo);
        builder.setLargeIcon(bitmap);

        // The notification is posted only from this callback and only with a non-null bitmap;
        // until then nothing is shown. The builder keeps the standard title, text, intents and
        // default large icon, and setContent swaps in the custom view.
        ImageLoader.getInstance().loadImage(logo, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // 设置自定义view
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_program);
                    contentView.setTextViewText(R.id.tv_title, title);
                    contentView.setTextViewText(R.id.tv_desc, desc);
                    contentView.setImageViewBitmap(R.id.iv_pic, bitmap);
                    contentView.setViewVisibility(R.id.iv_play, isShowPlayIcon ? View.VISIBLE : View.GONE);
                    builder.setContent(contentView);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 4 replaces any program notification still on screen.
                    notificationManager.notify(PUSH_TYPE_PROGRAM, builder.build());
                }
            }
        });
    }

    /**
     * Plain-text push: title and desc come from data, and the notification is posted at once with
     * the standard layout and opens the app through START_APP.
     */
    private void handleMessage(Context context, JSONObject messageData, String messageId) {
        String title = messageData.getString("title");
        String desc = messageData.getString("desc");
        // A null or empty title ends the method here, before any intent is built or anything is
        // posted.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent playIntent = new Intent(context, NotificationReceiver.class);
        playIntent.putExtra("mid", messageId);
        playIntent.setAction("com.renvomex.android.action.START_APP");
        // Request code 1, with the START_APP and REMOVE PendingIntents kept apart by their action
        // strings, as in handleProgram.
        final PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent removeIntent = new Intent(context, NotificationReceiver.class);
        removeIntent.setAction("com.renvomex.android.action.REMOVE");
        removeIntent.putExtra("mid", messageId);
        final PendingIntent removeIntent1 = PendingIntent.getBroadcast(context, 1, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 通知默认效果
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 自动清除
        builder.setAutoCancel(true);
        // 5.0以下在status状态栏显示
        builder.setTicker(title);

        builder.setSmallIcon(R.drawable.notifaction_icon);

        // Title
        builder.setContentTitle(title);
        // text
        builder.setContentText(desc);

        // 设置点击事件
        builder.setContentIntent(pendingIntent1);
        // 删除事件
        builder.setDeleteIntent(removeIntent1);

        // 设置大图标
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notifaction_logo);
        builder.setLargeIcon(bitmap);

        // Posted synchronously with id 1, which replaces any earlier text notification.
        notificationManager.notify(PUSH_TYPE_MESSAGE, builder.build());
    }

    /**
     * UGC push: the notification title is the message title passed in, while the video's own title
     * from data goes only into the PLAY_UGC extras as video_group_name.
     */
    private void handleUgc(final Context context, JSONObject ugcData, final boolean isShowPlayIcon, String messageId, final String title) {
        final String videoTitle = ugcData.getString("title");
        final String videoCode = ugcData.getString("encodeVid");
        final String videoCover = ugcData.getString("logo");
        // videoPlayCount becomes the notification text, the formatted count plus a fixed suffix,
        // in both the standard and the custom view.
        final long videoPlayCount = ugcData.getLongValue("total_pv");

        Intent playIntent = new Intent(context, NotificationReceiver.class);
        playIntent.setAction("com.renvomex.android.action.PLAY_UGC");
        playIntent.putExtra("video_group_name", videoTitle);
        playIntent.putExtra("video_group_avatar", videoCover);
        playIntent.putExtra("video_seconds", ugcData.getString("seconds"));
        // total_pv is read as a long for the displayed count and as an int for this extra, which
        // NotificationReceiver reads with getIntExtra and a default of 0.
        playIntent.putExtra("video_total_pv", ugcData.getIntValue("total_pv"));
        playIntent.putExtra("video_id", videoCode);
        playIntent.putExtra("mid", messageId);
        // Request code 2 is shared with the delete intent, and their different actions keep them
        // separate. FLAG_UPDATE_CURRENT lets the newest UGC push set the extras.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent removeIntent = new Intent(context, NotificationReceiver.class);
        removeIntent.setAction("com.renvomex.android.action.REMOVE");
        removeIntent.putExtra("mid", messageId);
        final PendingIntent removeIntent2 = PendingIntent.getBroadcast(context, 2, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 通知默认效果
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 自动清除
        builder.setAutoCancel(true);

        // 5.0以下在status状态栏显示
        builder.setTicker(title);

        builder.setSmallIcon(R.drawable.notifaction_icon);
        // Title
        builder.setContentTitle(title);
        // text
        builder.setContentText(VideoUtils.formatCount(videoPlayCount) + "次播放");

        // 设置点击事件
        builder.setContentIntent(pendingIntent);
        // 删除事件
        builder.setDeleteIntent(removeIntent2);

        // 设置大图标
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notifaction_logo);
        builder.setLargeIcon(bitmap);
        // videoCover is both the cover loaded here and the video_group_avatar extra, which becomes
        // the VideoMode logo on click.
        ImageLoader.getInstance().loadImage(videoCover, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // 设置自定义view
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_ugc);
                    contentView.setTextViewText(R.id.tv_title, title);
                    contentView.setTextViewText(R.id.tv_desc, VideoUtils.formatCount(videoPlayCount) + "次播放");
                    contentView.setImageViewBitmap(R.id.iv_pic, bitmap);
                    contentView.setViewVisibility(R.id.iv_play, isShowPlayIcon ? View.VISIBLE : View.GONE);
                    builder.setContent(contentView);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 2; as in the other image handlers, a null bitmap leaves no notification.
                    notificationManager.notify(PUSH_TYPE_UGC, builder.build());
                }
            }
        });
    }

    /**
     * Album push: id, name and headImg from data and encodeVid from showVideo become PLAY_ALBUM
     * extras. No type is read, because NotificationReceiver sets the group type for album clicks
     * itself.
     */
    private void handleAlbum(final Context context, JSONObject data, final boolean isShowPlayIcon,
            String messageId, final String title, final String desc) {
        String albumName = data.getString("name");
        JSONObject showVideo = data.getJSONObject("showVideo");
        String encodeVid = showVideo.getString("encodeVid");
        final String logo = showVideo.getString("logo");

        Intent play = new Intent(context, NotificationReceiver.class);
        play.setAction("com.renvomex.android.action.PLAY_ALBUM");
        play.putExtra("video_group_id", data.getLongValue("id"));
        play.putExtra("video_group_name", albumName);
        play.putExtra("video_group_avatar", data.getString("headImg"));
        play.putExtra("video_id", encodeVid);
        play.putExtra("mid", messageId);
        // Request code 3 is shared with the delete intent below and kept apart from it by action.
        // Across the four push types, codes 1 to 4 give each type its own pair.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, play, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent removeIntent = new Intent(context, NotificationReceiver.class);
        removeIntent.setAction("com.renvomex.android.action.REMOVE");
        removeIntent.putExtra("mid", messageId);
        final PendingIntent removeIntent2 = PendingIntent.getBroadcast(context, 3, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 通知默认效果
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 自动清除
        builder.setAutoCancel(true);

        // 5.0以下在status状态栏显示
        builder.setTicker(title);

        builder.setSmallIcon(R.drawable.notifaction_icon);

        // Title
        builder.setContentTitle(title);
        // text
        builder.setContentText(desc);

        // 设置点击事件
        builder.setContentIntent(pendingIntent);
        // 删除事件
        builder.setDeleteIntent(removeIntent2);

        // 设置大图标
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notifaction_logo);
        builder.setLargeIcon(bitmap);

        ImageLoader.getInstance().loadImage(logo, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // 设置自定义view
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_album);
                    contentView.setTextViewText(R.id.tv_title, title);
                    contentView.setTextViewText(R.id.tv_desc, desc);
                    contentView.setImageViewBitmap(R.id.iv_pic, bitmap);
                    contentView.setViewVisibility(R.id.iv_play, isShowPlayIcon ? View.VISIBLE : View.GONE);
                    builder.setContent(contentView);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 3 replaces any album notification still shown.
                    notificationManager.notify(PUSH_TYPE_ALBUM, builder.build());
                }
            }
        });
    }
}

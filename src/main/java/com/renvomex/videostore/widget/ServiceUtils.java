/*
 * Keeps the widget's clips refreshing. scheduleUpdate arms a repeating alarm that broadcasts the
 * widget's update action to this package every half hour. startUpdateService, after a delay on the
 * main thread, starts whichever update service suits the device unless one by that class name is
 * already running. init only arms the alarm and starts no service.
 */
package com.renvomex.videostore.widget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.player.util.DeviceUtil;

import java.util.List;

/**
 * Starts the widget's update service (the list one where TextureView is supported, else the paged
 * one) and arms the periodic refresh of its clips.
 */
public class ServiceUtils {
    /** Period of the widget's clip refresh. */
    private static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    public static void init(Context context) {
        scheduleUpdate(context);
    }

    /**
     * Matches running services by class name only; it returns false when nothing matches or the
     * system gives back no list.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than only the first few.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Repeats the refresh broadcast that a running update service listens to. */
    public static void scheduleUpdate(Context context) {
        Intent intent = new Intent(SokuWidget.updateAction).setPackage(context.getPackageName());
        // The fixed request code 10 and FLAG_UPDATE_CURRENT make each call yield the same
        // PendingIntent, so calling again replaces the earlier alarm rather than adding a second
        // one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the first broadcast comes one interval
        // after the call, not at once: with a thirty-minute interval, the first refresh is thirty
        // minutes out.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_INTERVAL,
                UPDATE_INTERVAL, pending);
    }

    public static void startUpdateService(Context context, int delayMs) {
        // The application context is held so the delayed runnable keeps no activity alive.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The service is chosen and the running check is made when the runnable fires, not
                // when the call is made.
                Class<?> service = DeviceUtil.isAndroidSupportTextureView()
                        ? SokuUpdateListService.class : SokuUpdateService.class;
                if (!isServiceRunning(app, service.getName())) {
                    app.startService(new Intent(app, service));
                }
            }
        }, delayMs);
    }
}

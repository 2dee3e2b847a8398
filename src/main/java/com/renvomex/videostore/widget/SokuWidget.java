/*
 * Receives the widget's broadcasts and starts or stops the service that draws it: widget updates
 * and boot call ServiceUtils.startUpdateService with 3000 or 5000, and disabling the last widget
 * stops whichever service the device's TextureView support selects. The static action strings are
 * the actions SokuUpdateService's receiver registers.
 */
package com.renvomex.videostore.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.youku.player.util.DeviceUtil;

public class SokuWidget extends AppWidgetProvider {
    /**
     * Each action maps to one handler in SokuUpdateService's receiver.
     */
    public static String updateAction = "widget_soku_update_action";
    public static String downloadAction = "widget_soku_download_action";
    public static String switchAction = "widget_soku_switch_action";
    public static String playAction = "widget_soku_play_action";
    public static String clickAction = "widget_soku_click_action";
    public static String pageAction = "widget_soku_page_action";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.d("SokuWidget", "SokuWidget  onUpdate");
        ServiceUtils.startUpdateService(context, 3000);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        Log.d("SokuWidget", "SokuWidget  onDisabled");

        // TextureView support decides which of two service classes is in use, so only that one is
        // checked by class name and stopped.
        if (DeviceUtil.isAndroidSupportTextureView()) {
            if (ServiceUtils.isServiceRunning(context, "com.renvomex.videostore.widget.SokuUpdateListService")) {
                context.stopService(new Intent(context, SokuUpdateListService.class));
            }
        } else {
            if (ServiceUtils.isServiceRunning(context, "com.renvomex.videostore.widget.SokuUpdateService")) {
                context.stopService(new Intent(context, SokuUpdateService.class));
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.d("SokuWidget", "SokuWidget  onDeleted");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate,
        // onDeleted and onDisabled before the checks below run.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("SokuWidget", "SokuWidget  onReceive action = " + action);

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            ServiceUtils.startUpdateService(context, 3000);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ServiceUtils.startUpdateService(context, 5000);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            ServiceUtils.startUpdateService(context, 0);
        }
    }

}

/*
 * Checks each storage volume for free space. When at least one is short, it shows a dialog whose
 * main action sends the user either to the system app manager or to the app's download screen;
 * when none is short, it only shows a toast. The activity given at construction starts those
 * screens and shows the error toasts. dismiss() closes the dialog kept from the last show().
 */
package com.renvomex.videostore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CacheDownloadUtil;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.ToastUtil;

import java.util.List;
import java.util.Map;

public final class StorageCleanDialog {

    private Activity activity;

    private TextView tipText;

    /**
     * Assigned only when show() finds a short volume; otherwise it stays null or keeps the earlier
     * dialog.
     */
    private AlertDialog dialog;

    public StorageCleanDialog(Activity act) {
        this.activity = act;
    }

    /**
     * The layout is inflated from the application context with no parent, which is what the lint
     * suppression covers.
     */
    @SuppressLint("InflateParams")
    public final void show() {
        LayoutInflater inflater = LayoutInflater.from(SokuApp.appContext);
        View layout = inflater.inflate(R.layout.view_only_text, null);
        tipText = (TextView) layout.findViewById(R.id.id_conts);
        boolean show = false;
        int count = 0;
        // Count the storage volumes that lack free space
        List<StorageInfo.StorageVolume> volumes = StorageInfo.getVolumes();
        // Example: two short volumes give count 2 and the message naming both phone and SD card.
        // One short volume gives the phone-only message. An empty volume list gives count 0 and
        // only the toast.
        for (StorageInfo.StorageVolume volume : volumes) {
            boolean enoughSpace = CacheDownloadUtil.hasEnoughSpace(volume.path);
            if (!enoughSpace) count++;
        }
        if (count != 0) {
            show = true;
            if (count == 1) {
                tipText.setText("手机空间不足，请释放空间");
            } else {
                tipText.setText("手机、SD卡空间不足，请释放空间");
            }
        }
        if (show) {
            dialog = new CustomAlertDialog.CustomAlertDialogBuilder(activity)
                    .withView(layout)
                    .withPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.showToast("取消缓存");
                        }
                    })
                    .withForcedNegativeButton("去清理", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map downloadTasks = DownloadManager.getInstance()
                                    .getTasks();
                            // With no download tasks, the system app management screen is opened
                            // by explicit component. A refusal or a missing screen is reported in
                            // a toast instead of throwing.
                            if (downloadTasks == null || downloadTasks.isEmpty()) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.MAIN");
                                intent.setClassName("com.android.settings",
                                        "com.android.settings.ManageApplications");
                                try {
                                    activity.startActivity(intent);
                                } catch (SecurityException e) {
                                    Toast.makeText(activity, "没有权限打开应用管理器，请自行清理", Toast.LENGTH_SHORT).show();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(activity, "请安装应用管理器", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With tasks present, the download screen opens instead, with two
                                // string extras.
                                Intent intent = new Intent(SokuApp.appContext, DownloadAct.class);
                                intent.putExtra("downloadAct", "down");
                                intent.putExtra("gtDownload", "ed");
                                activity.startActivity(intent);
                            }
                        }
                    }).show();
        } else {
            ToastUtil.showToastRes(R.string.download_no_sdcard);
        }
    }

    /**
     * Does nothing when show() never built a dialog or the dialog is already closed.
     */
    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

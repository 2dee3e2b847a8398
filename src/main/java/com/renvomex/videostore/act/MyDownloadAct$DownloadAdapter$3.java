/*
 * Click handler bound to one row's DownloadInfo that pauses or starts that task, reaching the
 * activity through the adapter's this$0 field to show toasts.
 */
package com.renvomex.videostore.act;

import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.DownloadUtils;

final class MyDownloadAct$DownloadAdapter$3
        implements View.OnClickListener {
    MyDownloadAct$DownloadAdapter$3(MyDownloadAct.DownloadAdapter ownerAdapter, DownloadInfo info) {
        outerAdapter = ownerAdapter;
        this.info = info;
    }

    final MyDownloadAct.DownloadAdapter outerAdapter;
    final DownloadInfo info;


    @Override
    public final void onClick(View v) {

        // States 0, 5 and -1 pause; states 2 and 3 try to start; any other state leaves the switch
        // with no action, as it has no default branch.
        switch (info.state) {
            case 0:
            case 5:
            case -1:
                DownloadManager.getInstance().pauseDownload(info.taskId);
                break;
            case 3:
            case 2:
                // Start checks run in order: internet, then SD card, then a network rule allowing
                // Wi-Fi, manager-wide mobile downloads or this task's sureCan3gCache flag; the
                // first failure shows its toast and stops.
                if (!DownloadUtils.hasInternet()) {
                    outerAdapter.this$0.showToast(R.string.tips_no_network);
                } else if (!DownloadUtils.hasSdCard()) {
                    outerAdapter.this$0.showToast(R.string.download_no_sdcard);
                } else if (DownloadUtils.isWifi() || DownloadManager.getInstance().canUse3GDownload() || info.sureCan3gCache) {
                    DownloadManager.getInstance().startDownload(info.taskId);
                } else {
                    outerAdapter.this$0.showToast(R.string.toast_download_mobi_cannot);
                }
                break;
        }
    }

}

/*
 * Single button that either pauses or starts all tasks, deciding from the manager's current
 * downloading map rather than a stored flag.
 */
package com.renvomex.videostore.act;

import android.view.View;

import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;

import java.util.Iterator;

final class MyDownloadAct$DownloadAdapter$4
        implements View.OnClickListener {
    MyDownloadAct$DownloadAdapter$4(MyDownloadAct.DownloadAdapter ownerAdapter) {
        outerAdapter = ownerAdapter;
    }

    final MyDownloadAct.DownloadAdapter outerAdapter;

    @Override
    public final void onClick(View v) {
        boolean hasDownloading = false;

        Iterator<DownloadInfo> iterator = DownloadManager
                .getInstance().getDownloadingData().values().iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            // States 0 and 5 count as active, and the scan stops at the first one; if one is found
            // everything is paused, otherwise, including for an empty map, everything is started.
            if (info.getState() == 0
                    || info.getState() == 5) {
                hasDownloading = true;
                break;
            }
        }
        if (hasDownloading) {
            DownloadManager.getInstance().pauseAllTask();
        } else {
            DownloadManager.getInstance().startAllTask();
        }

    }
}

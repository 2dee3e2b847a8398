/*
 * Download listener for MyDownloadAct: data changes post message 0 to the activity's handler after
 * 220 ms, while progress changes go straight to the adapter's refreshItem without a full reload.
 */
package com.renvomex.videostore.act;

import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadListener;

final class MyDownloadAct$3$1
        implements DownloadListener {
    MyDownloadAct$3$1(MyDownloadAct$3 that) {
        outerRunnable = that;
    }

    final MyDownloadAct$3 outerRunnable;

    @Override
    public final void onDataChanged() {
        outerRunnable.outerAct.handler.sendEmptyMessageDelayed(
                0, 220L);
    }

    @Override
    public final void onProgressChanged(DownloadInfo info) {
        outerRunnable.outerAct.adapter.refreshItem(info);
    }
}

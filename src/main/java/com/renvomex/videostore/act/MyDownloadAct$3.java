/*
 * Deferred registration step for MyDownloadAct: when DownloadUtils reports an SD card, it creates
 * the listener, stores it in the activity's downloadListener field and registers it with
 * DownloadManager; otherwise nothing is registered.
 */
package com.renvomex.videostore.act;

import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.DownloadUtils;

class MyDownloadAct$3
        implements Runnable {
    MyDownloadAct$3(MyDownloadAct my) {
        outerAct = my;
    }

    final MyDownloadAct outerAct;

    @Override
    public void run() {
        if (DownloadUtils.hasSdCard()) {
            outerAct.downloadListener = new MyDownloadAct$3$1(this);
            DownloadManager.getInstance().registerCallback(outerAct.downloadListener);
        }
    }
}

/*
 * Click handler for one row's delete control in MyDownloadAct's adapter. It deletes that row's
 * task by taskId, raises needsRefresh on four classes, then has the owning activity, reached
 * through the adapter's this$0 field, run refreshAfterDelete.
 */
package com.renvomex.videostore.act;

import android.view.View;

import com.renvomex.videostore.fragment.DownloadFragment;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;

final class MyDownloadAct$DownloadAdapter$2
        implements View.OnClickListener {
    MyDownloadAct$DownloadAdapter$2(MyDownloadAct.DownloadAdapter ownerAdapter, DownloadInfo info) {
        outerAdapter = ownerAdapter;
        this.info = info;
    }

    final MyDownloadAct.DownloadAdapter outerAdapter;
    final DownloadInfo info;


    @Override
    public final void onClick(View v) {

        DownloadManager.getInstance().deleteDownloading(info.taskId);
        CollectionAct.needsRefresh = true;
        DownloadFragment.needsRefresh = true;
        SmallScreenAct.needsRefresh = true;
        MyDownloadAct.needsRefresh = true;
        outerAdapter.this$0.refreshAfterDelete();

    }
}

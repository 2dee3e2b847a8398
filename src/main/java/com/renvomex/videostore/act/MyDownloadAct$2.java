/*
 * Handles taps on MyDownloadAct's list by reading the activity's editMode, adapter and
 * downloadList fields directly. In edit mode a tap toggles the row's selection; otherwise it opens
 * playback or the download list.
 */
package com.renvomex.videostore.act;

import android.view.View;
import android.widget.AdapterView;

import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.service.download.DownloadInfo;

final class MyDownloadAct$2
        implements AdapterView.OnItemClickListener {
    MyDownloadAct$2(MyDownloadAct myDownloadAct) {
        outerAct = myDownloadAct;
    }

    final MyDownloadAct outerAct;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if (outerAct.editMode) {
            outerAct.adapter.toggleItem(position);
        } else {
            DownloadInfo clickedTask = outerAct.downloadList
                    .get(position);
            // States 1 and 4 open playback: a cateId equal to the 无类型 value goes to
            // turnToVideoPlay, any other to turnToSinglePlay; every other state opens the download
            // list.
            if (clickedTask.getState() == 1
                    || clickedTask.getState() == 4) {
                if (clickedTask.cateId == VideoType.VideoTypeMode.无类型
                        .getValue()) {
                    outerAct.turnToVideoPlay(clickedTask);

                } else {
                    outerAct.turnToSinglePlay(clickedTask);
                }
            } else {
                outerAct.turnToDownloadList();
            }
        }
    }
}

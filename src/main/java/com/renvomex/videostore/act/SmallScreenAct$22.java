/*
 * Handles taps on rows of the owner's series list when it holds SearchItem2 entries, keyed by
 * getCodeId(). In edit mode only an item with no entry in downloadManager2's state map and a
 * download limit of zero or less goes to updateRelatedDownloadState; every other item gets the
 * unselect toast. Outside edit mode the tap is logged under the "play_ugc" page and the video
 * plays in the owner's current group unless it is already the one playing.
 */
package com.renvomex.videostore.act;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.search.SearchItem2;
import com.youku.analytics.AnalyticsAgent;

final class SmallScreenAct$22 implements AdapterView.OnItemClickListener {
    final SmallScreenAct owner;

    SmallScreenAct$22(SmallScreenAct act) {
        this.owner = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchItem2 item = (SearchItem2) parent.getAdapter().getItem(position);
        if ((item != null) && (item.getCodeId() != null)) {
            if (this.owner.editMode) {
                if (this.owner.downloadManager2.getDownloadStateMap().get(item.getCodeId()) == null && item.getDownloadLimit() <= 0) {
                    ImageView check = (ImageView) this.owner.seriesListView.findViewWithTag(item.getCodeId());
                    this.owner.updateRelatedDownloadState(item, check);
                } else {
                    this.owner.showToastResource(R.string.toast_download_unselect);
                }
            } else {
                AnalyticsAgent.pageClick(this.owner.activity, "play", "play_ugc", null,
                        "s1.play_ugc.plist.1_" + item.getCodeId() + "_" + position, null, null);
                // All three checks must hold to skip playback, so a paused or different video is
                // started through playVideoGroup, after which refreshAdapters redraws the lists.
                if ((this.owner.getMediaPlayerDelegate().videoInfo != null)
                        && (item.getCodeId().equals(this.owner.getMediaPlayerDelegate().videoInfo.getVid()))
                        && (this.owner.getMediaPlayerDelegate().isPlaying())) {
                    this.owner.showToast("正在播放");
                } else {
                    this.owner.playVideoGroup(item.getCodeId(), this.owner.videoGroupId,
                            this.owner.videoGroupName, this.owner.videoGroupType);
                    this.owner.refreshAdapters();
                }
            }
        }
    }
}

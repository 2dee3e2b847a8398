/*
 * Handles taps on rows of the owner's series list of VideoCollection items, working on the owner
 * activity's shared state. In edit mode a tap changes a row's download mark: items with a download
 * limit get a fixed icon, items not yet in downloadManager2's state map go to
 * updateThemeDownloadState, and others get a toast. Outside edit mode the tap is logged and the
 * item's video plays in the owner's current group, unless it is already playing.
 */
package com.renvomex.videostore.act;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoCollection;
import com.youku.analytics.AnalyticsAgent;

final class SmallScreenAct$21 implements AdapterView.OnItemClickListener {
    final SmallScreenAct owner;

    SmallScreenAct$21(SmallScreenAct act) {
        this.owner = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoCollection.VideoItem item = (VideoCollection.VideoItem) parent.getAdapter().getItem(position);
        // Rows with no item or no encodeVid are ignored in both modes.
        if ((item != null) && (item.encodeVid != null)) {
            if (this.owner.editMode) {
                if (item.downloadLimit > 0) {
                    // The row's check image is found by its tag, which must equal the item's
                    // encodeVid.
                    ImageView check = (ImageView) this.owner.seriesListView.findViewWithTag(item.encodeVid);
                    check.setImageResource(R.drawable.ic_xiazai_zhihui);
                } else if (this.owner.downloadManager2.getDownloadStateMap().get(item.encodeVid) == null) {
                    ImageView check = (ImageView) this.owner.seriesListView.findViewWithTag(item.encodeVid);
                    this.owner.updateThemeDownloadState(item, check);
                } else {
                    this.owner.showToastResource(R.string.toast_download_unselect);
                }
            } else {
                // For group 12, vid "XA1" at position 3 the logged path is
                // "s1.play_topic12.plist.1_XA1_3".
                AnalyticsAgent.pageClick(this.owner.activity, "play",
                        "play_topic" + this.owner.videoGroupId, null,
                        "s1.play_topic" + this.owner.videoGroupId + ".plist.1_" + item.encodeVid + "_" + position, null,
                        null);
                if ((this.owner.getMediaPlayerDelegate().videoInfo != null)
                        && (item.encodeVid.equals(this.owner.getMediaPlayerDelegate().videoInfo.getVid()))
                        && (this.owner.getMediaPlayerDelegate().isPlaying())) {
                    this.owner.showToast("正在播放");
                } else {
                    this.owner.playVideoGroup(item.encodeVid, this.owner.videoGroupId,
                            this.owner.videoGroupName, this.owner.videoGroupType);
                    this.owner.refreshAdapters();
                }
            }
        }
    }
}

package com.renvomex.videostore.act;

import android.view.View;
import android.widget.AdapterView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;
import com.youku.analytics.AnalyticsAgent;

/**
 * Click handler for the series badge grid: in edit mode it queues the clicked episode for
 * download, otherwise it plays it.
 */
final class SmallScreenAct$6 implements AdapterView.OnItemClickListener {
    final SmallScreenAct owner;

    SmallScreenAct$6(SmallScreenAct act) {
        this.owner = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Badge badge = (Badge) parent.getAdapter().getItem(position);

        // The badge URL serves as the video id throughout. Badges without one are ignored.
        String videoId = badge.getUrl();

        if (videoId == null) {
            return;
        }

        if (this.owner.editMode) {
            // The network and support checks run first, so a refused request records no tracking
            // event and starts no download.
            if (!CommonUtil.isNetworkAvailable()) {
                this.owner.showToastResource(R.string.toast_network_unavailable);
                return;
            } else if (VideoUtils.isSupported(badge)) {
                // Tracked with 3 when the clicked episode is the current nowVid, otherwise with 4.
                if (VideoUtils.hasNowPlaying(this.owner.activity) && videoId.equals(this.owner.getMediaPlayerDelegate().nowVid)) {
                    AnalyticsTracker.trackSeriesDown(this.owner.activity, this.owner.videoGroupId, videoId, 3);
                } else {
                    AnalyticsTracker.trackSeriesDown(this.owner.activity, this.owner.videoGroupId, videoId, 4);
                }
            } else {
                this.owner.showToastResource(R.string.cache_fragment_isLimit_tips);
                return;
            }

            boolean isAdded = false;

            // 2 表示已下载完成
            Integer code = (Integer) this.owner.downloadManager2.getDownloadStateMap().get(videoId);

            // Only a video absent from the state map is queued. Any existing state code only
            // produces a toast.
            if (code == null) {
                isAdded = true;
            } else if (code.intValue() == 2) {
                this.owner.showToastResource(R.string.toast_download_state_ed);
            } else {
                this.owner.showToastResource(R.string.toast_download_state_ing);
            }

            if (isAdded) {
                // Combines the badge's own fields with the owning group's id, name and type; the
                // group type is passed as cateId.
                DownloadParm parm = new DownloadParm();
                parm.imgUrl = badge.getLogo();
                parm.videoId = videoId;
                parm.videoName = badge.getName();
                parm.videoGroupId = this.owner.videoGroupId;
                parm.videoGroupName = this.owner.videoGroupName;
                parm.cateId = this.owner.videoGroupType;
                parm.show_videoseq = badge.getOrderStage();

                this.owner.startDownload(parm);
            }
        } else {
            AnalyticsAgent.pageClick(this.owner.activity, "play",
                    "play_series" + this.owner.videoGroupId, null,
                    "s1.play_series" + this.owner.videoGroupId + ".plist.1_" + videoId + "_" + (position + 1), null,
                    null);

            if (this.owner.getMediaPlayerDelegate().videoInfo != null &&
                    videoId.equals(this.owner.getMediaPlayerDelegate().videoInfo.getVid()) &&
                    this.owner.getMediaPlayerDelegate().isPlaying()) {
                this.owner.showToast("正在播放");
            } else {
                this.owner.playVideoGroup(videoId, this.owner.videoGroupId,
                        this.owner.videoGroupName, this.owner.videoGroupType);
                this.owner.refreshAdapters();
            }
        }
    }
}

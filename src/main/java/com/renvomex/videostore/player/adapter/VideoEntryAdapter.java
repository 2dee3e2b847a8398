/*
 * Lists episode items by title in the full-screen player and highlights the one whose encoded id
 * equals the video id the player is showing. It offers a download icon only for items that
 * VideoUtils judges free within this list. Tapping the icon logs the tap, then either shows a
 * toast for a download in progress or finished, or builds a DownloadParm from the item and the
 * activity's group fields and starts a single download whose callback refreshes the list. The
 * context must be a BasePlayerAct, since getView and the click handler cast it.
 */
package com.renvomex.videostore.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.List;

public final class VideoEntryAdapter extends BaseAdapter {
	private Context context = null;
	private List<VideoItem> items = null;
	/**
	 * This is the shared download manager. Its state map, keyed by encoded video id, decides each
	 * row's icon and what a tap does.
	 */
	private DownloadManager downloadManager = DownloadManager.getInstance();

	public VideoEntryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * This only stores the list, so the rows show it after the caller triggers a rebind.
	 */
	public final void setItems(List<VideoItem> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		VideoEntryViewHolder holder = null;
		if (convertView == null) {
			holder = new VideoEntryViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_series_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.series_item_title_txt);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.series_item_download_img);
			convertView.setTag(holder);
		} else {
			holder = (VideoEntryViewHolder) convertView.getTag();
		}
		// This guards against binding a position past the current list. Such a view is returned
		// without new content.
		if (getCount() > position) {
			final VideoItem item = items.get(position);
			holder.titleView.setText(item.title);
			// Every link from activity to player, delegate, video info and id is checked. If any
			// is null, the title's selected state is left as it was.
			if(((BasePlayerAct) context).player!= null&&((BasePlayerAct) context).player.getMediaPlayerDelegate()!=null&&((BasePlayerAct) context).player.getMediaPlayerDelegate().videoInfo!=null&&((BasePlayerAct) context).player.getMediaPlayerDelegate().videoInfo.getVid() != null){
				// item.encodeVid is dereferenced here, so each item needs a non-null encoded id.
				if(item.encodeVid.equals(((BasePlayerAct) context).player.getMediaPlayerDelegate().videoInfo.getVid())){
					holder.titleView.setSelected(true);
				}else{
					holder.titleView.setSelected(false);
				}
			}						
			// VideoUtils decides from the encoded id and the whole list whether the item may be
			// downloaded. If not, the icon is hidden and no click handler is set on this bind.
			if (!VideoUtils.isFreeInInfoList(item.encodeVid, items)) {
				holder.downloadIcon.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				// 是否正在下载中
				final Integer downloadState = (Integer) downloadManager.getDownloadStates().get(item.encodeVid);
				// Any entry in the state map, whatever its value, shows the downloaded icon.
				if (downloadState != null) {
					holder.downloadIcon.setImageResource(R.drawable.series_item_downloaded_img);
				} else {
					holder.downloadIcon.setImageResource(R.drawable.series_item_download_img);
				}
				holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						AnalyticsTracker.trackBigScreenPlaylistDown(context, item.encodeVid);
						// downloadState was captured when the row was bound, so a tap acts on that
						// snapshot. A value of 1 or 2 shows its toast, other stored values do
						// nothing, and only null starts a download.
						if (downloadState != null) {
							if (1 == downloadState.intValue()) {
								((BasePlayerAct) context).showToastResource(R.string.toast_download_state_ing);
							} else if (2 == downloadState.intValue()) {
								((BasePlayerAct) context).showToastResource(R.string.toast_download_state_ed);
							}
						} else {
							// The video id, logo and title come from the item. The group id, group
							// name and category come from the activity.
							DownloadParm parm = new DownloadParm();
							parm.videoId = item.encodeVid;
							parm.imgUrl = item.logo;
							parm.videoName = item.title;
							parm.videoGroupId = ((BasePlayerAct) context).videoGroupId;
							parm.videoGroupName = ((BasePlayerAct) context).videoGroupName;
							parm.cateId = ((BasePlayerAct) context).videoGroupType;
							// This runs once the download is added. It tells the full-screen
							// plugin, rebinds this list so the state map is read again, and swaps
							// the tapped icon immediately.
							DownloadTask downloadTask = new DownloadTask() {
								@Override
								public final void execute() {
									((BasePlayerAct) context).fullScreenPlugin.onDownloadAdded();
									VideoEntryAdapter.this.notifyDataSetChanged();
									((ImageView) (v)).setImageResource(R.drawable.series_item_downloaded_img);
								}
							};
							// The task goes to the starter prepared for this single item, so the
							// list refresh depends on that callback.
							DownloadStarter.getInstance().prepareSingle(((BasePlayerAct) context), parm, downloadTask).startDownloadNow();
						}
					}
				});
			}
		}
		return convertView;
	}

	final class VideoEntryViewHolder {
		private TextView titleView = null;
		private ImageView downloadIcon = null;
	}
}

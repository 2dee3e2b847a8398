/*
 * Lists badge search results by name in the full-screen player, using each badge's url as its
 * video id, and highlights the one the player is showing. It offers a download icon only for
 * non-null badges that VideoUtils supports. A tap on the icon first checks that the video now
 * playing is among the activity's search items, and shows a limit toast if it is not. Otherwise
 * the tap is logged and either shows a toast for a download in progress or finished, or starts a
 * single download that refreshes the list once added. The context must be a BasePlayerAct, since
 * it is cast throughout.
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
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.VideoUtils;
import com.youku.player.base.YoukuPlayer;

import java.util.List;

public final class SearchVideoAdapter extends BaseAdapter {
	private Context context = null;
	private List<Badge> items = null;
	/**
	 * This is the shared download manager. Its state map, keyed by the badge url used as video id,
	 * decides each row's icon.
	 */
	private DownloadManager downloadManager = DownloadManager.getInstance();

	public SearchVideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * This only stores the list, so rows change after the caller triggers a rebind.
	 */
	public final void setItems(List<Badge> items) {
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
		SearchVideoViewHolder holder = null;
		if (convertView == null) {
			holder = new SearchVideoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_series_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.series_item_title_txt);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.series_item_download_img);
			convertView.setTag(holder);
		} else {
			holder = (SearchVideoViewHolder) convertView.getTag();
		}
		// This guards against a position past the current list. Such a view is returned unchanged.
		if (getCount() > position) {
			final Badge item = items.get(position);
			// A null badge keeps the id empty and the title blank, so it is shown as an empty row
			// with no download icon.
			String vid = "";
			if (item != null) {
				vid = item.getUrl();
			}
			holder.titleView.setText(item == null ? "" : item.getName());
			
			YoukuPlayer player = ((BasePlayerAct) context).player;
			// The comparison starts from the playing id, so an empty vid never matches. If any
			// link in the chain is null, the selected state is left as it was.
			if(player!= null&&player.getMediaPlayerDelegate()!=null&&player.getMediaPlayerDelegate().videoInfo!=null&&player.getMediaPlayerDelegate().videoInfo.getVid() != null){
				if(player.getMediaPlayerDelegate().videoInfo.getVid().equals(vid)){
					holder.titleView.setSelected(true);
				}else{
					holder.titleView.setSelected(false);
				}
			}	
			// Badges that are null or that VideoUtils does not support get no download icon. This
			// also keeps item non-null inside the click handler below.
			if (item == null || !VideoUtils.isSupported(item)) {
				holder.downloadIcon.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				// 是否正在下载中
				final String videoId = vid;
				// The state is looked up by the badge url, and any stored value shows the
				// downloaded icon.
				final Integer downloadState = (Integer) downloadManager.getDownloadStates().get(videoId);
				if (downloadState != null) {
					holder.downloadIcon.setImageResource(R.drawable.series_item_downloaded_img);
				} else {
					holder.downloadIcon.setImageResource(R.drawable.series_item_download_img);
				}
				holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						// The player is read again at click time rather than at bind time. A
						// missing link in the chain gives a null playing id.
						YoukuPlayer clickPlayer = ((BasePlayerAct) context).player;
						String playingVid = clickPlayer != null && clickPlayer.getMediaPlayerDelegate() != null && clickPlayer.getMediaPlayerDelegate().videoInfo != null
								? clickPlayer.getMediaPlayerDelegate().videoInfo.getVid() : null;
						// A download is allowed only when the playing video belongs to the
						// activity's search items. A null playing id goes to VideoUtils as it is,
						// and the result decides between the download path and the limit toast.
						boolean inList =VideoUtils.checkItemById(playingVid, ((BasePlayerAct) context).searchItems);
						if (inList) {
							AnalyticsTracker.trackBigScreenPlaylistDown(context, videoId);
							// This uses the state from bind time. A value of 1 or 2 shows its
							// toast, other values do nothing, and null starts a download.
							if (downloadState != null) {
								if (1 == downloadState.intValue()) {
									((BasePlayerAct) context).showToastResource(R.string.toast_download_state_ing);
								} else if (2 == downloadState.intValue()) {
									((BasePlayerAct) context).showToastResource(R.string.toast_download_state_ed);
								}
							} else {
								// The group id, group name and category come from the activity.
								// The id, logo and name come from the badge.
								DownloadParm parm = new DownloadParm();
								parm.videoId = videoId;
								parm.imgUrl = item.getLogo();
								parm.videoName = item.getName();
								parm.videoGroupId = ((BasePlayerAct) context).videoGroupId;
								parm.videoGroupName = ((BasePlayerAct) context).videoGroupName;
								parm.cateId = ((BasePlayerAct) context).videoGroupType;
								// This runs once the download is added. It tells the full-screen
								// plugin, rebinds this list so the state map is read again, and
								// swaps the tapped icon at once.
								DownloadTask downloadTask = new DownloadTask() {
									@Override
									public final void execute() {
										((BasePlayerAct) context).fullScreenPlugin.onDownloadAdded();
										SearchVideoAdapter.this.notifyDataSetChanged();
										((ImageView) (v)).setImageResource(R.drawable.series_item_downloaded_img);
									}
								};
								DownloadStarter.getInstance().prepareSingle(((BasePlayerAct) context), parm, downloadTask).startDownloadNow();
							}
						} else {
							((BasePlayerAct) context).showToastResource(R.string.cache_fragment_isLimit_tips);
						}
					}
				});
			}
		}
		return convertView;
	}

	final class SearchVideoViewHolder {
		private TextView titleView = null;
		private ImageView downloadIcon = null;
	}
}

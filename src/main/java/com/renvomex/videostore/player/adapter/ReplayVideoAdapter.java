/*
 * Binds a slice of episode items to grid cells showing a cover image, title, play count and
 * watched duration. A replay overlay appears on the cell whose encoded id equals the id the
 * activity's player delegate is playing. Items are read through getVideo, which turns a missing
 * list or an out-of-range position into null, and getView leaves the cell unfilled in that case.
 * The cover height is worked out from half the screen height less fixed margins, so the cells
 * scale with the device.
 */
package com.renvomex.videostore.player.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.List;

public class ReplayVideoAdapter extends BaseAdapter {
	private BasePlayerAct activity = null;
	private List<VideoItem> videos = null;
	private LayoutInflater inflater;
	private int pageIndex = 0;

	@Override
	public Object getItem(int position) {
		// This goes through getVideo, so an invalid position yields null rather than an exception.
		return this.getVideo(position);
	}

	public ReplayVideoAdapter(BasePlayerAct activity, List<VideoItem> videos, int pageIndex) {
		this.activity = activity;
		this.videos = videos;
		inflater = LayoutInflater.from(activity);
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		return this.videos == null ? 0 : this.videos.size();
	}

	private VideoItem getVideo(int position) {
		// Valid positions are 0 to size - 1. Any other position, or a null list, returns null.
		return this.videos != null && position >= 0 && position <= this.videos.size() - 1 ? this.videos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplayViewHolder holder = null;
		// A recycled view without a tag is treated the same as no view and is inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_fragment_detail_replay_videos_full, null);
			holder = new ReplayViewHolder();
			holder.replayLayout = (LinearLayout) convertView.findViewById(R.id.iv_item_replay_videos_replay_layout);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_replay_videos_title);
			holder.playCountView = (TextView) convertView.findViewById(R.id.tv_item_replay_videos_playcount);
			holder.timeView = (TextView) convertView.findViewById(R.id.iv_item_replay_videos_time);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_item_replay_videos_image);
			android.view.ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
			// The cover height is half of (screen height - 77dp), minus 48dp. With a 1000px screen
			// and offsets of 100px and 50px, that is (1000 - 100) / 2 - 50 = 400px. A width of -1
			// means match parent.
			int total = CommonUtil.getScreenHeight(activity) - CommonUtil.dpToPx(activity, 77.0F);
			params.height = (total) / 2 - CommonUtil.dpToPx(activity, 48.0F);
			params.width = -1;
			holder.coverImage.setLayoutParams(params);
		} else {
			holder = (ReplayViewHolder) convertView.getTag();
		}
		VideoItem content = this.getVideo(position);
		if (content != null) {
			// encodeVid is dereferenced first, so each item's id must be non-null. The overlay
			// shows only on the cell whose id matches the one now playing.
			if (content.encodeVid.equals(activity.getMediaPlayerDelegate().nowVid)) {
				holder.replayLayout.setVisibility(View.VISIBLE);
			} else {
				holder.replayLayout.setVisibility(View.GONE);
			}
			holder.titleView.setText(content.title);
			// A play count of zero or less hides the count view instead of showing zero.
			if (content.totalPv > 0) {
				holder.playCountView.setText("播放:" + VideoUtils.formatCount(content.totalPv));
			} else {
				holder.playCountView.setVisibility(View.GONE);
			}
			// The duration is formatted from the item's seconds by VideoUtils and shown after a
			// fixed prefix.
			holder.timeView.setText("已看完/" + VideoUtils.formatDuration(content.seconds));
			// The activity's image loader fetches the logo into the cover view, so this adapter
			// needs a BasePlayerAct whose loader is ready.
			activity.mImageLoader.displayImage(content.logo, holder.coverImage);
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private final class ReplayViewHolder {
		LinearLayout replayLayout;
		TextView titleView;
		TextView playCountView;
		TextView timeView;
		ImageView coverImage;
	}
}

/*
 * Shows seek feedback in the middle of the player: a seek bar, the signed amount of the jump, and
 * a position/duration label. Every method that reads the duration goes through hasVideoInfo(), so
 * they do nothing until setOverlay() supplies an overlay whose media delegate has videoInfo.
 * resetProgress() and refreshDuration() size the seek bar to the video duration in milliseconds.
 * updateProgress() also writes the new position back into videoInfo, so this view changes player
 * state as well as displaying it.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.youku.player.plugin.PluginOverlay;

public class PluginCenterTimeView extends FrameLayout {
	private TextView changeTimeText = null;// 显示前进的时间
	private TextView timeInfoText = null;// 显示播放进度信息
	private SeekBar seekBar = null;// 显示播放进度

	private PluginOverlay overlay = null;
	
	public PluginCenterTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public PluginCenterTimeView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.plugin_center_time_view, this, true);
		changeTimeText = (TextView)view.findViewById(R.id.plugin_center_change_time);
		timeInfoText = (TextView)view.findViewById(R.id.plugin_center_time_info);
		seekBar = (SeekBar)view.findViewById(R.id.plugin_center_time_seekbar);
	}

	/**
	 * Sets the seek bar to the full duration and the label to it, then moves the bar and the
	 * change text back to zero.
	 */
	public final void resetProgress() {
		if (hasVideoInfo()) {
			seekBar.setMax(overlay.mMediaPlayerDelegate.videoInfo
					.getDurationMills());
			timeInfoText
					.setText(PlayerUtil
							.formatTime(overlay.mMediaPlayerDelegate.videoInfo
									.getDurationMills()));
			seekBar.setProgress(0);
			changeTimeText.setText(PlayerUtil.formatTime(0L));
		}
	}

	/**
	 * Same as resetProgress() but leaves the current bar position and change text alone, for when
	 * only the duration changes.
	 */
	public final void refreshDuration() {
		if (hasVideoInfo()) {
			seekBar.setMax(overlay.mMediaPlayerDelegate.videoInfo
					.getDurationMills());
			timeInfoText
					.setText(PlayerUtil
							.formatTime(overlay.mMediaPlayerDelegate.videoInfo
									.getDurationMills()));
		}
	}

	public final void setOverlay(PluginOverlay overlay) {
		this.overlay = overlay;
	}

	private boolean hasVideoInfo() {
		return overlay != null
				&& overlay.mMediaPlayerDelegate != null
				&& overlay.mMediaPlayerDelegate.videoInfo != null;
	}
	
	public final void show() {
		if(getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the change as the absolute distance between old and new, with the sign taken from
	 * isForward: old 60000, new 90000 and forward shows "+ " and the formatted 30000 ms.
	 */
	public final void updateProgress(int oldProgress, int newProgress, boolean isForward) {
		if (hasVideoInfo()) {
			overlay.mMediaPlayerDelegate.videoInfo.setProgress(newProgress);
			// A position at or past the duration pins the bar to its max and shows max/max, so the
			// label never runs past the end even though videoInfo keeps the unclamped value.
			if (newProgress >= overlay.mMediaPlayerDelegate.videoInfo
					.getDurationMills()) {
				seekBar.setProgress(seekBar.getMax());
				if(isForward) {
					changeTimeText.setText("+ "
							+ PlayerUtil.formatTime(Math.abs(newProgress
									- oldProgress)));
				}else {
					changeTimeText.setText("- "
							+ PlayerUtil.formatTime(Math.abs(newProgress
									- oldProgress)));
				}

				timeInfoText.setText(PlayerUtil.formatTime(seekBar.getMax())
						+ "/" + PlayerUtil.formatTime(seekBar.getMax()));
			} else {
				seekBar.setProgress(newProgress);
				if(isForward) {
					changeTimeText.setText("+ "
							+ PlayerUtil.formatTime(Math.abs(newProgress
									- oldProgress)));
				}else {
					changeTimeText.setText("- "
							+ PlayerUtil.formatTime(Math.abs(newProgress
									- oldProgress)));
				}
				timeInfoText.setText(PlayerUtil.formatTime(newProgress) + "/"
						+ PlayerUtil.formatTime(seekBar.getMax()));
			}
		}
	}

	public final void hide() {
		if(getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}
}

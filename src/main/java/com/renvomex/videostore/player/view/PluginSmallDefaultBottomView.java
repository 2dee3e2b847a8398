/*
 * Bottom control row for the fullscreen layout: a play/pause button, one seek bar with
 * elapsed/total texts, and a second button. It plays, pauses and seeks through pluginFullScreen's
 * media delegate and video info, and calls controller.show() after each button tap and each user
 * drag. Both fields are null-checked before use. The seek listener also reports whether each user
 * drag step moved forward or backward to AnalyticsTracker, comparing it with the bar's previous
 * position.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.utils.DebugLog;

public class PluginSmallDefaultBottomView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = PluginSmallDefaultBottomView.class.getSimpleName();

	/**
	 * Its show() is called after a play button tap, a tap on the other button, and each user drag
	 * step.
	 */
	private ControlVisibility controller = null;

	private FullScreenPlayOverlay pluginFullScreen = null;

	private ImageView playButton = null;
	private SeekBar seekBar = null;
	private TextView timeLeftText = null;
	private TextView timeRightText = null;
	private ImageView fullscreenButton = null;
	private boolean seeking = false;	
	private View seekbarLayout = null;
	private DownloadManager downloadManager = DownloadManager.getInstance();

	public PluginSmallDefaultBottomView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.plugin_fullscreen_bottom_view, this, true);
		playButton = (ImageView) view
				.findViewById(R.id.plugin_fullscreen_play_control_btn);
		seekBar = (SeekBar) view.findViewById(R.id.plugin_fullscreen_seekbar);
		timeLeftText = (TextView) view
				.findViewById(R.id.plugin_fullscreen_time_left);
		timeRightText = (TextView) view
				.findViewById(R.id.plugin_fullscreen_time_right);
		fullscreenButton = (ImageView) view
				.findViewById(R.id.plugin_small_fullscreen_btn);
		seekbarLayout = view.findViewById(R.id.plugin_fullscreen_seekbar_layout);
		seekBar.setOnSeekBarChangeListener(seekListener);
		playButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
	}

	/**
	 * Same end-of-bar rule as the small bar. For example, with max 90000 and progress 90000, the
	 * progress is set to the full duration, onComplete fires, and onPayClick runs when
	 * getLookTen() is 1. Below the max, a paused player is started and then seeked to the bar
	 * position. The max > 0 test stops an unset bar from counting as finished.
	 */
	public void commitSeek() {
		if (pluginFullScreen != null && pluginFullScreen.hasVideoData()) {
			DebugLog.debug(TAG,"onSeekBarChange()");
			if ((seekBar.getProgress() >= seekBar.getMax())
					&& (seekBar.getMax() > 0)) {
					pluginFullScreen.mMediaPlayerDelegate.videoInfo
							.setProgress(pluginFullScreen.mMediaPlayerDelegate.videoInfo
									.getDurationMills());
					pluginFullScreen.mMediaPlayerDelegate
							.onComplete();
					if (pluginFullScreen.mMediaPlayerDelegate.videoInfo
							.getLookTen() == 1) {
						pluginFullScreen.getActivity().onPayClick();
					}
			}else{
				pluginFullScreen.mMediaPlayerDelegate.videoInfo
				.setProgress(seekBar.getProgress());
					if (!pluginFullScreen.mMediaPlayerDelegate
							.isPlaying())
						play();
				pluginFullScreen.mMediaPlayerDelegate
				.seekTo(seekBar.getProgress());
			}
		}
		// Cleared even when no video data is present, so the flag never outlives a drag.
		seeking = false;
	}

	/**
	 * The pause drawable shows while playing and the play drawable otherwise, including when no
	 * overlay or video data is bound.
	 */
	public void updatePlayButton() {
		if (pluginFullScreen != null && pluginFullScreen.hasVideoData()) {
			pluginFullScreen.getActivity();
			BasePlayerAct.isPlayLive();
				playButton
						.setImageResource(pluginFullScreen.mMediaPlayerDelegate
								.isPlaying() ? R.drawable.plugin_fullscreen_play_control_pause
								: R.drawable.plugin_fullscreen_play_control_play);
		} else {
			playButton
					.setImageResource(R.drawable.plugin_fullscreen_play_control_play);
		}
	}

	private void play() {
		if (pluginFullScreen != null && pluginFullScreen.hasVideoData()) {
			pluginFullScreen.getActivity();
			DebugLog.debug(TAG, "doStartPlay().isPlayLive():" + BasePlayerAct.isPlayLive());
				pluginFullScreen.getActivity();
				BasePlayerAct.isPlayLive();
					pluginFullScreen.mMediaPlayerDelegate
							.start();
					playButton
							.setImageResource(R.drawable.plugin_fullscreen_play_control_pause);
		}
	}

	public void updateController() {
		if (controller != null) {
			controller.show();
		}
	}

	@Override
	public void onClick(View v) {
		// The play button toggles playback; pausing also sets the delegate's isPause flag. The
		// other button only re-shows the controller.
		switch (v.getId()) {
		case R.id.plugin_fullscreen_play_control_btn:
			DebugLog.debug(TAG,"doClickPlayPauseBtn()   mPluginFullScreenPlay.isVideoInfoDataValid()=" + (pluginFullScreen != null && pluginFullScreen.hasVideoData()));
			if (pluginFullScreen != null && pluginFullScreen.hasVideoData()) {
				if (pluginFullScreen.mMediaPlayerDelegate.isPlaying()) {
					pluginFullScreen.getActivity();
					BasePlayerAct.isPlayLive();
						pluginFullScreen.mMediaPlayerDelegate
								.pause();
					pluginFullScreen.mMediaPlayerDelegate.isPause = true;
					playButton
							.setImageResource(R.drawable.plugin_fullscreen_play_control_play);
				} else {
					play();
				}
			}
			updateController();
			break;
		case R.id.plugin_small_fullscreen_btn:
			updateController();
			DebugLog.debug(TAG,"doClickPlayPauseBt");
			break;
		default:
			break;
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		// Last progress the bar reported from any source, so a drag step is judged against where
		// the bar actually was. For example, going from 30000 to 25000 reports true (backward),
		// and going to 35000 reports false; an unchanged value also reports true.
		private int lastProgress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			commitSeek();

			if (pluginFullScreen != null) pluginFullScreen.hideCenterTimeText();

			seeking = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				int tmpProgress = lastProgress;
				DebugLog.debug(TAG,
						"OnSeekBarChangeListener().onProgressChanged().progress:"
								+ progress + ",fromUser:" + fromUser);
				seekBar.setProgress(progress);
				timeLeftText.setText(PlayerUtil.formatTime(progress));
				// 滑动提示
				if (pluginFullScreen != null) {
					pluginFullScreen.showCenterTimeText(PlayerUtil.formatTime(progress));
					if (progress > tmpProgress) {
						AnalyticsTracker.trackPrerollSlideB(getContext(),
								pluginFullScreen, false);
					} else {
						AnalyticsTracker.trackPrerollSlideB(getContext(),
								pluginFullScreen, true);
					}
				}
				updateController();
			}
			// Updated for programmatic changes too, not just drags, so the next drag compares
			// against the current position.
			lastProgress = progress;
			// Runs on every change, including playback ticks, so the play icon follows the
			// delegate's playing state.
			updatePlayButton();
		}
	};
}

/*
 * Bottom control bar for the small player, drawn in one of two forms: a thin seek bar on its own,
 * or a row with a play button, a fullscreen button, a second seek bar and elapsed/total time
 * texts. The smallScreen flag given to setPlugin picks the form. Every progress, duration and seek
 * method picks the seek bar that matches that flag, and reads or writes the bound plugin's video
 * info. Most of them do nothing until setPlugin binds a plugin that has video info. The seeking
 * flag is raised by a drag or a gesture and cleared by commitSeek, fadeOut or hide; while it is
 * raised, updateProgress stores the playback position but leaves the bar alone.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.DebugLog;

public class PluginSmallBottomView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = PluginSmallBottomView.class.getSimpleName();

	/**
	 * Player plugin whose media delegate and video info this bar reads and drives; most methods
	 * skip their work while it is null or has no video info.
	 */
	private PluginSmall pluginSmall = null;

	/**
	 * Shown only in small-screen mode; defaultSeekBar sits inside bottomLayout and takes its place
	 * otherwise.
	 */
	private SeekBar seekBar = null;
	private RelativeLayout bottomLayout = null;
	private ImageView playButton = null;
	private ImageView fullscreenButton = null;
	private SeekBar defaultSeekBar = null;
	private TextView timeLeftText = null;
	private TextView timeRightText = null;

	/**
	 * Raised by onStartTrackingTouch and onSeeking; while true, updateProgress still stores the
	 * position but does not move the bar under the user's finger.
	 */
	private boolean seeking = false;

	/**
	 * Chooses which seek bar every progress method touches; it is true until setPlugin passes
	 * false.
	 */
	private boolean smallScreen = true;

	public PluginSmallBottomView(Context ctx) {
		super(ctx);
		initViews();
	}

	public PluginSmallBottomView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initViews();
	}

	private void initViews() {
		// attachToRoot is true, so the returned view is this layout, and the child lookups below
		// search its inflated children.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_small_bottom_view, this, true);
		seekBar = (SeekBar) view.findViewById(R.id.plugin_small_seekbar);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.plugin_small_bottom_layout);
		playButton = (ImageView) view.findViewById(R.id.plugin_small_play_control_btn);
		fullscreenButton = (ImageView) view.findViewById(R.id.plugin_small_fullscreen_btn);
		defaultSeekBar = (SeekBar) view.findViewById(R.id.plugin_small_default_seekbar);
		timeLeftText = (TextView) view.findViewById(R.id.plugin_small_time_left);
		timeRightText = (TextView) view.findViewById(R.id.plugin_small_time_right);
		playButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		// Only the row's seek bar gets the change listener, so drag handling runs only in the
		// non-small mode; the thin bar has no listener here.
		defaultSeekBar.setOnSeekBarChangeListener(seekListener);
	}

	// 更新播放按钮
	public void updatePlayButton() {
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			pluginSmall.getActivity();
			BasePlayerAct.isPlayLive();
			// The pause drawable shows while the delegate is playing and the play drawable
			// otherwise; without video info the play drawable is always set.
			playButton.setImageResource(pluginSmall.mMediaPlayerDelegate.isPlaying() ? R.drawable.xiaoping_zanting : R.drawable.xiaoping_bofang);
		} else {
			playButton.setImageResource(R.drawable.xiaoping_bofang);
		}
	}

	// 提交视频进度
	public void commitSeek() {
		// Both branches run the same logic, one on the thin bar and one on the row's bar, chosen
		// by smallScreen.
		if (smallScreen) {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				// Dragging to the very end counts as finishing rather than seeking. For example,
				// with max 120000 and progress 120000, the stored progress becomes the full
				// duration, onComplete fires, and when getLookTen() returns 1 the activity's
				// onPayClick runs too. With progress 60000, a paused player is started and then
				// seeked to 60000. The max > 0 test keeps a bar whose max was never set (0 >= 0)
				// from counting as finished.
				if ((seekBar.getProgress() >= seekBar.getMax()) && (seekBar.getMax() > 0)) {
						pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
						pluginSmall.mMediaPlayerDelegate.onComplete();
						if (pluginSmall.mMediaPlayerDelegate.videoInfo.getLookTen() == 1) {
							pluginSmall.getActivity().onPayClick();
						}
				} else {
					pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(seekBar.getProgress());
					if (!pluginSmall.mMediaPlayerDelegate.isPlaying())
						play();
					pluginSmall.mMediaPlayerDelegate.seekTo(seekBar.getProgress());
				}
			}
		} else {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				if ((defaultSeekBar.getProgress() >= defaultSeekBar.getMax()) && (defaultSeekBar.getMax() > 0)) {
						pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
						pluginSmall.mMediaPlayerDelegate.onComplete();
						if (pluginSmall.mMediaPlayerDelegate.videoInfo.getLookTen() == 1) {
							pluginSmall.getActivity().onPayClick();
						}
				}else{
					pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(defaultSeekBar.getProgress());
					if (!pluginSmall.mMediaPlayerDelegate.isPlaying())
						play();
					pluginSmall.mMediaPlayerDelegate.seekTo(defaultSeekBar.getProgress());
				}
			}
		}
		// Cleared on every path, even when no plugin is bound, so later updateProgress ticks move
		// the bar again.
		seeking = false;
	}

	// 重置播放进度
	public void resetProgress() {
		updatePlayButton();
		// Sets the active bar's max to the duration in milliseconds and puts the bar and elapsed
		// text back at zero. The total text gets a leading slash so the two texts read as
		// elapsed/total.
		if (smallScreen) {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				seekBar.setMax(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
				timeRightText.setText("/" + PlayerUtil.formatTime(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()));
				seekBar.setProgress(0);
				timeLeftText.setText(PlayerUtil.formatTime(0L));
			}
		} else {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				defaultSeekBar.setMax(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
				timeRightText.setText("/" + PlayerUtil.formatTime(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()));
				defaultSeekBar.setProgress(0);
				timeLeftText.setText(PlayerUtil.formatTime(0L));
			}
		}
	}

	// 更新视频总时长
	public void updateDuration() {
		updatePlayButton();
		// Same as resetProgress, but the current bar position and elapsed text are left as they
		// are.
		if (smallScreen) {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				seekBar.setMax(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
				timeRightText.setText("/" + PlayerUtil.formatTime(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()));
			}
		} else {
			if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
				defaultSeekBar.setMax(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills());
				timeRightText.setText("/" + PlayerUtil.formatTime(pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()));
			}
		}
	}

	// 更新播放进度
	public void updateProgress(int milliSeconds) {
		// The position is saved into video info even during a seek; only the drawing is skipped
		// while seeking is true.
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(milliSeconds);
			if (!seeking) {
				if (smallScreen) {
					// Positions at or past the duration are clamped to the bar's max. For example,
					// a 125000 ms tick on a 120000 ms video shows 120000 on both the bar and the
					// text.
					if (milliSeconds >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
						seekBar.setProgress(seekBar.getMax());
						timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
					} else {
						seekBar.setProgress(milliSeconds);
						timeLeftText.setText(PlayerUtil.formatTime(milliSeconds));
					}
				} else {
					if (milliSeconds >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
						defaultSeekBar.setProgress(defaultSeekBar.getMax());
						timeLeftText.setText(PlayerUtil.formatTime(defaultSeekBar.getMax()));
					} else {
						defaultSeekBar.setProgress(milliSeconds);
						timeLeftText.setText(PlayerUtil.formatTime(milliSeconds));
					}
				}
			}
		}
	}

	// 同步进度
	public void syncProgress() {
		// Redraws from the progress already stored in video info rather than from a passed value,
		// with the same clamping at the duration as updateProgress.
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			int milliSeconds = pluginSmall.mMediaPlayerDelegate.videoInfo.getProgress();
			if (smallScreen) {
				if (milliSeconds >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
					seekBar.setProgress(seekBar.getMax());
					timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
				} else {
					seekBar.setProgress(milliSeconds);
					timeLeftText.setText(PlayerUtil.formatTime(milliSeconds));
				}
			} else {
				if (milliSeconds >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
					defaultSeekBar.setProgress(defaultSeekBar.getMax());
					timeLeftText.setText(PlayerUtil.formatTime(defaultSeekBar.getMax()));
				} else {
					defaultSeekBar.setProgress(milliSeconds);
					timeLeftText.setText(PlayerUtil.formatTime(milliSeconds));
				}
			}
		}
	}

	// 手势控制区操作
	public void onSeeking(int tmCurPos) {
		// Raised before anything else and left raised until commitSeek, fadeOut or hide, so
		// playback ticks that arrive during the gesture do not overwrite the position being
		// dragged.
		seeking = true;
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			pluginSmall.mMediaPlayerDelegate.videoInfo.setProgress(tmCurPos);
			if (seeking) {
				if (smallScreen) {
					if (tmCurPos >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
						seekBar.setProgress(seekBar.getMax());
						timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
					} else {
						seekBar.setProgress(tmCurPos);
						timeLeftText.setText(PlayerUtil.formatTime(tmCurPos));
					}
				} else {
					if (tmCurPos >= pluginSmall.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
						defaultSeekBar.setProgress(defaultSeekBar.getMax());
						timeLeftText.setText(PlayerUtil.formatTime(defaultSeekBar.getMax()));
					} else {
						defaultSeekBar.setProgress(tmCurPos);
						timeLeftText.setText(PlayerUtil.formatTime(tmCurPos));
					}
				}
			}
		}
	}

	// 设置缓冲进度
	public void setBufferProgress(int per) {
		// The value goes to the bar as it is, so it must use the bar's units: milliseconds of
		// duration, once resetProgress or updateDuration has set the max.
		if (smallScreen) {
			seekBar.setSecondaryProgress(per);
		} else {
			defaultSeekBar.setSecondaryProgress(per);
		}
	}

	// 设置播放器组件
	public void setPlugin(PluginSmall pluginSmall, boolean smallScreen) {
		this.pluginSmall = pluginSmall;
		this.smallScreen = smallScreen;
		// Small-screen mode shows only the thin bar and hides the control row; the other mode does
		// the reverse.
		if (this.smallScreen) {
			seekBar.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			seekBar.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	// 区域是否显示
	public boolean isVisibleNow() {
		return getVisibility() == VISIBLE;
	}

	// 区域逐渐显示
	public void fadeIn() {
		// Only a GONE bar is animated in; a bar that is INVISIBLE or already visible is left as it
		// is. Visibility is set before the show animation starts.
		if (getVisibility() == GONE) {			setVisibility(VISIBLE);
			ViewAnimator.animateShow(this, new ViewAnimator.AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					
				}
			});
		}
	}

	// 区域逐渐隐藏
	public void fadeOut() {
		// Does nothing in small-screen mode, so the thin bar stays on screen; otherwise the bar
		// becomes GONE only when the hide animation ends.
		if (!smallScreen) {
			seeking = false;
			if (getVisibility() == VISIBLE) {
				ViewAnimator.animateHide(this, new ViewAnimator.AnimationEndListener() {
					
					@Override
					public void onAnimationEnd() {
						setVisibility(GONE);
					}
				});
			}
		}
	}

	// 区域马上隐藏
	public void hide() {
		// Unlike fadeOut, this hides at once in either mode and also clears seeking.
		seeking = false;
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
	}

	// 横竖屏切换
	public void toggleFullScreen() {
		if (pluginSmall != null && pluginSmall.mMediaPlayerDelegate != null) {
			pluginSmall.mMediaPlayerDelegate.goFullScreen();
		}
	}

	// 播放暂停
	public void onPlayPauseClick() {
		DebugLog.debug(TAG," doClickPlayPauseBtn  mPluginSmall.isVideoInfoDataValid()" + (pluginSmall != null && pluginSmall.hasVideoInfo()));
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			DebugLog.debug(TAG,"doClickPlayPauseBtn()");
			// Pausing also sets the delegate's isPause flag and, in the list-view small screen,
			// shows the plugin's playView; play() hides that view again.
			if (pluginSmall.mMediaPlayerDelegate.isPlaying()) {
				pluginSmall.getActivity();
				BasePlayerAct.isPlayLive();
				pluginSmall.mMediaPlayerDelegate.pause();
				pluginSmall.mMediaPlayerDelegate.isPause = true;
				playButton.setImageResource(R.drawable.xiaoping_bofang);
				if (pluginSmall.getActivity().isListViewSmallScreen) {
					pluginSmall.playView.show();
				}
			} else {
				play();
			}
		}
	}

	private void play() {
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			if(pluginSmall.getActivity().isListViewSmallScreen){
				pluginSmall.playView.hide();
			}
			pluginSmall.getActivity();
			BasePlayerAct.isPlayLive();
			pluginSmall.mMediaPlayerDelegate.start();
			playButton.setImageResource(R.drawable.xiaoping_zanting);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the play button toggle playback, and taps on the fullscreen button ask the
		// delegate to go fullscreen.
		switch (v.getId()) {
		case R.id.plugin_small_play_control_btn:
			onPlayPauseClick();
			break;
		case R.id.plugin_small_fullscreen_btn:
			toggleFullScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Attached only to defaultSeekBar in initViews.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// commitSeek applies the final drag position to the player before the center time hint
			// is hidden.
			commitSeek();

			pluginSmall.hideCenterText();

			seeking = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags update the elapsed text and the center time hint; programmatic
			// setProgress calls from the update methods skip this block but still refresh the play
			// icon.
			if (fromUser) {
				DebugLog.debug(TAG, "OnSeekBarChangeListener().onProgressChanged().progress:" + progress + ",fromUser:" + fromUser);
				seekBar.setProgress(progress);
				timeLeftText.setText(PlayerUtil.formatTime(progress));
				// 滑动提示
				pluginSmall.showCenterText(PlayerUtil.formatTime(progress));
			}
			updatePlayButton();
		}
	};
}

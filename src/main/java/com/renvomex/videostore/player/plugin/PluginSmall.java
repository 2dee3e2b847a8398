/*
 * Small-window overlay for the video player. The delegate constructor inflates the layout into
 * this view, finds each child view, binds it back to this overlay, and builds three helpers:
 * ControlVisibility shows and hides the control bars, GestureController handles touch input, and
 * PlaybackController handles errors and next-video playback. Player callbacks such as buffering,
 * position, loading, completion and error come in through the PluginOverlay overrides and are
 * routed to the child views. The isFirstLoaded flag is shared across these callbacks: the first
 * load of each video sets it, and new video info, completion or an error clears it. While it is
 * set, the skip-tail check can run.
 */
package com.renvomex.videostore.player.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.control.GestureController;
import com.renvomex.videostore.player.control.PlaybackController;
import com.renvomex.videostore.player.view.PluginBufferingView;
import com.renvomex.videostore.player.view.PluginCenterTimeView;
import com.renvomex.videostore.player.view.PluginSmallBottomView;
import com.renvomex.videostore.player.view.PluginSmallLoadingView;
import com.renvomex.videostore.player.view.PluginSmallPlayView;
import com.renvomex.videostore.player.view.PluginSmallRightView;
import com.renvomex.videostore.player.view.PluginSmallTopBackView;
import com.renvomex.videostore.player.view.PluginSmallTopView;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.goplay.GoplayException;
import com.youku.player.goplay.Profile;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

/**
 * 播放器小窗口下的插件合集。
 */
public class PluginSmall extends PluginOverlay implements GestureController.GestureHost, ControlVisibility.VisibilityHost {

	/**
	 * Log tag shared by every debug message in this class.
	 */
	static final String TAG = PluginSmall.class.getSimpleName();

	private BasePlayerAct activity = null;

	private PluginSmallTopBackView topBackView = null;
	private PluginSmallTopView topView = null;
	private PluginSmallBottomView bottomView = null;
	private PluginBufferingView bufferingView = null;
	private PluginCenterTimeView centerTimeView = null;
	PluginSmallLoadingView loadingView = null;
	private PluginSmallRightView rightView = null;

	private PlaybackController errorHandler = null;
	public GestureController controlsManager = null;
	private ControlVisibility stateHandler = null;
	public PluginSmallPlayView playView = null;
	private View rootView = null;

    private TextView centerTimeText = null;

    /**
     * Calls only the superclass, so every view and controller field keeps its null default.
     */
    public PluginSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls only the superclass, so every view and controller field keeps its null default.
     */
    public PluginSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginSmall(Context context, MediaPlayerDelegate mplayerDelegate) {
		super(context, mplayerDelegate);
		// The context must be a BasePlayerAct, or the cast throws ClassCastException.
		this.activity = (BasePlayerAct) context;
		// Inflating with this as the parent attaches the layout to this view and returns this, so
		// rootView is the overlay itself.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.player_plugin_small, this);
		// This class implements both host interfaces, so it is passed in as host to the visibility
		// and gesture controllers.
		stateHandler = new ControlVisibility(this);
		controlsManager = new GestureController(activity, this, this);
		controlsManager.attach();
		errorHandler = new PlaybackController(activity, this);
		topBackView = (PluginSmallTopBackView) rootView.findViewById(R.id.pluginSmallTopBackView);
		topView = (PluginSmallTopView) rootView.findViewById(R.id.pluginSmallTopView);
		bottomView = (PluginSmallBottomView) rootView.findViewById(R.id.pluginSmallBottomView);
		bufferingView = (PluginBufferingView) rootView.findViewById(R.id.pluginBufferingView);
		centerTimeView = (PluginCenterTimeView) rootView.findViewById(R.id.pluginCenterTimeView);
		loadingView = (PluginSmallLoadingView) rootView.findViewById(R.id.pluginSmallLoadingView);
		playView = (PluginSmallPlayView) rootView.findViewById(R.id.pluginSmallPlayLayout);
		rightView = (PluginSmallRightView) rootView.findViewById(R.id.pluginSmallRightView);
		centerTimeText = (TextView) rootView.findViewById(R.id.play_seekbar_center_time);
		// Each child gets the activity's isListViewSmallScreen value, read once at construction.
		topView.bindPlugin(this, activity.isListViewSmallScreen);
		bottomView.setPlugin(this, activity.isListViewSmallScreen);
		rightView.bindPlugin(this, activity.isListViewSmallScreen);
		topBackView.bindPlugin(this, activity.isListViewSmallScreen);
		loadingView.setPlugin(this);
		playView.setPlugin(this);
		centerTimeView.setOverlay(this);
	}

	/**
	 * Refreshes the play button and the playback state of the views.
	 */
	private void resetViews() {
		// Recomputes the play button before the child views refresh their own play state.
		this.updatePlayButton();
		this.playView.onPlayResumed();
		this.bottomView.updateDuration();
		this.topView.refreshTitleOnResume();
		this.centerTimeView.refreshDuration();
	}

	/**
	 * Checks if the media data is available.
	 * 
	 * @return true if the delegate holds video info, otherwise false.
	 */
	public boolean hasVideoInfo() {
		// Guard used by most callbacks below: without video info there is no duration or tail data
		// to read.
		return mMediaPlayerDelegate != null && mMediaPlayerDelegate.videoInfo != null;
	}

	/**
	 * Hides the top bar.
	 */
	public void hideTopViews() {
		this.topBackView.setVisibility(View.GONE);
		this.topView.hideMoreContainer();
	}

	public void showLoadingView(boolean isShow) {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.showLoadingView().isShow:" + isShow);
		if (isShow) {
			loadingView.showLoadingState();
			loadingView.show();
		} else {
			loadingView.hide();
		}
	}

	public void showTopViews() {
		this.topView.showNewDots();

	}

	private View mGestureTips;

	public void showGestureTips() {
		// The preference defaults to true, so the tips appear until the five-second timer below
		// saves false. A click only hides them and leaves the flag unchanged.
		if (SokuApp.getBooleanPref("isFirstSmallScreen", true)) {
			if (mGestureTips != null)
				mGestureTips.setVisibility(View.VISIBLE);
			else {
				// A ViewStub can only be inflated once and then leaves the hierarchy, so the
				// inflated view is cached in mGestureTips for later calls.
				ViewStub ts = (ViewStub) findViewById(R.id.gesture_tips);
				mGestureTips = ts.inflate();
				mGestureTips.setVisibility(View.VISIBLE);
				mGestureTips.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mGestureTips != null)
							mGestureTips.setVisibility(View.GONE);
					}
				});
			}
			// Each call while the flag is set posts another hide timer, 5000 ms after this call.
			mGestureTips.postDelayed(new Runnable() {

				@Override
				public void run() {
					SokuApp.saveBoolean("isFirstSmallScreen", false);
					if (mGestureTips != null)
						mGestureTips.setVisibility(View.GONE);
				}
			}, 5000);
		} else {
			if (mGestureTips != null)
				mGestureTips.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBufferingUpdateListener(final int percent) {
		DebugLog.debug(TAG, "mMediaPlayerDelegate.isPlaying()" + mMediaPlayerDelegate.isPlaying() + "onBufferingUpdateListener().percent:" + percent);
		// The player may call back off the UI thread, so view updates are moved onto it. The state
		// is checked again inside the runnable because it can change before the runnable runs.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (percent > 100 || !hasVideoInfo() || mMediaPlayerDelegate.isADShowing || mMediaPlayerDelegate.isReleased)
					return;
				// Converts the percentage into milliseconds of the duration. For example, 40
				// percent of a 120000 ms video gives a secondary progress of 48000 ms. Values
				// above 100 were dropped just above.
				int secondProgress = percent * mMediaPlayerDelegate.videoInfo.getDurationMills() / 100;
				bottomView.setBufferProgress(secondProgress);
				updatePlayButton();
			}
		});
	}

	@Override
	public void onCompletionListener() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onCompletionListener().dataValid:"
						+ this.hasVideoInfo());
		// Cleared so that the next video's first load hides the loading view and re-arms the tail
		// check.
		isFirstLoaded = false;
		if (!this.hasVideoInfo() || mMediaPlayerDelegate.isADShowing
				|| mMediaPlayerDelegate.isFullScreen
				|| activity.isSwitchingVideo)
			return;
		DebugLog.debug(TAG, "(mActivity instanceof HomeActivity):"
				+ (activity instanceof HomeActivity));

		// Three completion paths: HomeActivity replays the same video, list-style small screens
		// record history and prepare playback again, and every other case asks PlaybackController
		// for the next video.
		if (activity instanceof HomeActivity) {
			mMediaPlayerDelegate.replayVideo();
		} else if (activity.isListViewSmallScreen) {
			YoukuBasePlayerActivity.addToPlayHistory(mMediaPlayerDelegate.videoInfo);
			activity.onPreparePlay();
		} else {
			errorHandler.playNextVideo();
		}
	}
	
	/**
	 * True after the first onLoadedListener of the current video. OnCurrentPositionChangeListener
	 * uses it to run the skip-tail check only once per video.
	 */
	private boolean isFirstLoaded = false;
	@Override
	public boolean onErrorListener(int what, int extra) {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onErrorListener().what:"
				+ what + ",extra:" + extra);
		isFirstLoaded = false;
		// Whatever PlaybackController returns becomes this callback's result to the player.
		return errorHandler.onPlayerError(what);
	}

	/**
	 * Shows error view.
	 * 
	 * @param what
	 *            error code.
	 */
	public void showErrorView(final int what) {
		// Posted to this view's message queue so the loading view is changed on the UI thread.
		post(new Runnable() {
			public void run() {
				if (loadingView != null) {
					DebugLog.debug(TAG,
							"PluginSmall.PluginOverlay.showErrorView().what:"
									+ what);
					loadingView.showError(what);
					loadingView.show();
				}
			}
		});
	}

	/**
	 * Checks if the loading view is loading and, when there is a buffering
	 * view, that it is showing too.
	 * 
	 * @return true if both are showing, otherwise false.
	 */
	public boolean isLoadingOrBuffering() {
		// By operator precedence this reads: if loadingView is null, false. Otherwise, when it is
		// loading and bufferingView exists, the result is bufferingView.isShowing(). In every
		// other case the result is loadingView.isLoading().
		return this.loadingView != null ? (this.loadingView.isLoading()
				&& this.bufferingView != null ? this.bufferingView.isShowing()
				: this.loadingView.isLoading()) : false;
	}

	@Override
	public void onReplay() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onReplay()");
		// On replay the buffering view is shown while the progress bar and speed readout are reset
		// to zero.
		bufferingView.show();
		this.bottomView.updateProgress(0);
		if (bufferingView != null) {
			bufferingView.updateSpeed(0);
		}
	}

	@Override
	public void OnPreparedListener() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.OnPreparedListener()");
	}

	@Override
	public void OnSeekCompleteListener() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.OnSeekCompleteListener()");
		// The buffering view stays up if the delegate still reports that it is loading after the
		// seek.
		if (mMediaPlayerDelegate != null && !mMediaPlayerDelegate.isLoading)
			bufferingView.hide();
	}

	@Override
	public void OnVideoSizeChangedListener(int width, int height) {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.OnVideoSizeChangedListener().width:"
						+ width + ",height:" + height);
	}

	@Override
	public void OnTimeoutListener() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.OnTimeoutListener()");
		// A timeout uses error code 0, the same code used for a video-info failure.
		showErrorView(0);
	}

	@Override
	public void OnCurrentPositionChangeListener(int msec) {
		// Position ticks are ignored during ads, after release, and in full screen.
		if (!hasVideoInfo() || mMediaPlayerDelegate.isADShowing
				|| mMediaPlayerDelegate.isReleased
				|| mMediaPlayerDelegate.isFullScreen)
			return;
		updatePlayButton();
		// The progress bar is left alone while the buffering view shows.
		if (!bufferingView.isShowing())
			bottomView.updateProgress(msec);
		// Skip-tail check. It runs only after the first load, with the profile skip option on, and
		// when the video has a tail. For example, a tail at 600000 ms and a position of 598500 ms
		// differ by 1500, which is within 2000. This clears the flag so it fires once, moves the
		// bar to 593500 ms, and then pauses or plays the next video.
		if (isFirstLoaded && Profile.isSkipHeadAndTail() && mMediaPlayerDelegate.videoInfo.isHasTail()) {
			int tailPosition = mMediaPlayerDelegate.videoInfo.getTailPosition();
			if (tailPosition - msec <= 2000) {
				isFirstLoaded = false;
				bottomView.updateProgress(msec - 5000);
				if (activity.isListViewSmallScreen) {
					activity.pausePlugins();
				} else {
					errorHandler.playNextVideo();
				}
			}
		}
	}

	@Override
	public void onLoadedListener() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onLoadedListener().isFirstLoaded:"
						+ isFirstLoaded);
		// Only the first load of each video hides the loading view and sets the flag. Later loads,
		// such as the end of a rebuffer, just hide the buffering view.
		if (!isFirstLoaded) {
			showLoadingView(false);
			isFirstLoaded = true;
		}
		bufferingView.hide();
	}

	@Override
	public void onLoadingListener() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onLoadingListener()");
		bufferingView.show();
	}

	@Override
	public void onNotifyChangeVideoQuality() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onNotifyChangeVideoQuality()");
	}

	@Override
	public void onRealVideoStarted() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onRealVideoStarted()");
	}

	@Override
	public void onUp() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onUp()");
	}

	@Override
	public void onDown() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onDown()");
	}

	@Override
	public void onClearUpDownFav() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onClearUpDownFav()");
	}

	@Override
	public void onFavor() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onFavor()");
	}

	@Override
	public void onUnFavor() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onUnFavor()");
	}

	@Override
	public void newVideo() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.newVideo()");
	}

	@Override
	public void onVolumnUp() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onVolumnUp()");
	}

	@Override
	public void onVolumnDown() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onVolumnDown()");
	}

	@Override
	public void onMute(boolean ismute) {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onMute().mute:"
				+ ismute);
	}

	@Override
	public void onStart() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onStart()");
	}

	@Override
	public void onPause() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onPause()");
		bufferingView.hide();
	}

	@Override
	public void onVideoChange() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onVideoChange()");
	}

	@Override
	public void onVideoInfoGetting() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onVideoInfoGetting()");
		// Makes the loading view visible, then switches its content to the buffering state.
		this.showLoadingView(true);
		loadingView.showBuffering();
	}

	@Override
	public void onVideoInfoGetted() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onVideoInfoGetted()");
		// New video info clears the first-load flag, resets the progress displays and title, and
		// starts the loading view, so tail skipping waits for the next first load.
		isFirstLoaded = false;
		this.updatePlayButton();
		this.playView.onPlayStarted();
		this.bottomView.resetProgress();
		topView.refreshTitleWhenPlaying();
		loadingView.startLoading();
		centerTimeView.resetProgress();
		BasePlayerAct.isAdPlaying();
		this.showLoadingView(true);
		if (activity != null){
			// Notifies the activity that the previous video is finished once info for the new one
			// has arrived.
			activity.onVideoFinished();
		}
	}

	@Override
	public void onRealVideoStart() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onRealVideoStart()");
		resetViews();
		showLoadingView(false);
		// The controls are shown only in small-screen mode.
		if (!mMediaPlayerDelegate.isFullScreen)
			stateHandler.show();
	}

	@Override
	public void onPlayNoRightVideo(GoplayException e) {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onPlayNoRightVideo().e:" + e);
	}

	@Override
	public void onPlayReleateNoRightVideo() {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onPlayReleateNoRightVideo()");
	}

	@Override
	public void onADplaying() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.onADplaying()");
	}

	@Override
	public void onVideoInfoGetFail(boolean reload) {
		DebugLog.debug(TAG,
				"PluginSmall.PluginOverlay.onVideoInfoGetFail().needRetry:"
						+ reload);
		// Failing to get video info shows the generic error code 0, whatever the reload flag is.
		this.showErrorView(0);
	}

	@Override
	public void onPluginAdded() {
		DebugLog.debug(TAG, "PluginSmall.onPluginAdded().isFullScreen:"
				+ mMediaPlayerDelegate.isFullScreen);
		// Views are refreshed only when the overlay is added in small-screen mode.
		if (!mMediaPlayerDelegate.isFullScreen)
			resetViews();

	}

	@Override
	public void setVisible(boolean isVisible) {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.setVisible().visible:"
				+ isVisible);
		// rootView is this overlay, so INVISIBLE hides it but keeps its layout space.
		if (rootView != null)
			rootView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onNetSpeedChange(int speed) {
		// The superclass handles the speed first, then the buffering view shows the new value.
		super.onNetSpeedChange(speed);
		if (bufferingView != null) {
			bufferingView.updateSpeed(speed);
		}
	}

	@Override
	public void back() {
		DebugLog.debug(TAG, "PluginSmall.PluginOverlay.back()");
		// On return to small screen, the progress and play button are resynced. In small-screen
		// mode the controls are shown, and the tips plugin is unhidden when no other plugin is
		// showing.
		this.bottomView.syncProgress();
		this.updatePlayButton();
		if (!mMediaPlayerDelegate.isFullScreen) {
			stateHandler.show();
			if (!activity.isPluginShowing())
				activity.unHideTipsPlugin();
		}
	}

	@Override
	public BasePlayerAct getActivity() {
		return this.activity;
	}

	@Override
	public void onVolumeChanged() {
	}

	@Override
	public void onBrightnessChanged() {
		DebugLog.debug(TAG, "doClickPlayPauseBtn  pluginSmallBottomView.isShowing()=" +bottomView.isVisibleNow());
		
		// Toggles play or pause through the bottom bar, but only while the buffering view is GONE
		// and the bottom bar is visible.
		if (bottomView != null && isBufferingViewGone() && bottomView.isVisibleNow()) {
			bottomView.onPlayPauseClick();
		}
		
	}

	@Override
	public void onGestureEnd() {
        if (bottomView != null) {
            // Ending a gesture commits any pending seek on the bottom bar. If the delegate is
            // still loading, the activity's plugins are resumed.
            bottomView.commitSeek();
        }
        if (activity != null && mMediaPlayerDelegate != null && mMediaPlayerDelegate.isLoading) {
        	 activity.resumePlugins();
        }
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public ControlVisibility getController() {
		return stateHandler;
	}

	@Override
	public void showControls2() {
		// Showing controls through this path only hides the buffering view.
		bufferingView.hide();
	}

	@Override
	public void showProgressUi() {
	}

	@Override
	public void hideControls2() {
		if (centerTimeView != null)
			centerTimeView.hide();
		// Hiding the center time restarts the auto-hide countdown for the controls.
		stateHandler.scheduleAutoHide();
	}
	
	/**
	 * This Handler is created with the looper of the thread that constructs the view. Message what
	 * 1 hides the controls, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (stateHandler != null) {
					stateHandler.hide();
				}
				break;
			}
		}
	};
	
	@Override
	public Handler getHideHandler() {
		return handler;
	}

	@Override
	public void showControls() {
        DebugLog.debug("player_debug", "PluginSmall ==showUI");
		// Each bar has its own show call: the top bar animates, the bottom bar fades in and the
		// right bar is shown.
		topView.animateShow();
		bottomView.fadeIn();
		rightView.show();
	}

	@Override
	public void hideControls() {
		topView.animateHide();
		bottomView.fadeOut();
		rightView.animateHide();
	}

	@Override
	public void hideControlsNoAnimation() {
		// Without animation, the top and right bars hide only if they allow it, while the bottom
		// bar always hides.
		topView.hideIfAllowed();
		bottomView.hide();
		rightView.hideIfAllowed();
	}

	/**
	 * Shows 3G tip.
	 */
	public void show3GTips() {
		DebugLog.debug(TAG, "set3GTips()");
		// Both runnables go on the same queue in order, so the error state is set first and the 3G
		// tip is applied after it.
		this.showErrorView(0);
		post(new Runnable() {
			public void run() {
				if (loadingView != null) {
					DebugLog.debug(TAG, "show3GTipsView()");
					loadingView.show3gTip();
				}
			}
		});
	}

	public void hideLoadingView() {
		if (null != loadingView)
			loadingView.hide();
	}

	public void resetLoadingView() {
		if (null != loadingView) {
			// Puts the loading view into its complete state and makes it visible.
			loadingView.showComplete();
			loadingView.show();
		}
	}
	
    /**
     * Shows the seek position in the center time view.
     * 
     * @param position
     *            seek position.
     * @param duration
     *            seek target passed to the bottom bar.
     * @param fromUser
     *            whether the seek comes from the user.
     */
    @Override
    public void showSeek(int position, int duration, boolean fromUser) {
        if (bottomView != null) {
            // The duration argument is the seek target that the bottom bar receives.
            bottomView.onSeeking(duration);
        }
        if (centerTimeView != null) {
            centerTimeView.show();
            centerTimeView.updateProgress(position, duration, fromUser);
        }
        // Auto-hide is cancelled so the controls stay visible while seeking.
        stateHandler.cancelAutoHide();
    }

    public void toggleBottomPlayPause() {
        // Play/pause is toggled only while the buffering view is GONE. INVISIBLE counts as still
        // present.
        if (bottomView != null && isBufferingViewGone()) {
            bottomView.onPlayPauseClick();
        }
    }
    
    /**
     * Checks if the buffering view is gone.
     * 
     * @return true if it's gone, otherwise false.
     */
    private boolean isBufferingViewGone() {
        boolean res = false;
        // Only GONE counts: both VISIBLE and INVISIBLE return false.
        if (bufferingView.getVisibility() == View.GONE) {
            DebugLog.debug(TAG, "pluginBufferingView.GONE");
            res = true;
        } else {
            DebugLog.debug(TAG, "pluginBufferingView.Visible");
            res = false;
        }
        return res;
    }
	
    public void showBufferingView() {
        bufferingView.show();
    }
    
    public void updatePlayButton() {
    	// The play button shows only when there is video info, neither the buffering nor the
    	// loading view is showing, the activity is in list small-screen mode, and the delegate is
    	// not playing. Every other case hides it.
    	if (!hasVideoInfo()) {
    		playView.hide();
    		return;
    	}
    	boolean isLoadingShowing = this.loadingView.getVisibility() == View.VISIBLE;
        if (this.bufferingView.isShowing() || isLoadingShowing) {
        	playView.hide();
        } else if (!activity.isListViewSmallScreen) {
        	playView.hide();
        } else if (!mMediaPlayerDelegate.isPlaying()) {
        	playView.show();
        } else {
            playView.hide();
        }
    }
    
    @Override
    public void setSeeking(boolean isSeeking) {
    }

	@Override
	public void onDoubleTapFullScreen() {
		 if (bottomView != null) {
            bottomView.toggleFullScreen();
         }
	}

	public void showCenterText(String text) {
		// The center text replaces the buffering view while it is showing.
		bufferingView.hide();
		if (centerTimeText != null) {
			centerTimeText.setText(text);
			centerTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideCenterText() {
		// Mirrors onGestureEnd: plugins are resumed when the delegate is still loading, before the
		// text is hidden.
		if (activity != null && mMediaPlayerDelegate != null && mMediaPlayerDelegate.isLoading) {
       	 activity.resumePlugins();
       }
		if (centerTimeText != null) {
			centerTimeText.setVisibility(View.GONE);
		}
	}
}

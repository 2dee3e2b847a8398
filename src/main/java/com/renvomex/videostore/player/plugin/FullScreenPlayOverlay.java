/*
 * Builds the full-screen overlay from one layout and wires each child view back to this overlay
 * and to the shared ControlVisibility, through which the bars show and hide the controls. The
 * player delegate calls the listener methods for buffering, loading, start, pause, completion and
 * errors, and they update the bars, the loading and buffering views and the next-video view. The
 * photo and GIF record panels form a chain of screens driven by calls from those panels. Some of
 * them pause playback when they open, and resetToPlayback closes them all and resumes. While any
 * of them shows, showControls does nothing and the back key closes the panels first.
 */
package com.renvomex.videostore.player.plugin;

import java.util.List;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.control.GestureController;
import com.renvomex.videostore.player.control.PlaybackController;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.view.PluginBufferingView;
import com.renvomex.videostore.player.view.PluginCenterTimeView;
import com.renvomex.videostore.player.view.PluginFullScreenBottomPhotoView;
import com.renvomex.videostore.player.view.PluginFullScreenBottomViewNew;
import com.renvomex.videostore.player.view.PluginFullScreenCaptureView;
import com.renvomex.videostore.player.view.PluginFullScreenLeftView;
import com.renvomex.videostore.player.view.PluginFullScreenLoadingView;
import com.renvomex.videostore.player.view.PluginFullScreenLookCompleteView;
import com.renvomex.videostore.player.view.PluginFullScreenNextVideoView;
import com.renvomex.videostore.player.view.PluginFullScreenPhotoView;
import com.renvomex.videostore.player.view.PluginFullScreenRecordCoverView;
import com.renvomex.videostore.player.view.PluginFullScreenRecordEndView;
import com.renvomex.videostore.player.view.PluginFullScreenRecordReleaseView;
import com.renvomex.videostore.player.view.PluginFullScreenRecordView;
import com.renvomex.videostore.player.view.PluginFullScreenRightSeriesView;
import com.renvomex.videostore.player.view.PluginFullScreenRightSettingView;
import com.renvomex.videostore.player.view.PluginFullScreenTopViewNew;
import com.renvomex.videostore.player.view.PluginFullscreenGestureTipsView;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.goplay.GoplayException;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

/**
 * 播放器全屏下的插件合集: the sibling of {@link PluginSmall}. It hosts the full-screen bars, the
 * series and setting panels, the screenshot, GIF record and photo panels, and drives them from the
 * player's callbacks.
 */
public class FullScreenPlayOverlay extends PluginOverlay implements GestureController.GestureHost, ControlVisibility.VisibilityHost {

	/**
	 * Tag of this class's debug log lines.
	 */
	static final String TAG = FullScreenPlayOverlay.class.getSimpleName();

	private BasePlayerAct activity = null;
	private View rootView = null;

	private PluginFullScreenTopViewNew topView = null;
	private PluginFullScreenBottomViewNew bottomView = null;
	private PluginFullScreenLeftView leftView = null;
	private PluginFullScreenRightSeriesView seriesView = null;
	private PluginFullScreenRightSettingView settingView = null;
	private PluginFullScreenCaptureView captureView = null;
	private PluginFullScreenLoadingView loadingView = null;
	private PluginFullScreenNextVideoView nextVideoView = null;
	private PluginFullScreenLookCompleteView completeView = null;
	private PluginFullScreenPhotoView photoView = null;
	private PluginFullScreenBottomPhotoView bottomPhotoView = null;
	private PluginFullScreenRecordView recordView = null;
	private PluginFullScreenRecordEndView recordEndView = null;
	private PluginFullScreenRecordReleaseView recordReleaseView = null;
	private PluginFullScreenRecordCoverView recordCoverView = null;
	private PluginFullscreenGestureTipsView gestureTipsView = null;
	private PluginBufferingView bufferingView = null;
	private PluginCenterTimeView centerTimeView = null;
	private TextView centerTimeText = null;

	/**
	 * Shared visibility controller, created with this overlay as its host and handed to the bars,
	 * the panels and the record view as their controller or listener.
	 */
	private ControlVisibility stateHandler = null;
	private GestureController controlsManager = null;
	private PlaybackController interactHelper = null;

	/** Set by the first onLoadedListener of a video; hides the loading view once. */
	private boolean isFirstLoaded = false;
	/** The orientation asked for before the photo pages locked it. */
	private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public FullScreenPlayOverlay(Context context, MediaPlayerDelegate mplayerDelegate) {
		super(context, mplayerDelegate);
		// As in PluginSmall, the context must be a BasePlayerAct.
		this.activity = (BasePlayerAct) context;
		// With this overlay as root the layout's children are attached to it, and inflate returns
		// the root. rootView is therefore the overlay itself, which is what setVisible toggles and
		// getView returns.
		rootView = LayoutInflater.from(context).inflate(R.layout.player_plugin_fullscreen, this);
		stateHandler = new ControlVisibility(this);
		controlsManager = new GestureController(activity, this, this);
		controlsManager.attach();
		interactHelper = new PlaybackController(activity, this);

		topView = (PluginFullScreenTopViewNew) rootView.findViewById(R.id.pluginFullScreenTopView);
		bottomView = (PluginFullScreenBottomViewNew) rootView.findViewById(R.id.pluginFullScreenBottomView);
		leftView = (PluginFullScreenLeftView) rootView.findViewById(R.id.pluginFullScreenLeftView);
		seriesView = (PluginFullScreenRightSeriesView) rootView.findViewById(R.id.pluginFullScreenRightSeriesView);
		settingView = (PluginFullScreenRightSettingView) rootView.findViewById(R.id.pluginFullScreenRightSettingView);
		captureView = (PluginFullScreenCaptureView) rootView.findViewById(R.id.pluginFullScreenCaptureView);
		loadingView = (PluginFullScreenLoadingView) rootView.findViewById(R.id.pluginFullScreenLoadingView);
		nextVideoView = (PluginFullScreenNextVideoView) rootView.findViewById(R.id.pluginFullScreenNextVideoView);
		completeView = (PluginFullScreenLookCompleteView) rootView.findViewById(R.id.pluginFullScreenLookCompleteView);
		photoView = (PluginFullScreenPhotoView) rootView.findViewById(R.id.pluginFullScreenPhotoView);
		bottomPhotoView = (PluginFullScreenBottomPhotoView) rootView.findViewById(R.id.pluginFullScreenBottomPhotoView);
		recordView = (PluginFullScreenRecordView) rootView.findViewById(R.id.pluginFullScreenRecordView);
		recordEndView = (PluginFullScreenRecordEndView) rootView.findViewById(R.id.pluginFullScreenRecordEndView);
		recordReleaseView = (PluginFullScreenRecordReleaseView) rootView.findViewById(R.id.pluginFullScreenRecordReleaseView);
		recordCoverView = (PluginFullScreenRecordCoverView) rootView.findViewById(R.id.pluginFullScreenRecordCoverView);
		gestureTipsView = (PluginFullscreenGestureTipsView) rootView.findViewById(R.id.pluginFullscreenGestureTipsView);
		bufferingView = (PluginBufferingView) rootView.findViewById(R.id.pluginBufferingView);
		centerTimeView = (PluginCenterTimeView) rootView.findViewById(R.id.pluginCenterTimeView);
		centerTimeText = (TextView) rootView.findViewById(R.id.play_seekbar_center_time);

		topView.setPlugin(this);
		topView.setPlayerController(stateHandler);
		bottomView.setPlugin(this);
		bottomView.setPluginListener(stateHandler);
		leftView.setPlugin(this);
		leftView.setPlayerController(stateHandler);
		seriesView.setPlugin(this);
		seriesView.setActionHandler(stateHandler);
		settingView.setPlugin(this);
		settingView.setListener(stateHandler);
		settingView.prepareAudio();
		captureView.setPlugin(this);
		loadingView.setPlugin(this);
		nextVideoView.setPlugin(this);
		completeView.setPlugin(this);
		photoView.setPluginController(this);
		// The photo pages, and their receiver of the GIF and MP4 results, are in the overlay only
		// while they show a photo (see showPhotoList).
		removeView(photoView);
		bottomPhotoView.setPluginCallback(this);
		recordView.setPlugin(this);
		recordView.setActionListener(stateHandler);
		recordEndView.setPlugin(this);
		recordReleaseView.setPlugin(this);
		recordCoverView.setPluginController(this);
		gestureTipsView.setPlugin(this);
		centerTimeView.setOverlay(this);
	}

	public boolean hasVideoData() {
		return mMediaPlayerDelegate != null && mMediaPlayerDelegate.videoInfo != null;
	}

	public PlaybackController getInteractHelper() {
		return interactHelper;
	}

	public GestureController getControllers() {
		return controlsManager;
	}

	// The player's callbacks.

	@Override
	public void onBufferingUpdateListener(final int percent) {
		// Posted to the UI thread so the bottom bar is touched there. The checks run inside,
		// because the video may be released before the runnable runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (percent > 100 || !hasVideoData() || mMediaPlayerDelegate.isReleased)
					return;
				// The percentage is turned into milliseconds of the video: 40 percent of a 120000
				// ms video gives 48000.
				bottomView.setBufferProgress(percent * mMediaPlayerDelegate.videoInfo.getDurationMills() / 100);
			}
		});
	}

	@Override
	public void onCompletionListener() {
		DebugLog.debug(TAG, "onCompletionListener().dataValid:" + hasVideoData());
		// Cleared so the next video's first onLoadedListener hides the loading view again.
		isFirstLoaded = false;
		// Outside full screen, or while the activity is switching videos, it returns without
		// moving on to the next video.
		if (!hasVideoData() || !mMediaPlayerDelegate.isFullScreen || activity.isSwitchingVideo)
			return;
		nextVideoView.hide();
		interactHelper.playNextVideo();
	}

	@Override
	public boolean onErrorListener(int what, int extra) {
		DebugLog.debug(TAG, "onErrorListener().what:" + what + ",extra:" + extra);
		isFirstLoaded = false;
		// The controller's answer goes back to the player as whether the error was handled.
		return interactHelper.onPlayerError(what);
	}

	@Override
	public void onReplay() {
		bufferingView.show();
		bottomView.updateProgress(0);
	}

	@Override
	public void OnSeekCompleteListener() {
		// While the player still reports loading, the buffering view stays up after the seek.
		if (mMediaPlayerDelegate != null && !mMediaPlayerDelegate.isLoading)
			bufferingView.hide();
	}

	@Override
	public void OnTimeoutListener() {
		showErrorView(0);
	}

	@Override
	public void OnCurrentPositionChangeListener(int msec) {
		if (!hasVideoData() || mMediaPlayerDelegate.isReleased || !mMediaPlayerDelegate.isFullScreen)
			return;
		bottomView.updateProgress(msec);
		bottomView.updatePlayButton();
		// Checked on every position tick, so the next-video view can appear near the end of the
		// video.
		nextVideoView.tryShowNextVideo();
	}

	@Override
	public void onLoadedListener() {
		// Only the first load of a video hides the loading view; later ones, after rebuffering,
		// only hide the buffering view.
		if (!isFirstLoaded) {
			showLoading(false);
			isFirstLoaded = true;
		}
		bufferingView.hide();
	}

	@Override
	public void onLoadingListener() {
		bufferingView.show();
	}

	@Override
	public void onPause() {
		bufferingView.hide();
		bottomView.updatePlayButton();
	}

	@Override
	public void onStart() {
		bottomView.updatePlayButton();
	}

	@Override
	public void onVideoInfoGetting() {
		showLoading(true);
	}

	@Override
	public void onVideoInfoGetted() {
		// New video info starts a fresh video: the end screen is hidden, the bars and center time
		// are reset, and loading shows until onRealVideoStart.
		isFirstLoaded = false;
		completeView.setVisibility(View.GONE);
		topView.refreshData();
		bottomView.onVideoReady();
		nextVideoView.showNextVideo();
		centerTimeView.resetProgress();
		loadingView.startLoading();
		showLoading(true);
	}

	@Override
	public void onRealVideoStart() {
		showLoading(false);
		topView.refreshView();
		bottomView.refreshForPlayback();
		centerTimeView.refreshDuration();
		// The controls appear on start only in full screen.
		if (mMediaPlayerDelegate.isFullScreen)
			stateHandler.show();
	}

	@Override
	public void onVideoInfoGetFail(boolean reload) {
		showErrorView(0);
	}

	@Override
	public void onPlayNoRightVideo(GoplayException e) {
		showErrorView(0);
	}

	@Override
	public void onPluginAdded() {
		DebugLog.debug(TAG, "onPluginAdded().isFullScreen:" + mMediaPlayerDelegate.isFullScreen);
		if (mMediaPlayerDelegate.isFullScreen) {
			topView.refreshView();
			bottomView.onVideoReady();
			captureView.refreshPhotoState();
			stateHandler.show();
		}
	}

	@Override
	public void setVisible(boolean isVisible) {
		// INVISIBLE keeps the overlay's layout space while it is hidden.
		if (rootView != null)
			rootView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onNetSpeedChange(int speed) {
		super.onNetSpeedChange(speed);
		bufferingView.updateSpeed(speed);
	}

	@Override
	public void back() {
		bottomView.syncProgressFromPlayer();
		bottomView.updatePlayButton();
	}

	/**
	 * The back key first closes an open panel; with none open, full screen goes back to the small
	 * screen. It is not handled in the small screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; any other key returns false for others to take.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		// The checks run in order: series panel, then setting panel, then photo and record panels,
		// then leaving full screen. Each back press undoes one layer.
		if (seriesView.isShowing()) {
			seriesView.hide();
			return true;
		}
		if (settingView.getVisibility() == View.VISIBLE) {
			settingView.hide2();
			return true;
		}
		if (isPanelShown()) {
			resetToPlayback();
			return true;
		}
		if (mMediaPlayerDelegate.isFullScreen) {
			activity.goSmall();
			return true;
		}
		return false;
	}

	private boolean isPanelShown() {
		// Counts only the photo and record panels. The series and setting panels do not block the
		// controls or the resumption of play.
		return photoView.getVisibility() == View.VISIBLE || bottomPhotoView.getVisibility() == View.VISIBLE
				|| recordView.getVisibility() == View.VISIBLE || recordEndView.getVisibility() == View.VISIBLE
				|| recordReleaseView.getVisibility() == View.VISIBLE || recordCoverView.getVisibility() == View.VISIBLE;
	}

	// Controls.

	@Override
	public BasePlayerAct getActivity() {
		return activity;
	}

	/**
	 * Message 1 hides the controls; message 2 hides the navigation bar again after it was shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arrive through the handler returned by getHideHandler.
			switch (msg.what) {
			case 1:
				stateHandler.hide();
				break;
			case 2:
				// Hides again only if the controls are still hidden, so controls the user brought
				// back stay up.
				if (!stateHandler.isVisible())
					stateHandler.hideNoAnimation();
				break;
			}
		}
	};

	@Override
	public Handler getHideHandler() {
		return handler;
	}

	public void cancelHideMessage() {
		// A null token removes all pending messages and callbacks of this handler, both kinds.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void showControls() {
		// The bars never appear over an open photo or record panel.
		if (isPanelShown())
			return;
		// A GONE view would not show its animation, so it is made visible first.
		if (topView.getVisibility() == View.GONE) {
			topView.setVisibility(View.VISIBLE);
			ViewAnimator.showTopBar(topView, null);
		}
		bottomView.showWithAnimation();
		leftView.showWithAnimation();
		captureView.setVisibility(View.VISIBLE);
		captureView.showAnimated();
	}

	@Override
	public void hideControls() {
		topView.hideWithAnimation();
		bottomView.hideWithAnimation();
		leftView.hideWithAnimation();
		// The capture countdown is stopped before the side controls go, in this path and in
		// hideSideBar.
		captureView.stopCountdown();
		captureView.hideAnimated();
	}

	@Override
	public void hideControlsNoAnimation() {
		hideTopBar();
		hideBottomBar();
		hideSideBar();
	}

	public void hideTopBar() {
		topView.hide();
	}

	public void hideBottomBar() {
		bottomView.hideImmediately();
	}

	public void hideSideBar() {
		leftView.hide();
		captureView.stopCountdown();
		// Unlike the animated path, the capture view is set GONE at once.
		captureView.setVisibility(View.GONE);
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
	public void onVolumeChanged() {
	}

	@Override
	public void onBrightnessChanged() {
	}

	@Override
	public void showControls2() {
		bufferingView.hide();
	}

	@Override
	public void hideControls2() {
		centerTimeView.hide();
		// With the seek time hidden, the auto-hide that showSeek cancelled is scheduled again.
		stateHandler.scheduleAutoHide();
	}

	@Override
	public void showProgressUi() {
	}

	@Override
	public void showSeek(int position, int duration, boolean fromUser) {
		bottomView.previewSeekProgress(duration);
		centerTimeView.show();
		centerTimeView.updateProgress(position, duration, fromUser);
		// While the user drags, the controls are kept from hiding on their own.
		stateHandler.cancelAutoHide();
	}

	@Override
	public void onGestureEnd() {
		bottomView.onSeekTrackingStop();
		// If the player is still loading when the gesture ends, the activity resumes its plugins;
		// hideCenterTimeText does the same.
		if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isLoading)
			activity.resumePlugins();
	}

	@Override
	public void setSeeking(boolean isSeeking) {
	}

	@Override
	public void onDoubleTapFullScreen() {
		activity.goSmall();
	}

	public void exitPlayer() {
		activity.goSmall();
	}

	public boolean shouldResumePlay() {
		// Playback may resume only while no photo or record panel is open.
		return !isPanelShown();
	}

	public void updateGoBackSpeed() {
		bottomView.onVideoReady();
	}

	public void onDownloadAdded() {
		bottomView.updateDownloadButton();
	}

	// Loading, buffering, errors and the end of a video.

	public void showLoading(boolean isShow) {
		if (isShow) {
			loadingView.showLoading();
			loadingView.show();
		} else {
			// The loading view is told whether the player is in full screen as it hides.
			loadingView.hide(mMediaPlayerDelegate != null && mMediaPlayerDelegate.isFullScreen);
		}
	}

	public void showBufferingView() {
		bufferingView.show();
	}

	public void showErrorView(final int what) {
		// View.post lets a caller on any thread show the error; the runnable runs on the UI
		// thread.
		post(new Runnable() {
			public void run() {
				loadingView.showError(what);
				loadingView.show();
			}
		});
	}

	public void show3GTips() {
		showErrorView(0);
		// Posts run in order, so the 3G hint is set after the error view posted above has been
		// shown.
		post(new Runnable() {
			public void run() {
				loadingView.show3gPlayHint();
			}
		});
	}

	public void showPlayComplete() {
		hideControlsNoAnimation();
		nextVideoView.hide();
		completeView.setVisibility(View.VISIBLE);
	}

	public void hidePlayComplete() {
		completeView.setVisibility(View.GONE);
	}

	public void prepareReplay() {
		isFirstLoaded = false;
		bottomView.updateProgress(0);
		showLoading(true);
	}

	/**
	 * Stops what plays beside the video: the next-video preview and a running GIF record.
	 */
	public void stopPlayHelper() {
		nextVideoView.hide();
		// A recording in progress is stopped before its panel is hidden.
		if (recordView.getVisibility() == View.VISIBLE) {
			recordView.stopRecording();
			recordView.setVisibility(View.GONE);
		}
	}

	public void showGestureTips() {
		// The preference defaults to true and is set to false the first time the tips show, so
		// they appear once only, and only in full screen.
		if (SokuApp.getBooleanPref("isFirstFullScreen", true) && mMediaPlayerDelegate != null
				&& mMediaPlayerDelegate.isFullScreen) {
			SokuApp.saveBoolean("isFirstFullScreen", false);
			gestureTipsView.setVisibility(View.VISIBLE);
		}
	}

	public void hideGestureTips() {
		gestureTipsView.setVisibility(View.GONE);
	}

	public void showSeriesPanel() {
		seriesView.show();
	}

	public boolean isSeriesShown() {
		// Counts as shown when either the series panel or the setting panel is up.
		return seriesView.isShowing() || settingView.getVisibility() == View.VISIBLE;
	}

	public void showCenterTimeText(String text) {
		bufferingView.hide();
		centerTimeText.setText(text);
		centerTimeText.setVisibility(View.VISIBLE);
	}

	public void hideCenterTimeText() {
		if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isLoading)
			activity.resumePlugins();
		centerTimeText.setVisibility(View.GONE);
	}

	// Screenshots and the photo pages.

	public void startCaptureView() {
		captureView.refreshPhotoState();
	}

	public void stopCaptureView() {
		captureView.stopCountdown();
	}

	public void onScreenshotCaptured(Bitmap bitmap) {
		captureView.setScreenshot(bitmap);
		// The photo strip is refreshed with the new shot only while it is visible.
		if (bottomPhotoView.getVisibility() == View.VISIBLE)
			bottomPhotoView.refresh();
	}

	public void showBottomPhotoView() {
		// Playback pauses and the controls go before the photo strip opens.
		pausePlayback();
		hideControlsNoAnimation();
		bottomPhotoView.showPhotos();
	}

	public void showPhotoPreview() {
		// Removing a view that is not a child does nothing, so these calls are harmless when the
		// photo pages are already detached.
		removeView(photoView);
		bottomPhotoView.setVisibility(View.VISIBLE);
		bottomPhotoView.refresh();
	}

	public void hidePhotoPreview() {
		removeView(photoView);
		bottomPhotoView.hide();
	}

	/** The photo pages keep the orientation they open in. */
	public void showPhotoList(List<PhotoInfo> photos, int index) {
		// Saved so unlockOrientation can restore it. Each call overwrites the saved value, so
		// calls to this and unlockOrientation should alternate.
		savedOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		bottomPhotoView.hide();
		// addView throws IllegalStateException for a view that already has a parent, so photoView
		// must be detached before each call. It goes just after bottomPhotoView, which puts it
		// above the strip in drawing order.
		addView(photoView, indexOfChild(bottomPhotoView) + 1);
		photoView.setVisibility(View.VISIBLE);
		photoView.showPhotos(photos, index);
	}

	public void unlockOrientation() {
		activity.setRequestedOrientation(savedOrientation);
	}

	public void resetPhotoViews() {
		photoView.setVisibility(View.GONE);
		unlockOrientation();
		// Closing the photo pages restores the orientation before closing everything and resuming
		// play.
		resetToPlayback();
	}

	// The GIF record: record, end (range), release, cover.

	public void showRecordView() {
		hideControlsNoAnimation();
		stateHandler.cancelAutoHide();
		recordView.setVisibility(View.VISIBLE);
	}

	public void startRecording() {
		showRecordView();
		// The panel is made visible before the recording starts.
		recordView.startRecording();
	}

	public void hideRecordView() {
		recordView.setVisibility(View.GONE);
		// Closing the record panel brings the controls back but does not change playback.
		stateHandler.show();
	}

	public void showRecordEndView(PhotoInfo info) {
		// The video pauses while the recorded range is reviewed.
		pausePlayback();
		recordView.setVisibility(View.GONE);
		recordEndView.bindPhotoInfo(info);
		recordEndView.setVisibility(View.VISIBLE);
	}

	public void showRecordReleaseView(PhotoInfo info, boolean transplant) {
		recordEndView.setVisibility(View.GONE);
		// The release view is reached from both the end view and the cover view, so both are
		// hidden.
		recordCoverView.setVisibility(View.GONE);
		recordReleaseView.bindPhotoInfo(info, transplant);
		recordReleaseView.setVisibility(View.VISIBLE);
	}

	public void showRecordCover(PhotoInfo info) {
		recordReleaseView.setVisibility(View.GONE);
		recordCoverView.setVisibility(View.VISIBLE);
		recordCoverView.showPhoto(info);
	}

	/** The cover-speed panel hands its photo back to the release view (kept or discarded). */
	public void cancelRecordCover(PhotoInfo info, boolean transplant) {
		showRecordReleaseView(info, transplant);
	}

	public void finishRecordCover(PhotoInfo info, boolean transplant) {
		showRecordReleaseView(info, transplant);
	}

	public void resumePlayback() {
		if (hasVideoData() && !mMediaPlayerDelegate.isPlaying()) {
			// isPause is cleared before start so the delegate's flag matches the playing state.
			mMediaPlayerDelegate.isPause = false;
			mMediaPlayerDelegate.start();
		}
		// The controls are shown even when there is no video to resume.
		stateHandler.show();
	}

	/**
	 * Closes every photo and record panel and goes on playing.
	 */
	public void resetToPlayback() {
		photoView.setVisibility(View.GONE);
		// photoView is detached as well as hidden, so the next showPhotoList can add it again.
		removeView(photoView);
		bottomPhotoView.setVisibility(View.GONE);
		recordView.setVisibility(View.GONE);
		recordEndView.setVisibility(View.GONE);
		recordReleaseView.setVisibility(View.GONE);
		recordCoverView.setVisibility(View.GONE);
		// The capture view's photo state is refreshed after the panels close.
		captureView.refreshPhotoState();
		resumePlayback();
	}

	private void pausePlayback() {
		if (hasVideoData() && mMediaPlayerDelegate.isPlaying()) {
			// isPause is set before pause so the flag already reads paused when the player reacts.
			mMediaPlayerDelegate.isPause = true;
			mMediaPlayerDelegate.pause();
		}
	}
}

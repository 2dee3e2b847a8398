/*
 * Overlay for the small player that switches its ViewFlipper between a loading page (child 0), an
 * error page (child 1) and a completion page (child 2), and handles retry and replay taps. The
 * state field separates loading from error for isLoading; showComplete leaves it unchanged.
 * startLoading attaches a SmallGestureHelper with this view as host: the helper watches rootView,
 * and its double taps go to the plugin's onDoubleTapFullScreen. Retry either restarts the current
 * delegate or asks the activity to play the delegate's nowVid again, depending on the stored error
 * code and the video info.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.control.SmallGestureHelper;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.service.util.CommonUtil;

public class PluginSmallLoadingView extends RelativeLayout implements
		View.OnClickListener, SmallGestureHelper.SmallGestureHost {

	private PluginSmall pluginSmall = null;

	private View rootView;
	private View loadingLayout = null;
	private ViewFlipper flipper = null;
	private TextView titleText = null;
	private TextView errorText = null;
	private ImageView errorRetryButton = null;
	private ImageView progressImage = null;
	private ImageView completeRetryButton = null;
	private LinearLayout completeLayout = null;
	private LinearLayout errorLayout = null;
	/**
	 * Code from the last showError call; retry uses it, together with the URL expiry check, to
	 * choose between restarting in place and requesting the video again.
	 */
	private int errorCode = 0;

	// 播放器的状态
	private int state = 0; // 0表示加载中，1表示出错了
	/**
	 * Replaced by a new helper on every startLoading call.
	 */
	private SmallGestureHelper loader = null;

	public PluginSmallLoadingView(Context ctx) {
		super(ctx);
		initViews();
	}

	public PluginSmallLoadingView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(getContext());
		rootView = li.inflate(R.layout.plugin_small_loading_view, this, true);
		loadingLayout = rootView
				.findViewById(R.id.plugin_small_loading_view_layout);
		flipper = (ViewFlipper) rootView
				.findViewById(R.id.plugin_loading_viewflipper);
		titleText = (TextView) rootView
				.findViewById(R.id.plugin_loading_title_txt);
		errorText = (TextView) rootView
				.findViewById(R.id.plugin_loading_error_txt);
		errorRetryButton = (ImageView) rootView
				.findViewById(R.id.plugin_loading_error_retry);
		completeRetryButton = (ImageView) rootView
				.findViewById(R.id.plugin_complete_retry);
		completeLayout = (LinearLayout) rootView
				.findViewById(R.id.plugin_complete_layout);
		errorLayout = (LinearLayout) rootView
				.findViewById(R.id.plugin_loading_error_layout);
		rootView.setOnClickListener(this);
		errorRetryButton.setOnClickListener(this);
		completeRetryButton.setOnClickListener(this);
		completeLayout.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		progressImage = (ImageView) rootView
				.findViewById(R.id.plugin_loading_progressbar_img);
	}

	// 开始加载
	public void startLoading() {
		// setPlugin must have run before this call, because the gesture helper is built from
		// pluginSmall.getActivity().
		showLoadingState();
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			setTitle(pluginSmall.mMediaPlayerDelegate.videoInfo.getTitle());
		} else {
			setTitle((String) null);
		}
		loader = new SmallGestureHelper(pluginSmall.getActivity(),
				this);
		loader.attach();
	}

	// Show the bufferingbar with animation.
	public void showBuffering() {
		showLoadingState();
		// Any running animation is cleared first, then the rotation animation is loaded again and
		// started on the progress image.
		progressImage.clearAnimation();
		Animation operatingAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.buffering_progressbar_rotate);
		progressImage.startAnimation(operatingAnim);
		if (pluginSmall != null && pluginSmall.hasVideoInfo()) {
			setTitle(pluginSmall.mMediaPlayerDelegate.videoInfo.getTitle());
		} else {
			setTitle((String) null);
		}
	}

	private void resetBackground() {
		loadingLayout.setBackgroundColor(getContext().getResources().getColor(
				R.color.black));
		// A resource id of 0 removes any background from the title.
		titleText.setBackgroundResource(0);
	}

	public void showLoadingState() {
		resetBackground();
		state = 0;
		flipper.setDisplayedChild(0);
	}

	public void showComplete() {
		// Only flips the page; state and the backgrounds are left as they were.
		flipper.setDisplayedChild(2);
	}

	public void showError(int code) {
		state = 1;
		this.errorCode = code;
		resetBackground();
		errorText.setText(getContext().getString(
				R.string.plugin_loading_error_txt));
		flipper.setDisplayedChild(1);
	}

	private void setTitle(String title) {
		if (titleText != null) {
			// A null or empty title shows the tips string; otherwise the title is formatted into
			// plugin_loading_title_txt.
			if (TextUtils.isEmpty(title)) {
				titleText.setText(getContext().getString(
						R.string.plugin_loading_title_txt_tips));
			} else {
				titleText.setText(getContext().getString(
						R.string.plugin_loading_title_txt, title));
			}
		}
	}

	// 是否加载完成
	public boolean isLoading() {
		// A hidden overlay, or one on the error page (state 1), reports false.
		return getVisibility() == VISIBLE && state == 0;
	}

	// 显示加载区域
	public void show() {
		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}
	}

	// 隐藏加载区域
	public void hide() {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
	}

	public void setPlugin(PluginSmall pluginSmall) {
		this.pluginSmall = pluginSmall;
	}

	// 重试
	private void retry() {
		// 关闭所有dialog
		pluginSmall.getActivity().resetFullScreenPlugin();
		// The full-screen plugin is reset before the network check, so it happens even when retry
		// then stops with the no-network toast.
		if (!CommonUtil.isNetworkAvailable()) {
			pluginSmall.getActivity().showToastResource(
					R.string.tips_no_network);
			return;
		}
		// Nothing is retried unless PlayerUtil.allowAction() agrees and a plugin is bound.
		if (PlayerUtil.allowAction() && pluginSmall != null) {
			pluginSmall.getActivity().isNetworkRestricted = true;
			pluginSmall.getActivity();
			BasePlayerAct.isPlayLive();
			// 错误码1006且视频地址已过期时重新请求视频，否则直接重试
			if (pluginSmall.hasVideoInfo()
					&& !TextUtils.isEmpty(pluginSmall.mMediaPlayerDelegate.videoInfo
							.getVid())
					&& !(errorCode == 1006 && pluginSmall.mMediaPlayerDelegate.videoInfo
							.isVideoUrlOutOfDate())) {
				pluginSmall.mMediaPlayerDelegate.start();
				pluginSmall.mMediaPlayerDelegate.setFirstUnloaded();
				pluginSmall.mMediaPlayerDelegate.retry();
				pluginSmall.getActivity().showPlugins();
			} else if (pluginSmall.mMediaPlayerDelegate != null
					&& !TextUtils
							.isEmpty(pluginSmall.mMediaPlayerDelegate.nowVid)) {
				pluginSmall.getActivity().playVideo(
						pluginSmall.mMediaPlayerDelegate.nowVid);
			}
		}
	}

	// 3g提示文案
	public void show3gTip() {
		if (errorText != null) {
			errorText.setText(getContext().getResources().getString(
					R.string.detail_3g_play_toast));
		}
	}

	// 重播
	private void replay() {
		// 关闭需要显示的dialog
		pluginSmall.getActivity().clearPlayCompletePage();
		pluginSmall.getActivity().resetFullScreenPlugin();
		pluginSmall.mMediaPlayerDelegate.replayVideo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The error page's retry button and the whole error layout both retry; the completion
		// button and the completion layout both replay.
		case R.id.plugin_loading_error_retry:
			retry();
			break;
		case R.id.plugin_loading_error_layout:
			retry();
			break;
		case R.id.plugin_loading_play_retry:
			if (PlayerUtil.allowAction()) {
				pluginSmall.getActivity().showPlugins();
				pluginSmall.getActivity().replayVideo();
			}
			break;
		case R.id.plugin_complete_retry:
			replay();
			break;
		case R.id.plugin_complete_layout:
			replay();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTapped() {
		// Called by the gesture helper on a double tap over rootView.
		pluginSmall.onDoubleTapFullScreen();
	}

	@Override
	public View getTouchView() {
		// The gesture helper reads touches from the inflated root view.
		return rootView;
	}
}

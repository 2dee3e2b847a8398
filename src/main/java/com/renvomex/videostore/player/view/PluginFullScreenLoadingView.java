/*
 * Renders the full-screen loading screen, which has two ViewFlipper pages: a spinning progress
 * image with a title, and an error message with retry buttons. startLoading and refreshData reset
 * the player, switch to the loading page and set the title from the overlay's video info.
 * startLoading also attaches a SmallGestureHelper that watches the root view and passes double
 * taps back to the overlay. showError records the error code, and retryPlay later uses it to
 * choose between retrying the current source and requesting playback again by vid. Taps on the
 * back, retry and replay controls are routed through onClick to the player activity.
 */
package com.renvomex.videostore.player.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.control.SmallGestureHelper;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;

/**
 * 全屏播放界面loading布局
 */
public class PluginFullScreenLoadingView extends LinearLayout implements View.OnClickListener, SmallGestureHelper.SmallGestureHost {

	private static String TAG = PluginFullScreenLoadingView.class.getSimpleName();
	
    // 主布局
    private FullScreenPlayOverlay plugin = null;
    private View rootView;
    private View loadingLayout = null;

    private ViewFlipper viewFlipper = null;
    private TextView titleText = null;
    private TextView errorText = null;
    private TextView playText = null;
    private ImageView backButton = null;
    private ImageView errorRetryButton = null;
    private ImageView playRetryButton = null;
    private ImageView progressImage = null;
    private LinearLayout errorLayout= null;

    // 触屏手势帮助类
    private SmallGestureHelper dataLoader = null;

    // 状态
    private int errorCode = 0;
    /**
     * 0 while the loading page shows and 1 while the error page shows; showLoading and showError
     * set it.
     */
    private int errorState = 0;

    /**
     * View的构造函数
     * @param context
     */
    public PluginFullScreenLoadingView(Context context) {
        super(context);
        initViews();
    }

    /**
     * View的构造函数
     * @param context
     * @param attrs
     */
    public PluginFullScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_loading_view, this, true);

        loadingLayout = rootView.findViewById(R.id.plugin_fullscreen_loading_view_layout);
        backButton = (ImageView) rootView.findViewById(R.id.player_back_btn_left);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.plugin_loading_viewflipper);
        titleText = (TextView) rootView.findViewById(R.id.plugin_loading_title_txt);
        errorText = (TextView) rootView.findViewById(R.id.plugin_loading_error_txt);
        playText = (TextView) rootView.findViewById(R.id.plugin_loading_play_txt);
        errorRetryButton = (ImageView) rootView.findViewById(R.id.plugin_loading_error_retry);
        playRetryButton = (ImageView) rootView.findViewById(R.id.plugin_loading_play_retry);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.plugin_loading_error_layout);
        progressImage = (ImageView) rootView.findViewById(R.id.plugin_loading_progressbar_img);
        rootView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        errorRetryButton.setOnClickListener(this);
        playRetryButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        // The spinner starts rotating at construction, and refreshData restarts it.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.buffering_progressbar_rotate);
        progressImage.startAnimation(operatingAnim);
    }

    /**
     * 启动加载
     */
    public final void startLoading() {
        DebugLog.i(TAG, "initData");
        resetPlayer();
        showLoading();
        if (plugin != null && plugin.hasVideoData()) {
            setTitle(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
        } else {
            setTitle(null);
        }
        
        // setPlugin must have been called before this point, because the activity is taken from
        // plugin. Each call builds and attaches a new helper bound to this host.
        dataLoader = new SmallGestureHelper(plugin.getActivity(), this);
        dataLoader.attach();
      
    }

    /**
     * 重新加载
     */
    public final void refreshData() {
        DebugLog.i(TAG, "refreshData");
        resetPlayer();
        showLoading();

        // Clearing the animation and loading a fresh one restarts the spinner from the beginning,
        // whatever state the earlier animation was in.
        progressImage.clearAnimation();
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.buffering_progressbar_rotate);
        progressImage.startAnimation(operatingAnim);

        if (plugin != null && plugin.hasVideoData()) {
            setTitle(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
        } else {
            setTitle(null);
        }
    }

    /**
     * 重设播放器
     */
    private void resetPlayer() {
        // startLoading and refreshData both pass through here, so each needs a plugin to have been
        // set.
        plugin.getActivity();
        BasePlayerAct.setUp();
    }

    /**
     * 重设布局
     */
    private void resetLayout() {
        // Restores the black background and removes the title background each time the page
        // changes.
        loadingLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        titleText.setBackgroundResource(0);
    }

    /**
     * 显示进度条
     */
    public final void showLoading() {
        resetLayout();
        errorState = 0;
        // Child 0 is the loading page; showError switches to child 1, the error page.
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * 显示重新播放
     */
    public final void showError(int errorCode) {
        errorState = 1;
        // Kept for retryPlay, which handles error code 1006 differently.
        this.errorCode = errorCode;
        resetLayout();
        errorText.setText(getContext().getString(R.string.plugin_loading_error_txt));
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * 设置头部标题文字
     * @param title
     */
    private void setTitle(String title) {
        if (titleText != null) {
            // A null or empty title falls back to the generic loading text; any other title is
            // formatted into the upcoming-play prompt.
            if (TextUtils.isEmpty(title)) {
                titleText.setText("加载中...");
            } else {
            	titleText.setText(String.format("即将播放：%1$s", title));
            }
        }
    }

    /**
     * Plugin界面是否可见
     * @return
     */
    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 显示布局
     */
    public final void show() {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏布局控件
     */
    public final void hide(boolean showLastTips) {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            // Gesture tips appear only when the view actually changed from VISIBLE to GONE and the
            // caller asked for them.
            if (showLastTips) {
                plugin.showGestureTips();//显示播放手势提示
            }
        }
    }

    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    /**
     * 重放视频
     */
    private void retryPlay() {
        // Without network only a toast is shown; with network, the retry also needs
        // PlayerUtil.allowAction to permit it.
        if (!CommonUtil.isNetworkAvailable()) {
            this.plugin.getActivity().showToastResource(R.string.tips_no_network);
        } else if (PlayerUtil.allowAction() && plugin != null) {
            this.plugin.getActivity().isNetworkRestricted = true;
            this.plugin.getActivity();
            BasePlayerAct.setUp();
            // 错误码1006且播放地址已过期时，改为重新请求播放
            if (this.plugin.hasVideoData() && !TextUtils.isEmpty(this.plugin.mMediaPlayerDelegate.videoInfo.getVid())
                    && (errorCode != 1006 || !this.plugin.mMediaPlayerDelegate.videoInfo.isVideoUrlOutOfDate())) {
                // Reached when there is video data with a vid, unless the error is 1006 and the
                // URL has expired. For example, error 1006 with a fresh URL retries here, while
                // 1006 with an expired URL goes to the else branch and asks for playback again by
                // nowVid.
                this.plugin.mMediaPlayerDelegate.start();
                this.plugin.mMediaPlayerDelegate.setFirstUnloaded();
                this.plugin.mMediaPlayerDelegate.retry();
                this.plugin.getActivity().showPlugins();
            } else {
                if (plugin.mMediaPlayerDelegate != null && !TextUtils.isEmpty(plugin.mMediaPlayerDelegate.nowVid)) {
                	// Nothing happens when nowVid is empty.
                	this.plugin.getActivity().playVideo(this.plugin.mMediaPlayerDelegate.nowVid);
                }
            }
        }
    }

    public final void show3gPlayHint() {
        if (errorText != null) {
            errorText.setText(getContext().getResources().getString(R.string.detail_3g_play_toast));
        }
    }

    /**
     * 添加到各个控件的监听器 
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_back_btn_left:
                // With no delegate yet, back leaves the player, through stopAndFinish when an
                // overlay exists or by finishing the hosting activity. Once a delegate exists,
                // back switches to the small window instead.
                if (plugin == null || plugin.mMediaPlayerDelegate == null) {
                    // 未开始，返回上一级
                	if (plugin != null) {
                		this.plugin.getActivity().stopAndFinish();
                	} else if (getContext() instanceof Activity) {
                		((Activity) getContext()).finish();
                	}
                } else {
                    // 进入小窗口模式
                	this.plugin.getActivity().goSmall();
                }
                break;
            // The error area and its retry button run the same retry.
            case R.id.plugin_loading_error_layout:
            	// 重试播放
            	this.retryPlay();
                break;
            case R.id.plugin_loading_error_retry:
                retryPlay();
                break;
            case R.id.plugin_loading_play_retry:
                // The plugins are shown before the video is replayed.
                if (PlayerUtil.allowAction()) {
                    this.plugin.getActivity().showPlugins();
                    this.plugin.getActivity().replayVideo();
                }
                break;
            default:
                return;
        }
    }

    /**
     * 双击触屏的回调函数。
     */
    @Override
    public final void onDoubleTapped() {
        // Double taps detected by the gesture helper are forwarded to the overlay.
        this.plugin.onDoubleTapFullScreen();
    }

	@Override
	public final View getTouchView() {
		// The gesture helper listens for touches on the inflated root.
		return rootView;
	}
}

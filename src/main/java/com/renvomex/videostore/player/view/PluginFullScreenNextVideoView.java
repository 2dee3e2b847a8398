/*
 * Shows a dismissible prompt that names the next video near the end of the current one.
 * showNextVideo loads the next title and the current duration and re-arms the flags.
 * tryShowNextVideo then shows the prompt once inside the end window, and showNextVideoAgain can
 * bring it back after that first showing. Tapping the prompt plays the next video through the
 * interact helper. Tapping close clears enabled, which blocks both show methods until
 * showNextVideo runs again.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.youku.player.goplay.Profile;

/**
 * 全屏播放界面预览下一个的布局
 */
public class PluginFullScreenNextVideoView extends LinearLayout implements View.OnClickListener {

    private FullScreenPlayOverlay plugin = null;
    private RelativeLayout nextVideoLayout = null;
    private TextView titleText = null;
    private ImageView closeButton = null;

    /**
     * Cleared by the close button and set again by showNextVideo; both show methods require it.
     */
    private boolean enabled = true;
    /**
     * True until the first showing; tryShowNextVideo requires it to be true and showNextVideoAgain
     * requires it to be false.
     */
    private boolean canShow = true;
    private String nextTitle = null;
    /**
     * Duration in milliseconds, captured by showNextVideo; shouldShowNext chooses its end window
     * from it.
     */
    private float duration = 0;

    /**
     * View的构造函数
     * @param context
     */
    public PluginFullScreenNextVideoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * View的构造函数
     * @param context
     * @param attrs
     */
    public PluginFullScreenNextVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_next_video_view, this, true);

        nextVideoLayout = (RelativeLayout) view.findViewById(R.id.plugin_fullscreen_next_video);

        titleText = (TextView) view.findViewById(R.id.plugin_fullscreen_next_video_title);

        closeButton = (ImageView) view.findViewById(R.id.plugin_fullscreen_next_video_close_btn);

        nextVideoLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    public final void showNextVideo() {
        nextTitle = plugin.getInteractHelper().getNextVideoTitle();
        // A non-empty title replaces the prompt text and hides any prompt still showing from
        // before.
        if (!isTitleEmpty()) {
            titleText.setText("即将播放：" + nextTitle);
            this.hide();
        }
        // Needs the overlay's delegate and video info to be set.
        duration = plugin.mMediaPlayerDelegate.videoInfo.getDurationMills();
        enabled = true;
        canShow = true;
    }

    /**
     * 添加到各个控件的监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_fullscreen_next_video:
                plugin.getInteractHelper().playNextVideo();
                this.hide();
                // Playing the next video leaves enabled true; canShow is set again only by
                // showNextVideo.
                enabled = true;
                break;
            case R.id.plugin_fullscreen_next_video_close_btn:
                enabled = false;
                this.hide();
                break;
            default:
                break;
        }
    }

    private boolean isTitleEmpty() {
        return nextTitle == null || nextTitle.equals("");
    }

    public final void tryShowNextVideo() {
        // All six conditions must hold. Clearing canShow first makes this show only once per
        // showNextVideo call.
        if (canShow && !isTitleEmpty() && PlayerUtil.hasVideoInfo(plugin) && shouldShowNext() && getVisibility() == GONE && enabled) {
            canShow = false;
            setVisibility(VISIBLE);
            ViewAnimator.showAnimated(this, null);
        }
    }

    public final void showNextVideoAgain() {
        // Mirrors tryShowNextVideo but requires the first showing to have happened, and it leaves
        // canShow unchanged.
        if (!canShow && !isTitleEmpty() && PlayerUtil.hasVideoInfo(plugin) && shouldShowNext() && getVisibility() == GONE && enabled) {
        	setVisibility(VISIBLE);
        	ViewAnimator.showAnimated(this, null);
        }
    }

    // 视频超过20分钟时，距离末尾10秒内才显示预览
	// 视频超过3分钟时，距离末尾5秒内才显示预览，更短的视频不显示
    private boolean shouldShowNext() {
        // Example: for a 25-minute video (1,500,000 ms) at progress 1,491,000 with no tail
        // skipping, 9,000 ms remain, which gives 9 seconds, within 10, so the prompt may show.
        // Videos of 180,000 ms or less never show it.
        if (duration > 1200 * 1000) {
            // When head and tail skipping is on and the video has a tail, the remaining time is
            // measured to the tail position instead of the real end.
            if (Profile.isSkipHeadAndTail() && plugin.mMediaPlayerDelegate.videoInfo.isHasTail()) {
                return (plugin.mMediaPlayerDelegate.videoInfo.getTailPosition() - plugin.mMediaPlayerDelegate.videoInfo.getProgress()) / 1000 <= 10;
            }
            return (plugin.mMediaPlayerDelegate.videoInfo.getDurationMills() - plugin.mMediaPlayerDelegate.videoInfo.getProgress()) / 1000 <= 10;
        } else if (duration > 180 * 1000) {
            if (Profile.isSkipHeadAndTail() && plugin.mMediaPlayerDelegate.videoInfo.isHasTail()) {
                return (plugin.mMediaPlayerDelegate.videoInfo.getTailPosition() - plugin.mMediaPlayerDelegate.videoInfo.getProgress()) / 1000 <= 5;
            }
            return (plugin.mMediaPlayerDelegate.videoInfo.getDurationMills() - plugin.mMediaPlayerDelegate.videoInfo.getProgress()) / 1000 <= 5;
        }
        return false;
    }

    public final void hide() {
        // Visibility becomes GONE before the hide animation starts; nothing happens while the
        // title is empty.
        if (!isTitleEmpty() && getVisibility() == VISIBLE) {
             setVisibility(GONE);
             ViewAnimator.hideAnimated(this, null);
        }
    }
}

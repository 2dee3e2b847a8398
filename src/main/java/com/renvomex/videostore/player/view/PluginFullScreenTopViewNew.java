/*
 * A simpler full-screen top bar that only shows a back button and the current video's title. The
 * owner supplies the plugin and controller through the setters, then calls refreshView or
 * refreshData to pull the title from the delegate's videoInfo once the plugin reports video data.
 * Back leaves full screen or goes back, and the bar can be hidden at once or after an exit
 * animation.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.DebugLog;

/**
 * 播放界面顶端工具条,属于可隐藏的view
 */
public class PluginFullScreenTopViewNew extends LinearLayout implements View.OnClickListener{

    private static final String TAG = PluginFullScreenTopViewNew.class.getSimpleName();
    private ControlVisibility playerController = null;
    /**
     * Source of the activity and media player delegate; null until setPlugin is called, in which
     * case refreshes and back taps do nothing.
     */
    private FullScreenPlayOverlay plugin = null;
    private TextView titleView = null;



    private ImageView backButton = null;

    /**
     * Both constructors inflate the same layout through initView, so views built from XML and from
     * code are wired identically.
     */
    public PluginFullScreenTopViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PluginFullScreenTopViewNew(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_top_view_new, this,
                true);
        backButton =  (ImageView) view.findViewById(R.id.player_back_btn_left);
        titleView = (TextView) view.findViewById(R.id.plugin_fullscreen_top_view_title);
        view.setOnClickListener(this);
        bindClickListeners();
    }

    /**
     * Registering the same listener again replaces the earlier one, so calling this from
     * refreshView leaves a single click handler on the back button.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Re-binds the back button and then sets the title; refreshData does the same title update
     * without re-binding and logs the call.
     */
    public final void refreshView() {
        bindClickListeners();
        if (plugin != null && plugin.hasVideoData()) {
            setTitleText(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
        }
    }

    public final void refreshData(){
        if (plugin != null && plugin.hasVideoData()) {
            setTitleText(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
        }
        DebugLog.debug(TAG,"refreshData");
    }


    /**
     * A null or empty title is shown as an empty string instead of being passed to setText.
     */
    private void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    public final void setPlayerController(ControlVisibility the_controller) {
        this.playerController = the_controller;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_back_btn_left:
                // A present delegate means going to the small player through goSmall; otherwise
                // the activity goes back.
                if (plugin != null && plugin.mMediaPlayerDelegate != null) {
                    plugin.getActivity().goSmall();
                } else if (plugin != null) {
                    plugin.getActivity().goBack();
                }
                break;
        }
    }

    /**
     * Only a visible bar is changed; an invisible or gone bar stays as it is.
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * The bar stays visible until ViewAnimator reports the end of the exit animation, and only
     * then is it set to GONE.
     */
    public final void hideWithAnimation() {
        if (getVisibility() == View.VISIBLE) {
            ViewAnimator.animateOut(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                    setVisibility(View.GONE);
                }
            });
        }
    }
}

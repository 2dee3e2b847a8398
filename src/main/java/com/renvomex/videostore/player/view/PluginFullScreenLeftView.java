/*
 * Hosts the lock button of the full-screen side bar. Each tap first asks the injected
 * ControlVisibility to show the controls. It then flips the activity's isVideoLock flag, which it
 * reaches through the FullScreenPlayOverlay: locking swaps the icon, forces landscape by rotation
 * and disables orientation changes, while unlocking swaps the icon back and restores the default
 * orientation. Both collaborators are injected through setters after construction, and each step
 * is skipped while its collaborator is null. The other methods show or hide the bar, either
 * animated or at once.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.util.ViewAnimator;

/**
 * 全屏播放界面侧边栏控制布局
 */
public class PluginFullScreenLeftView extends LinearLayout implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = PluginFullScreenLeftView.class.getSimpleName();

    // 其它控制条
    private ControlVisibility playerController = null;
    /**
     * Gives access to the activity whose isVideoLock field holds the lock state; the button only
     * mirrors that state through its icon.
     */
    private FullScreenPlayOverlay plugin = null;

    // 锁定按钮
    private ImageView lockButton = null;

    /**
     * View的构造函数
     * @param context
     */
    public PluginFullScreenLeftView(Context context) {
        super(context);
        initViews();
    }

    /**
     * View的构造函数
     * @param context
     * @param attrs
     */
    public PluginFullScreenLeftView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        // Inflating with attachToRoot true makes this view the layout's parent, so the lock button
        // is found among its own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_left_view, this, true);
        lockButton = (ImageView) view.findViewById(R.id.plugin_fullscreen_left_lock_btn);
        lockButton.setOnClickListener(this);
    }

    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    public final void setPlayerController(ControlVisibility controller) {
        this.playerController = controller;
    }

    /**
     * 添加到各个控件的监听器 
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plugin_fullscreen_left_lock_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_screenlock");
                // The controls are shown on every lock tap, even when no plugin is set.
                if (playerController != null) {
                    playerController.show();
                }

                if (plugin != null) {
                    // The lock state lives on the activity, not in this view, so any code reading
                    // isVideoLock sees the change at once.
                    if (plugin.getActivity().isVideoLock) {
                    	plugin.getActivity().isVideoLock = false;
                        lockButton.setImageResource(R.drawable.bofang_suo1);
                        PlayerUtil.setDefaultOrientation(plugin.getActivity());//默认方向
                    } else {
                    	plugin.getActivity().isVideoLock = true;
                        lockButton.setImageResource(R.drawable.bofang_suo2);
                        PlayerUtil.setLandscapeByRotation(plugin.getActivity());//横屏旋转方式
                        // Orientation is pinned to landscape first and only then locked, so the
                        // screen stays landscape while locked.
                        plugin.getActivity().setOrientionDisable();//设置不可改变方向
                    }
                }
                
                break;

            default:
                return;
        }
    }

    /**
     * 动画显示
     */
    public final void showWithAnimation() {
        // The GONE check makes repeated calls do nothing; an INVISIBLE view is not shown by this
        // method.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            ViewAnimator.showAnimated(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                }
            });
        }
    }

    /**
     * 动画隐藏
     */
    public final void hideWithAnimation() {
        if (getVisibility() == View.VISIBLE) {
            // The view stays VISIBLE while the hide animation runs and becomes GONE only in the
            // end callback, so showWithAnimation is ignored during that time.
            ViewAnimator.hideAnimated(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides immediately, with no animation.
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }
}

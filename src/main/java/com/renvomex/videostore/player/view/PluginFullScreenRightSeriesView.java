/*
 * Right-side fullscreen panel that hosts the series fragment for the player overlay. On first
 * display, show places a PluginSeriesFragment in the inner layout, pauses the controls' auto-hide
 * and hides the tips plugin, then fades the panel in. hide reverses those steps and sets GONE once
 * its animation ends. clear drops the fragment and hides the panel, so the next show builds a new
 * fragment. setPlugin must be called before show or hide, since both use the overlay's activity.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.fragment.BaseFragment;
import com.renvomex.videostore.player.fragment.PluginSeriesFragment;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.DebugLog;

public class PluginFullScreenRightSeriesView extends LinearLayout implements View.OnClickListener {

	private static final String logTag = PluginFullScreenRightSeriesView.class.getSimpleName();
	
	/**
	 * Optional handler for the controls' auto-hide; its calls are skipped when it is null.
	 */
	private ControlVisibility actionHandler = null;
	
	private FullScreenPlayOverlay plugin = null;
	
	/**
	 * Null until the first show and again after clear, which forces a new fragment on the next
	 * show.
	 */
	private BaseFragment seriesFragment = null;
	
	private LinearLayout seriesLayout = null;
	
	public PluginFullScreenRightSeriesView(Context context) {
		super(context);
		 initViews();
	}

	public PluginFullScreenRightSeriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.plugin_fullscreen_right_series_view, this, true);
		seriesLayout = (LinearLayout) root.findViewById(R.id.plugin_fullscreen_right_series_layout);
		// Registering a listener makes the root clickable, so taps on the panel are consumed here
		// instead of reaching the views behind it. onClick handles no id.
		root.setOnClickListener(this);
	}
	
	/**
	 * Removes the hosted views, forgets the fragment, then hides the panel if it is visible.
	 */
	public final void clear() {
		if (seriesLayout != null) {
			seriesLayout.removeAllViews();
		}
		seriesFragment = null;
		hide();
	}
	
	public final void setPlugin(FullScreenPlayOverlay plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
    
    
    public final void show() {
        DebugLog.debug(logTag, "show()");
        // Acts only from GONE: an INVISIBLE panel is left unchanged, and a visible one is not
        // rebuilt.
        if (getVisibility() == View.GONE) {
        	if (plugin != null) {
        			// A new fragment is created only when none is held or the held one is of
        			// another type; otherwise the existing one is kept.
        			if (seriesFragment==null || !(seriesFragment instanceof PluginSeriesFragment)) {
        				seriesLayout.removeAllViews();
        				seriesFragment = new PluginSeriesFragment(plugin);
        				FragmentTransaction transaction = plugin.getActivity().getSupportFragmentManager().beginTransaction();
           			 	transaction.replace(R.id.plugin_fullscreen_right_series_layout, seriesFragment);
           			 	// commitAllowingStateLoss lets the transaction commit even after the
           			 	// activity has saved its state.
           			 	transaction.commitAllowingStateLoss();
        			}
        	}
        	
            DebugLog.debug(logTag, "clearAction()");
            if (actionHandler != null) {
                // Auto-hide is paused while the panel is open and rescheduled in hide.
                actionHandler.cancelAutoHide();
            }
            plugin.getActivity().hideTipsPlugin();
            setVisibility(View.VISIBLE);
            ViewAnimator.animateShow(PluginFullScreenRightSeriesView.this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                }
            });
        }
    }

    public final void hide() {
        DebugLog.debug(logTag, "hide()");
        if (getVisibility() == View.VISIBLE) {
            DebugLog.debug(logTag, "continueAction()");
            if (actionHandler != null) {
                actionHandler.scheduleAutoHide();
            }
            plugin.getActivity().unHideTipsPlugin();
            ViewAnimator.animateHide(PluginFullScreenRightSeriesView.this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                    // GONE is set only after the animation, so the fade stays visible and a later
                    // show sees GONE.
                    setVisibility(GONE);
                }
            });
        }
    }
    
    public final void setActionHandler(ControlVisibility actionHandler) {
        this.actionHandler = actionHandler;
    }

}

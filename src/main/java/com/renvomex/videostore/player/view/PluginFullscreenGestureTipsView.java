/*
 * A full-screen overlay that shows gesture tips and hides itself through the plugin when tapped
 * anywhere.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;

public class PluginFullscreenGestureTipsView extends LinearLayout{
	
	/**
	 * setPlugin must be called before the first tap, because the click listener calls
	 * hideGestureTips on this field without a null check.
	 */
	private FullScreenPlayOverlay plugin = null;
	
	public PluginFullscreenGestureTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PluginFullscreenGestureTipsView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		LayoutInflater factory = LayoutInflater.from(getContext());
		View mainview = factory.inflate(R.layout.plugin_fullscreen_gesture_tips_view, this,true);
		// The listener sits on the inflated root, so a tap anywhere on the tips area hides them.
		mainview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				plugin.hideGestureTips();
			}
		});
	}

	public final void setPlugin(FullScreenPlayOverlay plugin) {
		this.plugin = plugin;
	}
}

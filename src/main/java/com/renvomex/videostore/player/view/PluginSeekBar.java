/*
 * SeekBar that keeps a swiping view pager from reacting while the bar is dragged. When the
 * plugin's activity is a HomeActivity in list small-screen mode, the touch handler fetches and
 * caches that activity's pager. It disables the pager's touch on down and move and re-enables it
 * on up or cancel, and the event then goes to the normal SeekBar handling. setPlugin must be
 * called for any of this to happen.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.view.SokuViewPager;

public class PluginSeekBar extends SeekBar {
	
	private PluginSmall plugin;
	private SokuViewPager viewPager;

	public PluginSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PluginSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PluginSeekBar(Context context) {
		super(context);
	}
	
	public final void setPlugin(PluginSmall plugin) {
		this.plugin = plugin;
	}
	//禁止滑动，点击listview, play controller 同时响应事件
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(plugin != null && (plugin.getActivity() instanceof HomeActivity)) {
			if(plugin.getActivity().isListViewSmallScreen) {
				viewPager = ((HomeActivity)plugin.getActivity()).getViewPager();
			}
		}
		if(viewPager != null) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(viewPager != null) {
						viewPager.setTouchEnabled(false);
					}
					break;
				// Cancel is handled like up, so the pager is re-enabled even when the gesture is
				// taken away from the bar.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(viewPager != null) {
						viewPager.setTouchEnabled(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(viewPager != null) {
						viewPager.setTouchEnabled(false);
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Shows a record button at the side of the small player and slides itself in and out. bindPlugin
 * supplies the PluginSmall used by the click handler, plus an autoHide flag. show, hideIfAllowed
 * and animateHide act only while autoHide is false; with autoHide true the view keeps whatever
 * visibility it already has.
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
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.util.ViewAnimator.AnimationEndListener;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.umeng.analytics.MobclickAgent;
import com.youku.player.util.DeviceUtil;

public class PluginSmallRightView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = PluginSmallRightView.class.getSimpleName();
	private ControlVisibility playerController = null;
	PluginSmall plugin = null;
	/**
	 * Starts true, so before bindPlugin the show and hide methods do nothing.
	 */
	private boolean autoHide = true;
	
	private ImageView recordButton = null;
	
	public PluginSmallRightView(Context context) {
		super(context);
		initView();
	}
	public PluginSmallRightView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.plugin_small_right_view, this, true);
		
		recordButton = (ImageView) rootView.findViewById(R.id.plugin_small_record_btn);
		recordButton.setOnClickListener(this);
		// Without TextureView support the record button is removed; otherwise its icon depends on
		// VideoProductionUtils.isReady(), checked only at inflation.
		if(DeviceUtil.isAndroidSupportTextureView()){
			if(VideoProductionUtils.isReady()){
				recordButton.setImageResource(R.drawable.xiaoping_luzhi);
			}else{
				recordButton.setImageResource(R.drawable.xiaoping_luzhi2);
			}
		}else{
			recordButton.setVisibility(View.GONE);
		}
	}
	
	public final void bindPlugin(PluginSmall plugin, boolean autoHide) {
		this.plugin = plugin;
		this.autoHide = autoHide;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_small_record_btn:
			MobclickAgent.onEvent(getContext(), "smallwindow_record");
			// Switches to full screen first; the recording call below runs on the activity's
			// fullScreenPlugin after a fixed 500 ms delay, not on a signal that full screen is
			// ready.
			plugin.getActivity().goFullScreen();
			// start recording once the full screen plugin is in place
			plugin.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					plugin.getActivity().fullScreenPlugin.startRecording();
				}
			}, 500);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides at once without animation, unlike animateHide.
	 */
	public final void hideIfAllowed(){
		if(getVisibility() == View.VISIBLE && !autoHide){
			setVisibility(View.GONE);
		}
	}
	
	public final void animateHide(){
		if(getVisibility() == View.VISIBLE && !autoHide){
			// GONE is applied only when the slide-out ends.
			ViewAnimator.slideOut(this, new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					setVisibility(View.GONE);
				}
			});
		}
	}
	
	public final void show(){
		DebugLog.debug("robin" , "PluginSmallRightView  show");
		// Becomes VISIBLE before sliding in; a view already visible is left alone.
		if(getVisibility() == View.GONE && !autoHide){
			setVisibility(View.VISIBLE);
			ViewAnimator.slideIn(this, null);
		}
	}
}

/*
 * Overlay shown when full-screen playback ends, painting the screen black and offering replay or
 * leaving full screen. The view inflates its layout into itself and sends three click targets to
 * one onClick. It relies on setPlugin having been called first, because every action goes through
 * the FullScreenPlayOverlay. Replay prepares the plugin, tells its media player delegate to
 * replay, then hides this view; both back targets share exitFullScreen.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;

/**
 * 全屏播放结束后显示的界面
 */
public class PluginFullScreenLookCompleteView extends RelativeLayout implements View.OnClickListener {

	private final static String TAG = PluginFullScreenLookCompleteView.class.getSimpleName();
	private ImageView backIcon;
	private TextView replayView;
	private TextView backFullscreenView;

	private FullScreenPlayOverlay plugin = null;


	public final void setPlugin(FullScreenPlayOverlay plugin){
		this.plugin = plugin;
	}

	public PluginFullScreenLookCompleteView(Context context) {
		super(context);
		initView();
	}

	
	public PluginFullScreenLookCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.plugin_fullscreen_look_complete_view, this, true);
		
		backIcon = (ImageView) view.findViewById(R.id.iv_fullscreen_complete_back);
		replayView = (TextView) view.findViewById(R.id.tv_replay);
		backFullscreenView = (TextView) view.findViewById(R.id.back_fullscreen);
		backIcon.setOnClickListener(this);
		replayView.setOnClickListener(this);
		backFullscreenView.setOnClickListener(this);
		setBackgroundResource(R.color.black); // 播放结束是全屏黑色
	}
	
	
	/**
	 * With a media player delegate present the activity shrinks back to the small player;
	 * otherwise it stops and finishes the activity.
	 */
	private void exitFullScreen()
	{
		if(plugin != null && plugin.mMediaPlayerDelegate != null)
		{
			plugin.getActivity().goSmall();
		}else
		{
			plugin.getActivity().stopAndFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_fullscreen_complete_back:
				exitFullScreen();
				break;
			case R.id.tv_replay:
				// The plugin is prepared before the delegate replays, and the panel then goes GONE
				// so the restarted video is no longer covered.
				plugin.prepareReplay();
				plugin.mMediaPlayerDelegate.replayVideo();
				setVisibility(GONE);
				break;
			case R.id.back_fullscreen:
				exitFullScreen();
				break;
		}
	}

}

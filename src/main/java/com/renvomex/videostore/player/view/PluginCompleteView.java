/*
 * Shows a full-area overlay after playback completes; tapping it removes the completion page and
 * replays the video through playerPlugin's media delegate.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;

public class PluginCompleteView extends LinearLayout implements View.OnClickListener {

	private FullScreenPlayOverlay playerPlugin = null;
	
	private LinearLayout completeLayout = null;

	/**
	 * This is the only constructor, so the view is built from XML with an AttributeSet.
	 */
	public PluginCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View completeView = inflater.inflate(R.layout.plugin_complete_view, this,
				true);
		completeLayout = (LinearLayout)completeView.findViewById(R.id.plugin_complete_layout);
		completeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The page is cleared before replay starts. A click does nothing while playerPlugin
		// is not set.
		case R.id.plugin_complete_layout:
			if (playerPlugin == null) {
				break;
			}
			playerPlugin.getActivity().clearPlayCompletePage();
			playerPlugin.mMediaPlayerDelegate.replayVideo();
			break;
		}
	}
}

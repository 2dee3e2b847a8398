package com.renvomex.videostore.waterfallflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.youku.player.base.YoukuPlayer;

/**
 * Plays the video a picture was taken from (extras video_id, video_group_id/_type/_name), straight
 * in full screen when "isFull" is set, so that the user can take captures or clips from it.
 */
public class ImageVideoScreenAct extends BasePlayerAct {

	private String videoId;
	private boolean isFull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_video_screen);
		Intent intent = getIntent();
		videoId = intent.getStringExtra("video_id");
		isFull = intent.getBooleanExtra("isFull", false);
		videoGroupId = intent.getLongExtra("video_group_id", 0);
		videoGroupType = intent.getIntExtra("video_group_type", videoGroupType);
		videoGroupName = intent.getStringExtra("video_group_name");
		((FrameLayout) findViewById(R.id.fl_player_container)).addView(playerView);
	}

	/** The player view is attached in onCreate. */
	@Override
	public void initPlayerLayout() {
	}

	@Override
	public void onInitializationSuccess(YoukuPlayer player) {
		super.onInitializationSuccess(player);
		if (!TextUtils.isEmpty(videoId)) {
			playVideoGroup(videoId, videoGroupId, videoGroupName, videoGroupType);
		}
		if (isFull) {
			goFullScreen();
		}
	}
}

/*
 * Hosts the inherited player view above two lists inside a draggable YoutubeLayout, using the
 * video and group passed in the starting intent. Both lists share one adapter of 50 placeholder
 * rows. A tap on any row of either list plays the intent's video, whatever row was tapped, then
 * shows the drag layout maximized from the first list or minimized from the second. The fullscreen
 * button hands off to goFullScreen.
 */
package com.renvomex.videostore.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.widget.YoutubeLayout;
import com.youku.player.base.YoukuPlayer;

public class YoutubeActivity extends BasePlayerAct {
	LinearLayout playerContainer;
	Button fullscreenButton;
	ObjectAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube);
		Intent intent=getIntent();
		defaultVid = intent.getStringExtra("video_id");
		// Missing numeric extras default to -1; the video id and group name may be null.
		videoGroupId = intent.getLongExtra("video_group_id", -1);
		videoGroupType = intent.getIntExtra("video_group_type", -1);
		videoGroupName = intent.getStringExtra("video_group_name");
		
		Log.d("devlog", "videoGroupId=="+videoGroupId+"videoGroupType=="+videoGroupType+"videoGroupName=="+videoGroupName+"vid=="+defaultVid);
		
		playerContainer = (LinearLayout) findViewById(R.id.ll_player_container);
		playerContainer.addView(playerView);
		fullscreenButton = (Button) findViewById(R.id.fullscreen);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goFullScreen();
			}
		});
		final YoutubeLayout dragLayout = (YoutubeLayout) findViewById(R.id.youtube_draglayout);
		ListView listView = (ListView) findViewById(R.id.listView);
		ListView desc = (ListView) findViewById(R.id.desc);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Playback is skipped when the intent gave no video id or "0", but the drag layout
				// is still shown.
				if(!TextUtils.isEmpty(defaultVid)&&!defaultVid.equals("0"))
					playVideoGroup(defaultVid, videoGroupId,
							videoGroupName, videoGroupType);
				dragLayout.setVisibility(View.VISIBLE);
				dragLayout.maximize();
			}
		});
		desc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!TextUtils.isEmpty(defaultVid)&&!defaultVid.equals("0"))
					playVideoGroup(defaultVid, videoGroupId,
							videoGroupName, videoGroupType);
				dragLayout.setVisibility(View.VISIBLE);
				dragLayout.minimize();
			}
		});
		adapter = new ObjectAdapter();
		listView.setAdapter(adapter);
		desc.setAdapter(adapter);
	}
	/**
	 * Left empty and final, so this activity adds no layout step to the player and subclasses
	 * cannot add one.
	 */
	@Override
	public final void initPlayerLayout() {
	
	}
	@Override
	public void onInitializationSuccess(YoukuPlayer player) {
		super.onInitializationSuccess(player);
		
	}
	/**
	 * Fixed list of 50 rows labelled "object0" to "object49"; each item id is its position.
	 */
	public final class ObjectAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return 50;
		}

		@Override
		public final Object getItem(int i) {
			return itemLabel(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(int i, View v, ViewGroup vg) {
			// A recycled row view is reused and only relabelled; a new simple_list_item_1 row is
			// inflated only when none is passed in.
			if(v == null){
				v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, vg, false);
			}
			((TextView) v.findViewById(android.R.id.text1)).setText(itemLabel(i));
			return v;
		}

		private String itemLabel(int i) {
			return "object" + i;
		}
	}

}

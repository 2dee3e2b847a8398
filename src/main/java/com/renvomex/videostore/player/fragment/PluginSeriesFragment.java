/*
 * Shows the playlist of the current video group in a one-column grid inside a full-screen player
 * overlay and replays the tapped entry. The overlay passed to the constructor gives access to the
 * player activity, which holds the group type and id, one list per group type and the media player
 * delegate. onViewCreated finds the grid and installs the click listener, and onActivityCreated
 * then calls selectCurrentVideo. That method needs the grid to exist, so it fills the grid with
 * the list that matches the group type and scrolls to the video now playing. A tap logs an
 * analytics click and then either shows a toast or releases the player and starts the tapped
 * video.
 */
package com.renvomex.videostore.player.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.adapter.SearchShowAdapter;
import com.renvomex.videostore.player.adapter.SearchVideoAdapter;
import com.renvomex.videostore.player.adapter.VideoEntryAdapter;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.analytics.AnalyticsAgent;

import java.util.List;

@SuppressLint("ValidFragment")
public class PluginSeriesFragment extends BaseFragment {
	private static final String tag = PluginSeriesFragment.class.getSimpleName();

	/**
	 * Set only by the one-argument constructor; when it stays null, selectCurrentVideo leaves the
	 * grid without an adapter.
	 */
	FullScreenPlayOverlay plugin = null;

	private GridView gridView = null;

	private VideoEntryAdapter themeAdapter = null;
	private SearchShowAdapter ugcAdapter = null;
	private SearchVideoAdapter programAdapter = null;

	/**
	 * These hold the same list objects the player activity exposes, not copies, so the adapters
	 * show whatever those lists contain.
	 */
	private List<VideoCollection.VideoItem> themeVideos = null;
	private List<Badge> programVideos = null;
	private List<SearchItem2> ugcVideos = null;

	public PluginSeriesFragment() {
		super();
		DebugLog.debug(tag, "PluginRightFragment()");
	}

	public PluginSeriesFragment(FullScreenPlayOverlay plugin) {
		super();
		DebugLog.debug(tag, "PluginSeriesFragment().PluginFullScreenPlay");
		this.plugin = plugin;
	}

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.debug(tag, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.debug(tag, "onCreateView:" + savedInstanceState);
		View root = inflater.inflate(R.layout.plugin_series_fragment, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.debug(tag, "onActivityCreated:" + savedInstanceState);
		super.onActivityCreated(savedInstanceState);

		selectCurrentVideo();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		DebugLog.debug(tag, "setUserVisibleHint.isVisibleToUser:" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DebugLog.debug(tag, "onViewCreated:" + savedInstanceState);
		super.onViewCreated(view, savedInstanceState);

		// Fragment callbacks run onViewCreated before onActivityCreated, so gridView is assigned
		// here before selectCurrentVideo uses it.
		gridView = (GridView) view.findViewById(R.id.plugin_series_fragment_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 获得列表对应得位置的视频vid
				Object object = parent.getAdapter().getItem(position);
				// Each list type keeps its video id in a different field: Badge in getUrl,
				// SearchItem2 in getCodeId and VideoItem in encodeVid. Any other item leaves vid
				// empty.
				String vid = "";
				if (object instanceof Badge) {
					Badge badge = (Badge) object;
					vid = badge != null ? badge.getUrl() : "";

				} else if (object instanceof SearchItem2) {
					SearchItem2 searchItem = (SearchItem2) object;
					vid = searchItem != null ? searchItem.getCodeId() : "";

				} else if (object instanceof VideoCollection.VideoItem) {
					VideoCollection.VideoItem videoItem = (VideoCollection.VideoItem) object;
					vid = videoItem != null ? videoItem.encodeVid : "";
				}
				// A getter that returns null is turned into an empty string, so the string
				// building and endsWith below always receive a non-null value.
				vid = vid != null ? vid : "";

				Activity attachActivity = getActivity();

				// 获得ContentNo:1.索引加1
				int ContentNo = position + 1;
				// The group type picks the analytics path segment and the group id goes into it.
				// For example, type 主题 with id 42, vid "abc" at position 2 gives
				// "s1.play_bigscreen_playlist.plist_topic42.1_abc_3".
				int videoGroupType = plugin.getActivity().videoGroupType;
				long videoGroupId = plugin.getActivity().videoGroupId;
				if (videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
					AnalyticsAgent.pageClick(attachActivity, "play", "play_bigscreen_playlist", null,
							"s1.play_bigscreen_playlist.plist_topic" + videoGroupId + ".1_" + vid + "_" + ContentNo, null, null);
				} else if (videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
					AnalyticsAgent.pageClick(attachActivity, "play", "play_bigscreen_playlist", null,
							"s1.play_bigscreen_playlist.plist_ugc.1_" + vid + "_" + ContentNo, null, null);
				} else {
					AnalyticsAgent.pageClick(attachActivity, "play", "play_bigscreen_playlist", null,
							"s1.play_bigscreen_playlist.plist_prog" + videoGroupId + ".1_" + vid + "_" + ContentNo, null, null);
				}

				// The tapped vid is matched against the end of nowVid. Because every string ends
				// with the empty string, an entry with no id also gets the toast and is never
				// played.
				if (plugin.mMediaPlayerDelegate.nowVid.endsWith(vid)) {// 播放的视频列表不响应
					plugin.getActivity().showToast((CharSequence) "正在播放");
				} else {// 否则播放对应的视频
					// The current playback is released and the controls are swapped for the
					// progress UI before playVideo starts the new video.
					plugin.getActivity().getMediaPlayerDelegate().release();
					plugin.hideControls();
					plugin.showProgressUi();

					((BasePlayerAct) getActivity()).playVideo(vid);
				}
			}
		});
	}

	/**
	 * 根据视频分组类型设置列表适配器，并定位到当前播放的视频
	 */
	private void selectCurrentVideo() {
		// Nothing is set up unless the overlay, its activity, the delegate and the delegate's
		// videoInfo are all present, because each branch below reads the current vid from
		// videoInfo.
		if (plugin != null && plugin.getActivity() != null && plugin.getActivity().getMediaPlayerDelegate() != null
				&& plugin.getActivity().getMediaPlayerDelegate().videoInfo != null) {

			// Each branch builds the adapter that matches its item type, sets a single column and
			// runs a linear search for the first entry whose id equals the playing vid. For
			// example, if the match sits at index 3, setSelection(3) scrolls there; if nothing
			// matches, the grid stays at the top.
			if (plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
				themeVideos = plugin.getActivity().videoEntries;
				Log.d("dingdong", "videos.size()==" + themeVideos.size());
				themeAdapter = new VideoEntryAdapter(getActivity());
				themeAdapter.setItems(themeVideos);
				gridView.setNumColumns(1);
				gridView.setAdapter(themeAdapter);

				for (int i = 0; i < themeVideos.size(); i++) {
					VideoCollection.VideoItem videoItem = themeVideos.get(i);

					if (videoItem != null && videoItem.encodeVid != null) {
						if (videoItem.encodeVid.equals(
								plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid())) {
							gridView.setSelection(i);
							break;
						}
					}
				}

			} else if (plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
				// This branch handles type 无类型. It reads the activity's searchResults and matches
				// on getCodeId.
				ugcVideos = plugin.getActivity().searchResults;
				Log.d("dingdong", "mVideos.size()==" + ugcVideos.size());
				ugcAdapter = new SearchShowAdapter(getActivity());
				ugcAdapter.setItems(ugcVideos);
				gridView.setNumColumns(1);
				gridView.setAdapter(ugcAdapter);

				for (int i = 0; i < ugcVideos.size(); i++) {
					SearchItem2 searchItem = ugcVideos.get(i);
					if (searchItem != null && searchItem.getCodeId() != null) {
						if (searchItem.getCodeId().equals(
								plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid())) {
							gridView.setSelection(i);
							break;
						}
					}

				}
			} else if (plugin.getActivity().videoGroupType != -1) {
				// Any group type other than 主题, 无类型 and -1 uses the searchItems list of Badge
				// entries. A type of -1 gets no adapter at all.
				programVideos = plugin.getActivity().searchItems;
				Log.d("dingdong", "mProgramVideos.size()==" + programVideos.size());
				programAdapter = new SearchVideoAdapter(getActivity());
				programAdapter.setItems(programVideos);
				gridView.setNumColumns(1);
				gridView.setAdapter(programAdapter);

				for (int i = 0; i < programVideos.size(); i++) {
					Badge badge = programVideos.get(i);
					// A null badge gives an empty id. A null from getUrl is skipped by the check
					// below rather than compared.
					String vid = badge != null ? badge.getUrl() : "";

					if (vid != null) {
						if (vid.equals(plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid())) {
							gridView.setSelection(i);
							break;
						}
					}
				}
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugLog.debug(tag, "onSaveInstanceState:" + outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		DebugLog.debug(tag, "onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		DebugLog.debug(tag, "onResume");
		super.onResume();

	}

	@Override
	public void onPause() {
		DebugLog.debug(tag, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		DebugLog.debug(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		DebugLog.debug(tag, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		DebugLog.debug(tag, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		DebugLog.debug(tag, "onDetach");
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.debug(tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

}

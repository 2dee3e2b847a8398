/*
 * Decides what happens when a video ends, finds the next video and its title and index in the
 * current list, and handles player errors. Lookups read the current vid from the activity's player
 * delegate. They match it against a list picked by videoGroupType: videoEntries for 主题,
 * searchResults for 无类型, and searchItems for other types; a type of -1 never matches.
 * playNextVideo checks the player state and releases the player. playNextByMode then reads
 * play_mode, sends an analytics click and plays the id from getNextVideoId. onPlayerError releases
 * the player and sends each error code to a toast, to finishing the activity, or to
 * activity.applySizeMode.
 */
package com.renvomex.videostore.player.control;

import android.text.TextUtils;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.plugin.PluginOverlay;

public class PlaybackController {
	private static final String TAG = PlaybackController.class.getSimpleName();
	/**
	 * The activity supplies the lists, the group type and id and the player; the overlay supplies
	 * the delegate that is released and replayed.
	 */
	private BasePlayerAct	activity = null;
	private PluginOverlay	overlay = null;

	public PlaybackController(BasePlayerAct activity, PluginOverlay overlay) {
		this.activity = activity;
		this.overlay = overlay;
	}
	
	/**
	 * 播放下一个视频
	 */
	public final void playNextVideo() {
    	// A delegate with video info is required; a FullScreenPlayOverlay also needs the delegate
    	// in full-screen, so a full-screen overlay shown in the small view does nothing here.
    	boolean canPlayNext = overlay.mMediaPlayerDelegate != null
    			&& overlay.mMediaPlayerDelegate.videoInfo != null;
    	if (canPlayNext && overlay instanceof FullScreenPlayOverlay && !overlay.mMediaPlayerDelegate.isFullScreen) {
    		canPlayNext = false;
    	}
    	// PlayerUtil.allowTap must also return true; otherwise the call returns before anything is
    	// released.
    	if (!(canPlayNext && PlayerUtil.allowTap())) return;
    	DebugLog.debug(TAG, "playNextVideo().isClick:" + false);
    	// The player is released and marked first-unloaded before the next video is chosen, so it
    	// stays stopped even when playNextByMode finds no next video and only pauses the plugins.
    	if (!overlay.mMediaPlayerDelegate.isReleased) overlay.mMediaPlayerDelegate.release();
		overlay.mMediaPlayerDelegate.setFirstUnloaded();
		
		// false lets the play_mode preference decide; a true flag always advances.
		playNextByMode(false);
	}
	
	/**
	 * playWaterMark true takes the advance path whatever play_mode holds and picks the leaptoend1
	 * event in full-screen; false picks leaptoend2. A false flag with a mode other than 1, 2 or 3
	 * does nothing.
	 */
	public final void playNextByMode(boolean playWaterMark) {
		String nextVideoId = null;
		
		// 1: 自动播放下一个, 2: 播完停止, 3: 单个循环
		int playMode = SokuApp.getIntPref("play_mode", 1);
		
		DebugLog.debug(TAG, "   play_mode=" + playMode);
		if ((1 == playMode) || playWaterMark) {
			nextVideoId = getNextVideoId();
			DebugLog.debug(TAG, "nextVideoId====" + nextVideoId + "   play_mode=" + playMode);
			// A null or empty id, meaning the current video is last or was not found, pauses the
			// plugins and sends no analytics.
			if (TextUtils.isEmpty(nextVideoId)) {
				activity.pausePlugins();
				return;
			}

			if (overlay instanceof FullScreenPlayOverlay) {
				if (playWaterMark) {
					int groupType = activity.videoGroupType;
					long id = activity.videoGroupId;
					// Ids join the group kind, the group id and the next vid; for example a 主题
					// group with id 42 and next vid abc gives
					// s1.play_bigscreen.leaptoend1_topic42.1_abc, while 无类型 groups leave out the
					// id.
					if (groupType == VideoType.VideoTypeMode.主题.getValue()) {
						AnalyticsAgent.pageClick(activity, "ltebyi", "play_bigscreen", null, "s1.play_bigscreen.leaptoend1_topic"+id+".1_"+nextVideoId, null, null);
					} else if (groupType == VideoType.VideoTypeMode.无类型.getValue()){
						AnalyticsAgent.pageClick(activity, "ltebyi", "play_bigscreen", null, "s1.play_bigscreen.leaptoend1_ugc.1_"+nextVideoId, null, null);
					} else {
						AnalyticsAgent.pageClick(activity, "ltebyi", "play_bigscreen", null, "s1.play_bigscreen.leaptoend1_prog"+id+".1_"+nextVideoId, null, null);
					}
				} else {
					int groupType = activity.videoGroupType;
					long id = activity.videoGroupId;
					if (groupType == VideoType.VideoTypeMode.主题.getValue()) {
						AnalyticsAgent.pageClick(activity, "asp", "play_bigscreen", null, "s1.play_bigscreen.leaptoend2_topic"+id+".1_"+nextVideoId, null, null);
					} else if (groupType == VideoType.VideoTypeMode.无类型.getValue()){
						AnalyticsAgent.pageClick(activity, "asp", "play_bigscreen", null, "s1.play_bigscreen.leaptoend2_ugc.1_"+nextVideoId, null, null);
					} else {
						AnalyticsAgent.pageClick(activity, "asp", "play_bigscreen", null, "s1.play_bigscreen.leaptoend2_prog"+id+".1_"+nextVideoId, null, null);
					}
				}
			} else {
				// The small view puts the group kind and id in both the page name and the click
				// id; 无类型 is the only kind sent without a group id.
				if (activity.videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
					// 专题小屏
					long id = activity.videoGroupId;
					AnalyticsAgent.pageClick(activity, "nextv", "play_topic"+id, null, "s1.play_topic"+id+"nlist.1_"+nextVideoId, null, null);
				} else if (activity.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {
					// 电视剧小屏
					long id = activity.videoGroupId;
					AnalyticsAgent.pageClick(activity, "nextv", "play_series"+id, null, "s1.play_series"+id+".nlist.1_"+nextVideoId, null, null);
				}  else if (activity.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
					// 无类型小屏
					AnalyticsAgent.pageClick(activity, "nextv", "play_ugc", null, "s1.play_ugc.nlist.1_"+nextVideoId, null, null);
				} else {
					// 其他类型小屏
					long id = activity.videoGroupId;
					AnalyticsAgent.pageClick(activity, "nextv", "play_shows"+id, null, "s1.play_shows"+id+".nlist.1_"+nextVideoId, null, null);
				}
			}

			// Only this branch starts a different video, and the analytics click is sent before
			// playVideo.
			activity.playVideo(nextVideoId);
		} else if (3 == playMode) {
			// Single-loop mode stops the full-screen helper first, then replays the current video
			// through the same delegate.
			if (overlay instanceof FullScreenPlayOverlay) {
				((FullScreenPlayOverlay)overlay).stopPlayHelper();
			}
			overlay.mMediaPlayerDelegate.replayVideo();
		} else if (2 == playMode) {
			activity.pausePlugins();
		}
	}

	/**
	 * 获取下一个视频Id
	 */
	public final String getNextVideoId() {
		// No loop breaks after a match, so if the current vid appears more than once, the last
		// match that has a successor decides; when the current video is last, the result stays
		// null unless an earlier duplicate matched.
		String nextVideoId = null;
		if (activity.videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {// 专题
			// For 主题 the next id is simply the following entry's encodeVid, with no support check.
			for (int i = 0; i < activity.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = activity.videoEntries.get(i);
				if (item != null
						&& item.encodeVid != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null) {
					DebugLog.debug(TAG, "isHasNextNetVideo  video.mEncodeVid=="
							+ item.encodeVid);
					if (item.encodeVid.equals(activity.player
							.getMediaPlayerDelegate().videoInfo.getVid())
							&& i + 1 < activity.videoEntries.size()) {
						nextVideoId = activity.videoEntries.get(i + 1).encodeVid;
					}
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {// 电视剧
			// Series entries are matched on getUrl. The search direction follows the helper's sort
			// order, and entries with a null URL or that VideoUtils.isSupported refuses are skipped.
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				String vid = bag.getUrl();
				if (vid != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& vid.equals(activity.player.getMediaPlayerDelegate().videoInfo
								.getVid())) {
					// 排序为0时向前查找，否则向后查找
					if (activity.searchHelper != null && activity.searchHelper.getSortOrder() == 0) {
						// With sort order 0 the list runs in reverse, so "next" is the nearest
						// earlier entry. For example, with the current video at i=3 the scan
						// checks 2, 1 and 0 and stops at the first supported non-null URL.
						if (i > 0) {
							// As j grows, i-j-1 runs from i-1 down to 0, so the inner guard holds
							// for every j below i.
							for (int j = 0; j < i; j++) {
								if(i-j-1 >= 0){
									bag = activity.searchItems.get(i - j - 1);
									if (VideoUtils.isSupported(bag) && bag.getUrl() != null) {
										nextVideoId = bag.getUrl();
										break;
									}
								}
							}
						}
					} else {
						// Otherwise "next" is the nearest later supported entry with a non-null URL. For
						// example, at i=3 the scan checks 4, 5 and so on to the end.
						if (i < activity.searchItems.size() - 1) {
							// j+1 runs from i+1 to the last index; the final pass, with j at the
							// last index, fails the guard and does nothing.
							for (int j = i; j < activity.searchItems.size(); j++) {
								if (j + 1 < activity.searchItems.size()) {
									bag = activity.searchItems.get(j + 1);
									if (VideoUtils.isSupported(bag) && bag.getUrl() != null) {
										nextVideoId = bag.getUrl();
										break;
									}
								}
							}
						}
					}
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {// 无类型
			// 无类型 matches on getCodeId and returns the following result's code id, with no support
			// check.
			for (int i = 0; i < activity.searchResults.size(); i++) {
				SearchItem2 searchItem = activity.searchResults.get(i);
				if (searchItem != null
						&& searchItem.getCodeId() != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& searchItem.getCodeId().equals(
								activity.player
										.getMediaPlayerDelegate().videoInfo.getVid())) {
					if (i + 1 < activity.searchResults.size()) {
						nextVideoId = activity.searchResults.get(i + 1).getCodeId();
					}
				}
			}
		} else if (activity.videoGroupType != -1) {// 节目
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				if (bag != null
						&& String.valueOf(bag.getUrl()) != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& String.valueOf(bag.getUrl()).equals(
								activity.player
										.getMediaPlayerDelegate().videoInfo.getVid())) {
					if (i + 1 < activity.searchItems.size()) {
						nextVideoId = String.valueOf(activity.searchItems.get(i + 1)
								.getUrl());
					}
				}
			}
		}
		// playNextByMode treats a null result as having no next video.
		return nextVideoId;
	}

	/**
	 * 获取显示播放位置
	 */
	public final int getCurrentIndex() {
		// Stays 0 when nothing matches or the group type is -1.
		int orderStage = 0;
		// For 电视剧 the first matching entry's getOrderStage is returned at once, so later
		// duplicates are ignored.
		if (activity.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				String vid = bag.getUrl();
				if (vid != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& vid.equals(activity.player.getMediaPlayerDelegate().videoInfo
								.getVid())) {
					if (bag.getUrl() != null) {
						return bag.getOrderStage();
					}
				}
			}
		} else if (activity.videoGroupType != -1) {
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				if (bag != null
						&& String.valueOf(bag.getUrl()) != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& String.valueOf(bag.getUrl()).equals(
								activity.player
										.getMediaPlayerDelegate().videoInfo.getVid())) {
					orderStage = activity.searchItems.get(i).getOrderStage();
				}
			}
		}

		return orderStage;
	}

	/**
	 * 获取下一个视频标题
	 */
	public final String getNextVideoTitle() {
		// Uses the same matching, direction and support rules as getNextVideoId, so the title
		// names the video that would play; changing the rules in only one of them makes the two
		// differ.
		String nextTitle = null;
		if (activity.videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {// 专题
			for (int i = 0; i < activity.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = activity.videoEntries.get(i);
				if (item != null
						&& item.encodeVid != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& item.encodeVid.equals(activity.player
								.getMediaPlayerDelegate().videoInfo.getVid())) {
					if (i + 1 < activity.videoEntries.size()) {
						nextTitle = activity.videoEntries.get(i + 1).title;
					}
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {// 电视剧
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				String vid = bag.getUrl();
				if (vid != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& vid.equals(activity.player.getMediaPlayerDelegate().videoInfo
								.getVid())) {
					if (activity.searchHelper != null && activity.searchHelper.getSortOrder() == 0) {
						if (i > 0) {
							for (int j = 0; j < i; j++) {
								if(i-j-1 >= 0){
									bag = activity.searchItems.get(i - j - 1);
									// Also requires VideoUtils.isSupported, as getNextVideoId does.
									if (VideoUtils.isSupported(bag) && bag.getUrl() != null) {
										nextTitle = bag.getName();
										break;
									}
								}
							}
						}
					} else {
						if (i < activity.searchItems.size() - 1) {
							for (int j = i; j < activity.searchItems.size(); j++) {
								if (j + 1 < activity.searchItems.size()) {
									bag = activity.searchItems.get(j + 1);
									if (VideoUtils.isSupported(bag) && bag.getUrl() != null) {
										nextTitle = bag.getName();
										break;
									}
								}
							}
						}
					}
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {// 无类型
			for (int i = 0; i < activity.searchResults.size(); i++) {
				SearchItem2 searchItem = activity.searchResults.get(i);
				if (searchItem != null
						&& searchItem.getCodeId() != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& searchItem.getCodeId().equals(activity.player
								.getMediaPlayerDelegate().videoInfo.getVid())) {
					if (i + 1 < activity.searchResults.size()) {
						nextTitle = activity.searchResults.get(i + 1).getTitle();
					}
				}
			}
		} else if (activity.videoGroupType != -1) {// 节目
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				if (bag != null
						&& String.valueOf(bag.getUrl()) != null
						&& activity.player != null
						&& activity.player.getMediaPlayerDelegate() != null
						&& activity.player.getMediaPlayerDelegate().videoInfo != null
						&& activity.player
								.getMediaPlayerDelegate().videoInfo.getVid() != null
						&& String.valueOf(bag.getUrl()).equals(activity.player
								.getMediaPlayerDelegate().videoInfo.getVid())) {
					if (i + 1 < activity.searchItems.size()) {
						nextTitle = activity.searchItems.get(i + 1).getName();
					}
				}
			}
		}
		return nextTitle;
	}
	
	/**
	 * 获取vid列表中对应的标题名，如果不存在于列表中，有default返回default名
	 * @param orig	default名字
	 */
	public final String getTitleForVid(String orig) {
		// orig comes back when the player, delegate or video info is missing, when the group type
		// is -1, or when no entry matches.
		String title = orig;
		if (activity == null || activity.player == null
				|| activity.player.getMediaPlayerDelegate() == null
				|| activity.player.getMediaPlayerDelegate().videoInfo == null) {
			return title;
		}
		VideoUrlInfo videoInfo = activity.player.getMediaPlayerDelegate().videoInfo;
		if (activity.videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {// 专题
			for (int i = 0; i < activity.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = activity.videoEntries.get(i);
				// TextUtils.equals treats two nulls as equal, so a null vid matches the first
				// entry with a null encodeVid; here the first match wins through break, unlike the
				// next-video scans.
				if (TextUtils.equals(item.encodeVid, videoInfo.getVid())) {
					title = item.title;
					break;
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {// 电视剧
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				if (TextUtils.equals(bag.getUrl(), videoInfo.getVid())) {
					title = bag.getName();
					break;
				}
			}
		} else if (activity.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {// 无类型
			for (int i = 0; i < activity.searchResults.size(); i++) {
				SearchItem2 searchItem = activity.searchResults.get(i);
				if (TextUtils.equals(searchItem.getCodeId(), videoInfo.getVid())) {
					title = searchItem.getTitle();
					break;
				}
			}
		} else if (activity.videoGroupType != -1) {// 节目
			for (int i = 0; i < activity.searchItems.size(); i++) {
				Badge bag = activity.searchItems.get(i);
				if (TextUtils.equals(bag.getUrl(), videoInfo.getVid())) {
					title = bag.getName();
					break;
				}
			}
		}
		
		return title;
	}
	
	/**
	 * Every path returns true; the two early returns also skip releasing the player.
	 */
	public final boolean onPlayerError(int error) {

		boolean canAllow = overlay.mMediaPlayerDelegate != null;
		// Same check as playNextVideo but without needing video info: no delegate, or a
		// full-screen overlay out of full-screen, ends handling at once.
		if (canAllow && overlay instanceof FullScreenPlayOverlay && !overlay.mMediaPlayerDelegate.isFullScreen) {
			canAllow = false;
		}
		if (!canAllow) {
			return true;
		}
		if (activity != null) {
			// An activity that is both finishing and paused is left untouched.
			if (activity.isFinishing()) {
				if (activity.onPause) {
					return true;
				}
			}
		}
		
		// The player is released before the code is examined, so every branch below, including the
		// one that only returns, leaves it stopped.
		if (!overlay.mMediaPlayerDelegate.isReleased) overlay.mMediaPlayerDelegate.release();

		// Branch order matters: a showing ad takes precedence over every code, and 1007 with
		// is3GPause is checked before the local-playback branch, so that pair returns without
		// finishing the activity.
		if(overlay.mMediaPlayerDelegate.isADShowing){
			DebugLog.debug(TAG, "PluginFullScreenPlay.PluginOverlay.onErrorListener().isADShowing");
			activity.applySizeMode(error);
		}else if(error == 1007 && activity.is3GPause){
			// 3g网络下暂停时的准备错误
			DebugLog.debug(TAG, "PluginFullScreenPlay.PluginOverlay.onErrorListener().MEDIA_INFO_PREPARE_ERROR");
			return true;
		}else if(PlayerUtil.isLocalPlaybackType(overlay)){
			DebugLog.debug(TAG, "PluginFullScreenPlay.PluginOverlay.onErrorListener().PLAY_TYPE_LOCAL");
			if(error == 1006 || 
					error == 2004 || 
					error == 1005 ||
					error == 1009){
				CommonUtil.showToastRes(R.string.player_error_native);
			}else if(error == 1007){
				CommonUtil.showToast("播放器内部出错");
			}else if(error == 1008) {
				return true;
			}else if(error == 1) {
				CommonUtil.showToast("您的设备不支持播放该视频");
			}
			overlay.mMediaPlayerDelegate.finishActivity();
		} else if(error == 1006) {
			DebugLog.debug(TAG, "PluginFullScreenPlay.PluginOverlay.onErrorListener().MEDIA_INFO_DATA_SOURCE_ERROR");
			if(PlayerUtil.isLocalPlaybackType(overlay)){
				CommonUtil.showToastRes(R.string.player_error_native);
				overlay.mMediaPlayerDelegate.finishActivity();
			} else {
				activity.applySizeMode(error);
			}
		} else if (error == 1002) {
			if(overlay.mMediaPlayerDelegate.videoInfo != null){
				overlay.mMediaPlayerDelegate.videoInfo.setProgress(0);
			}
			activity.applySizeMode(error);
		} else if(error == 1009 || error == 2005) {
			DebugLog.debug(TAG, "PluginFullScreenPlay.PluginOverlay.onErrorListener().MEDIA_INFO_SEEK_ERROR.MEDIA_INFO_PREPARED_AD_CHECK");
			activity.applySizeMode(error);
		} else {
			activity.applySizeMode(error);
		}
		return true;
	}
}

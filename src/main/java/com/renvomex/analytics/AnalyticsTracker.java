/*
 * Reports user actions in the app to the AnalyticsAgent library through static helper methods. The
 * player-gesture methods read the overlay's media player delegate and fill a PlayActionData
 * builder with the video id, duration, a quality code, a screen-state code, an event code and a
 * gesture, then hand it to playerEvent. The remaining methods put their arguments into a string
 * map of extra fields and call either pageClick or trackExtendCustomEvent with fixed event and
 * page names. The only state kept between calls is the last push message id, which trackPushOn
 * stores in app preferences. The recorder methods take no Context and report through the
 * application instance instead.
 */
package com.renvomex.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.analytics.AnalyticsAgent;
import com.youku.analytics.data.PlayActionData;
import com.youku.player.plugin.PluginOverlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields and only static methods, so callers use it without creating an instance; the six
 * player-gesture methods share one body that differs only in event code and gesture.
 */
public final class AnalyticsTracker {

	/**
	 * Sends a click gesture with event "plbc" for the video loaded in the overlay's player;
	 * nothing is sent when no video id is available.
	 */
	public static void trackPlayClick(Context context, PluginOverlay pluginOverlay) {
		// pluginOverlay must be non-null since its field is read directly; the delegate, its
		// videoInfo and the vid are each checked, so a player with no loaded video sends nothing.
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			// The duration in milliseconds is turned into text by string concatenation, so 95000
			// becomes "95000".
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			// The player's quality values map to format codes in reverse order: 0 gives "3", 1
			// gives "2", 2 gives "1", and any other value, including negatives, falls to "4".
			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			// Full screen is reported as "1" and any other state as "0".
			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("plbc");
			playActionData.setPlayGestures(PlayActionData.PlayGesture.CLICK);
			// The third argument is passed as null; the builder is not kept after this call.
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}

	/**
	 * Same payload as trackPlayClick but with event "sadbys"; isUp chooses between the slide-up
	 * and slide-down gestures.
	 */
	public static void trackSlideSys(Context context, PluginOverlay pluginOverlay, boolean isUp) {
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("sadbys");
			
			if (isUp) {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_UP);
			} else {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_DOWN);
			}
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}
	
	/**
	 * Same as trackSlideSys except the event code is "sadbypb".
	 */
	public static void trackSlidePb(Context context, PluginOverlay pluginOverlay, boolean isUp) {
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("sadbypb");
			
			if (isUp) {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_UP);
			} else {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_DOWN);
			}
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}
	
	/**
	 * Same as trackSlideSys except the event code is "lad".
	 */
	public static void trackLadSlide(Context context, PluginOverlay pluginOverlay, boolean isUp) {
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("lad");
			
			if (isUp) {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_UP);
			} else {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_DOWN);
			}
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}
	
	/**
	 * Reports a horizontal slide with event "pradbyb"; isLeft true gives SLIDE_LEFT and false
	 * gives SLIDE_RIGHT.
	 */
	public static void trackPrerollSlideB(Context context, PluginOverlay pluginOverlay, boolean isLeft) {
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("pradbyb");
			
			if (isLeft) {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_LEFT);
			} else {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_RIGHT);
			}
			
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}
	
	/**
	 * Same as trackPrerollSlideB except the event code is "pradbys".
	 */
	public static void trackPrerollSlideS(Context context, PluginOverlay pluginOverlay, boolean isLeft) {
		if (null != pluginOverlay.mMediaPlayerDelegate && null != pluginOverlay.mMediaPlayerDelegate.videoInfo
				&& null != pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid()) {
			PlayActionData.Builder playActionData = new PlayActionData.Builder(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVid(pluginOverlay.mMediaPlayerDelegate.videoInfo.getVid());
			playActionData.setVideoTime(pluginOverlay.mMediaPlayerDelegate.videoInfo.getDurationMills() + "");

			if (pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality() == 0) {
				playActionData.setCurrentFormat("3");
			} else if (1 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("2");
			} else if (2 == pluginOverlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality()) {
				playActionData.setCurrentFormat("1");
			} else {
				playActionData.setCurrentFormat("4");
			}

			if (pluginOverlay.mMediaPlayerDelegate.isFullScreen){
				playActionData.setScreenState("1");
            }else{
            	playActionData.setScreenState("0");
            };
			
			playActionData.setEvent("pradbys");
			
			if (isLeft) {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_LEFT);
			} else {
				playActionData.setPlayGestures(PlayActionData.PlayGesture.SLIDE_RIGHT);
			}
			
			AnalyticsAgent.playerEvent(context, playActionData, null);
		}
	}

	/**
	 * Reports the "refreshshow" event on page "refresh" with no extra fields; the overload below
	 * sends the same event name on page "play_ugc" with a rev field.
	 */
	public static void trackRefreshShow(Context context) {
		AnalyticsAgent.trackExtendCustomEvent(context, "refreshshow", "refresh", null, null, null);
	}

	/** The related list was shown: rev is 0 when it came back empty, 1 otherwise. */
	public static void trackRefreshShow(Context context, int rev) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		// rev is sent as decimal text, so 0 becomes "0" and 1 becomes "1".
		extendsArgs.put("rev", String.valueOf(rev));
		AnalyticsAgent.trackExtendCustomEvent(context, "refreshshow", "play_ugc", null, null, extendsArgs);
	}

	/**
	 * The vid is appended to the click path after an underscore, so vid "abc" gives
	 * "s1.refresh.down_abc".
	 */
	public static void trackRefreshDown(Context context, String vid) {
		AnalyticsAgent.pageClick(context, "down", "refresh", null, "s1.refresh.down_" + vid, null, null);
	}

	/**
	 * Reports a download of a whole topic list: the encoded ids of the items are joined with
	 * commas in list order, and pos is fixed at "2".
	 */
	public static void trackTopicListDown(Context context, long topicId, List<VideoCollection.VideoItem> videoItems) {
		StringBuffer dlist = new StringBuffer("");
		// A comma follows every item except the last, so ids a, b, c give "a,b,c", one item gives
		// just its id, and an empty list gives an empty dlist; the list itself must not be null.
		for (int i = 0; i < videoItems.size(); i++) {
			if (i == videoItems.size() - 1) {
				dlist.append(videoItems.get(i).encodeVid);
			} else {
				dlist.append(videoItems.get(i).encodeVid + ",");
			}
		}
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist.toString());
		extendsArgs.put("pos", "2");
		// The topic id is appended to both the page name and the click path, so topic 42 gives
		// page "play_topic42" and path "s1.play_topic42.down".
		AnalyticsAgent.pageClick(context, "down", "play_topic" + topicId, null, "s1.play_topic" + topicId + ".down", null, extendsArgs);
	}

	/**
	 * Single-item counterpart of trackTopicListDown: dlist holds just the one vid and pos carries
	 * the caller's index as text instead of the fixed "2".
	 */
	public static void trackTopicDown(Context context, long topicId, String vid, int index) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", vid);
		extendsArgs.put("pos", String.valueOf(index));
		AnalyticsAgent.pageClick(context, "down", "play_topic" + topicId, null, "s1.play_topic" + topicId + ".down", null, extendsArgs);
	}

	/**
	 * rev here is the raw size, so a list of 12 gives rev "12"; the event name is "play_ugcshow",
	 * unlike trackRefreshShow.
	 */
	public static void trackUgcShow(Context context, int size) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("rev", String.valueOf(size));
		AnalyticsAgent.trackExtendCustomEvent(context, "play_ugcshow", "play_ugc", null, null, extendsArgs);
	}

	/**
	 * Joins the vid of each search item with commas, as trackTopicListDown does, and reports it on
	 * the "play_ugc" page with pos "2".
	 */
	public static void trackUgcListDown(Context context, List<SearchItem2> searchItem2s) {
		StringBuffer dlist = new StringBuffer("");
		for (int i = 0; i < searchItem2s.size(); i++) {
			if (i == searchItem2s.size() - 1) {
				dlist.append(searchItem2s.get(i).getVid());
			} else {
				dlist.append(searchItem2s.get(i).getVid() + ",");
			}
		}
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist.toString());
		extendsArgs.put("pos", "2");
		AnalyticsAgent.pageClick(context, "down", "play_ugc", null, "s1.play_ugc.down", null, extendsArgs);
	}

	/**
	 * Single-item form of trackUgcListDown with the caller's index as pos.
	 */
	public static void trackUgcDown(Context context, String vid, int index) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", vid);
		extendsArgs.put("pos", String.valueOf(index));
		AnalyticsAgent.pageClick(context, "down", "play_ugc", null, "s1.play_ugc.down", null, extendsArgs);
	}

	/**
	 * Builds page and click path from the show id, so show 7 gives page "play_shows7" and path
	 * "s1.play_show7.down"; pos is the caller's index.
	 */
	public static void trackShowDown(Context context, long showId, String vid, int index) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", vid);
		extendsArgs.put("pos", String.valueOf(index));
		AnalyticsAgent.pageClick(context, "down", "play_shows" + showId, null, "s1.play_show" + showId + ".down", null, extendsArgs);
	}

	/**
	 * Joins each badge's vid with commas in list order and reports it under the same page and path
	 * as trackShowDown, with pos fixed at "2".
	 */
	public static void trackShowListDown(Context context, long showId, List<Badge> badges) {
		StringBuffer dlist = new StringBuffer("");
		for (int i = 0; i < badges.size(); i++) {
			if (i == badges.size() - 1) {
				dlist.append(badges.get(i).getVid());
			} else {
				dlist.append(badges.get(i).getVid() + ",");
			}
		}
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist.toString());
		extendsArgs.put("pos", "2");
		AnalyticsAgent.pageClick(context, "down", "play_shows" + showId, null, "s1.play_show" + showId + ".down", null, extendsArgs);
	}

	/**
	 * Same shape as trackShowDown with "play_series" in both names, so series 3 gives
	 * "play_series3" and "s1.play_series3.down".
	 */
	public static void trackSeriesDown(Context context, long seriesId, String vid, int index) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", vid);
		extendsArgs.put("pos", String.valueOf(index));
		AnalyticsAgent.pageClick(context, "down", "play_series" + seriesId, null, "s1.play_series" + seriesId + ".down", null, extendsArgs);
	}

	/**
	 * List form of trackSeriesDown: badge vids joined with commas, pos "2".
	 */
	public static void trackSeriesListDown(Context context, long seriesId, List<Badge> badges) {
		StringBuffer dlist = new StringBuffer("");
		for (int i = 0; i < badges.size(); i++) {
			if (i == badges.size() - 1) {
				dlist.append(badges.get(i).getVid());
			} else {
				dlist.append(badges.get(i).getVid() + ",");
			}
		}
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist.toString());
		extendsArgs.put("pos", "2");
		AnalyticsAgent.pageClick(context, "down", "play_series" + seriesId, null, "s1.play_series" + seriesId + ".down", null, extendsArgs);
	}

	/**
	 * dlist is passed through as given, so any joining is the caller's job; no pos field is sent.
	 */
	public static void trackBigScreenDown(Context context, String dlist) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist);
		AnalyticsAgent.pageClick(context, "down", "play_bigscreen", null, "s1.play_bigscreen.down", null, extendsArgs);
	}

	/**
	 * Same as trackBigScreenDown but under page "play_bigscreen_playlist".
	 */
	public static void trackBigScreenPlaylistDown(Context context, String dlist) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", dlist);
		AnalyticsAgent.pageClick(context, "down", "play_bigscreen_playlist", null, "s1.play_bigscreen_playlist.down", null, extendsArgs);
	}

	/**
	 * Writes the url and code to the debug log, then reports event "apianalysis" with a null page;
	 * code 404 is sent as "404".
	 */
	public static void trackApiError(Context context, String url, int code) {
		DebugLog.debug("!!!", "error:" + code + " === url:" + url);
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("url", url);
		extendsArgs.put("error", String.valueOf(code));
		AnalyticsAgent.trackExtendCustomEvent(context, "apianalysis", null, null, null, extendsArgs);
	}

	/**
	 * ptype goes under the "svid" key and id under "page", as the keys stand.
	 */
	public static void trackShareClick(Context context, String ptype, String id) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("svid", ptype);
		extendsArgs.put("page", id);
		AnalyticsAgent.pageClick(context, "sclick", "share_click", null, "s1.share_click.share", null, extendsArgs);
	}

	/**
	 * type is sent as decimal text under "to"; ptype and id take the same keys as in
	 * trackShareClick.
	 */
	public static void trackShareToApp(Context context, String ptype, int type, String id) {
		DebugLog.debug("dingding", "vid==" + ptype + "to==" + type + "playtype==" + id);
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("svid", ptype);
		extendsArgs.put("to", String.valueOf(type));
		extendsArgs.put("page", id);
		// Unlike trackShareClick, no click path is passed here, only null.
		AnalyticsAgent.pageClick(context, "toclick", "share_toapp", null, null, null, extendsArgs);
	}

	/**
	 * playType is stored under "mid" and open under "open".
	 */
	public static void trackPushOpen(Context context, String playType, String open) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("mid", playType);
		extendsArgs.put("open", open);
		AnalyticsAgent.pageClick(context, "clicknews", "push_notice", null, null, null, extendsArgs);
	}

	public static void trackPushOn(Context context, String vid, String mid) {
		// report each push message id only once
		if (!TextUtils.equals(mid, SokuApp.getStringPref("push_mid"))) {
			// The new id is stored before the report is sent, so the next call with the same mid
			// is skipped.
			SokuApp.saveString("push_mid", mid);
			Map<String, String> extendsArgs = new HashMap<String, String>();
			// vid is sent under the "playtype" key.
			extendsArgs.put("playtype", vid);
			extendsArgs.put("mid", mid);
			AnalyticsAgent.trackExtendCustomEvent(context, "appon", "push_notice", null, null, extendsArgs);
		}
	}

	/**
	 * type is sent as "status", and cateid picks the category label; topicId fills both the topic
	 * and the program forms.
	 */
	public static void trackBigScreenGif(Context context, int type, int cateid, long topicId, String vid) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("status", String.valueOf(type));
		// A cateid equal to VideoTypeMode.主题 gives "topic" plus the id, such as "topic42";
		// VideoTypeMode.无类型 gives "ugc" with no id; any other value gives "prog" plus the same id,
		// such as "prog42".
		if (cateid == VideoType.VideoTypeMode.主题.getValue()) {
			extendsArgs.put("cateid", "topic" + topicId);
		} else if (cateid == VideoType.VideoTypeMode.无类型.getValue()) {
			extendsArgs.put("cateid", "ugc");
		} else {
			extendsArgs.put("cateid", "prog" + topicId);
		}
		extendsArgs.put("vid", vid);
		AnalyticsAgent.pageClick(context, "vcamera", "play_bigscreen", null, "s1.play_bigscreen.gif", null, extendsArgs);
	}

	/**
	 * Reports a single download on the "play_map" page with pos fixed at "1".
	 */
	public static void trackMapDown(Context context, String vid) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("dlist", vid);
		extendsArgs.put("pos", "1");
		AnalyticsAgent.pageClick(context, "down", "play_map", null, "s1.play_map.down", null, extendsArgs);
	}
	
	/**
	 * pid is used as the page name, not as an extra field.
	 */
	public static void trackHotShow(Context context, String pid) {
		AnalyticsAgent.trackExtendCustomEvent(context, "hotshow", pid, null, null, null);
	}
	
	public static void trackGifShow(Context context) {
		AnalyticsAgent.trackExtendCustomEvent(context, "gifshow", "done_gif", null, null, null);
	}

	/**
	 * The encoded vid and fpage go as extra fields with event "playing" on page "play_soku".
	 */
	public static void trackPlaying(Context context, String vid_encode, String fpage) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("vid", vid_encode);
		extendsArgs.put("fpage", fpage);
		AnalyticsAgent.trackExtendCustomEvent(context, "playing", "play_soku", null, null, extendsArgs);
	}
	
	/**
	 * Same fields as trackPlaying but sent as a click, with the vid appended to the path, so vid
	 * "abc" gives "s1.play_soku.button.1_abc".
	 */
	public static void trackPlaySokuButton(Context context, String vid, String fpage) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("vid", vid);
		extendsArgs.put("fpage", fpage);
		AnalyticsAgent.pageClick(context, "buttonplay", "play_soku", null, "s1.play_soku.button.1_" + vid, null, extendsArgs);
	}
	

	/**
	 * Takes no Context and reports through SokuApp.getInstance(), so the application instance must
	 * already exist; fpage is sent under the "file" key on page "recoder".
	 */
	public static void trackGetFile(String fpage) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("file", fpage);
		AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "getfile", "recoder", null, null, extendsArgs);
	}
	
	/**
	 * Reports "integrate" on page "recoder" with no extra fields.
	 */
	public static void trackIntegrate() {
		AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "integrate", "recoder", null, null, null);
	}
	
	public static void trackCut() {
		AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "cut", "recoder", null, null, null);
	}
	
	/**
	 * time goes under the "task" key; trackFailed below uses the same key for its error text, so
	 * only the event name tells the two apart.
	 */
	public static void trackComplete(String time) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("task", time);
		AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "complete", "recoder", null, null, extendsArgs);
	}
	
	public static void trackFailed(String errInfo) {
		Map<String, String> extendsArgs = new HashMap<String, String>();
		extendsArgs.put("task", errInfo);
		AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "failed", "recoder", null, null, extendsArgs);
	}
}

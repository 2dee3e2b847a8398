/*
 * Static helpers for the video screens: they map ids and indexes to drawable resources, measure
 * and cut text by display width, and turn counts, timestamps and durations into short labels with
 * Chinese unit suffixes. They also convert Badge and SearchItem2 results into
 * VideoCollection.VideoItem lists and answer per-video questions about op limits, download limits
 * and the item now playing. The only shared state is the three drawable tables, filled once by the
 * static initializer and only read afterwards.
 */
package com.renvomex.videostore.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.search.SearchResult;
import com.renvomex.videostore.search.SeriesItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class VideoUtils {
	private static String TAG = VideoUtils.class.getSimpleName();

	/**
	 * Six background drawables; bgColorFor wraps any index into this table with a modulo.
	 */
	private static int[] BG_COLORS = new int[6];
	private static int[] AVATARS;
	private static int[] AVATARS_SMALL;

	static {
		BG_COLORS[0] = R.drawable.bg_video_color1;
		BG_COLORS[1] = R.drawable.bg_video_color2;
		BG_COLORS[2] = R.drawable.bg_video_color3;
		BG_COLORS[3] = R.drawable.bg_video_color4;
		BG_COLORS[4] = R.drawable.bg_video_color5;
		BG_COLORS[5] = R.drawable.bg_video_color6;

		AVATARS = new int[5];
		AVATARS[0] = R.drawable.touxiang1;
		AVATARS[1] = R.drawable.touxiang2;
		AVATARS[2] = R.drawable.touxiang3;
		AVATARS[3] = R.drawable.touxiang4;
		AVATARS[4] = R.drawable.touxiang5;

		AVATARS_SMALL = new int[5];
		AVATARS_SMALL[0] = R.drawable.touxiang1_xiao;
		AVATARS_SMALL[1] = R.drawable.touxiang2_xiao;
		AVATARS_SMALL[2] = R.drawable.touxiang3_xiao;
		AVATARS_SMALL[3] = R.drawable.touxiang4_xiao;
		AVATARS_SMALL[4] = R.drawable.touxiang5_xiao;
	}

	/**
	 * Hashes the id so the same id always gets the same one of the five avatars; a hash of 12, for
	 * example, gives index 12 % 5 = 2. Null or empty ids fall back to the first avatar.
	 */
	public static int avatarFor(String id) {
		if (TextUtils.isEmpty(id)) {
			return AVATARS[0];
		}
		return AVATARS[Math.abs(id.hashCode()) % AVATARS.length];
	}

	/**
	 * Uses the same hash-and-modulo index as avatarFor over a table of the same length, so an id's
	 * small avatar matches its large one.
	 */
	public static int smallAvatarFor(String id) {
		if (TextUtils.isEmpty(id)) {
			return AVATARS_SMALL[0];
		}
		return AVATARS_SMALL[Math.abs(id.hashCode()) % AVATARS_SMALL.length];
	}

	/**
	 * Wraps the index into the six colors, so 7 and 1 both give the second drawable.
	 */
	public static int bgColorFor(int i) {
		return BG_COLORS[i % BG_COLORS.length];
	}

	public static int randomBgColor() {
		return bgColorFor(new Random().nextInt(100));
	}
	
	/**
	 * Code points 0 to 255 count as one half-width unit and all others as two, then the total is
	 * rounded up to whole full-width columns: "ab中" gives 1 + 1 + 2 = 4, so 2, and "abc" gives 3,
	 * rounded to 4, so also 2. Null or empty text measures 0.
	 */
	public static int getDisplayLength(String text) {
		int dlen = 0;
		if (!TextUtils.isEmpty(text)) {
			char[] charArray = text.toCharArray();
			int len = charArray.length;
			for (int i = 0; i < len; ++i) {
				int cp = Character.codePointAt(charArray, i);
				if (cp >= 0 && cp <= 255) {
					dlen += 1;
				}
				else {
					dlen += 2;
				}
			}
			dlen = dlen % 2 == 0 ? dlen : dlen + 1;
			dlen = dlen / 2;
		}
		return dlen;
	}

	/**
	 * Returns the index of the first character that pushes the rounded column count past 15, so 31
	 * half-width characters return 30 and all-wide text returns 15. Text that stays within 15
	 * columns returns its last index; null or empty text returns 0.
	 */
	public static int findTruncateIndex(String text) {
		int dlen = 0;
		if (!TextUtils.isEmpty(text)) {
			char[] charArray = text.toCharArray();
			for (int i = 0; i < charArray.length; ++i) {
				int cp = Character.codePointAt(charArray, i);
				if (cp >= 0 && cp <= 255) {
					dlen += 1;
				}
				else {
					dlen += 2;
				}
				// display width in full-width columns, rounded up
				if ((dlen % 2 == 0 ? dlen : dlen + 1) / 2 > 15) {
					return i;
				}
			}
			return text.length() - 1;
		}
		return dlen;
	}

	/**
	 * Long.parseLong throws NumberFormatException for null, empty or non-numeric text.
	 */
	public static String formatCount(String countString) {
		long millions = Long.parseLong(countString);
		return formatCount(millions);
	}

	/**
	 * Values under 100000 are printed as is; larger ones are divided by 10000 and truncated before
	 * the 万 suffix, so 123456 becomes "12万" and 100000 becomes "10万".
	 */
	public static String formatCount(long count) {
		if (count < 100000) {
			return String.valueOf(count);
		}
		else {
			count = count / 10000;
			return count + "万";
		}
	}

	public static String formatTimeAgo(long milliseconds) {
		return formatTimeAgo(milliseconds, true);
	}
	
	/**
	 * Buckets the age into minutes under an hour, hours under a day and days under a week, each
	 * clamped to at least 1, so a future timestamp also reads as one minute ago. Beyond a week,
	 * detailed mode prints the local date with a trailing space; otherwise it uses weeks under 30
	 * days, then 30-day months, then 365-day years, so a 45-day age reads as one month.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeAgo(long milliseconds, boolean detailed) {
		StringBuilder builder = new StringBuilder();
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - milliseconds;
		// less than 1 hour
		if (delta < 60 * 60 * 1000) {
			int minutes = (int) (delta / (60 * 1000));
			if (minutes <= 1) {
				minutes = 1;
			}
			builder.append(minutes + "分钟前");
		}
		// less than 24 hours
		else if (delta < 24 * 60 * 60 * 1000) {
			int hours = (int) (delta / (60 * 60 * 1000));
			if (hours <= 1) {
				hours = 1;
			}
			builder.append(hours + "小时前");
		}
		else if (delta < 7 * 24 * 60 * 60 * 1000) {
			int days = (int) (delta / (24 * 60 * 60 * 1000));
			if (days <= 1) {
				days = 1;
			}
			builder.append(days + "天前");
		}
		else {
			if (detailed) {
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"yyyy-MM-dd ");
				builder.append(dateFormatter.format(milliseconds));
			}
			else if (delta < 30 * 24 * 60 * 60 * 1000L) {
				int weeks = (int) (delta / (7 * 24 * 60 * 60 * 1000));
				if (weeks <= 1) {
					weeks = 1;
				}
				builder.append(weeks + "周前");
			}
			else if (delta < 365 * 24 * 60 * 60 * 1000L) {
				int months = (int) (delta / (30 * 24 * 60 * 60 * 1000L));
				if (months <= 1) {
					months = 1;
				}
				builder.append(months + "月前");
			}
			else {
				int years = (int) (delta / (365 * 24 * 60 * 60 * 1000L));
				if (years <= 1) {
					years = 1;
				}
				builder.append(years + "年前");
			}
		}
		return builder.toString();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; null input returns 0 and
	 * unparsable input returns -1, so callers can tell the two apart.
	 */
	public static long parseDateTime(String value) {
		if (value == null) {
			return 0L;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(value);
		}
		catch (Exception e) {
		}
		return date != null ? date.getTime() : -1L;
	}

	/**
	 * Hours appear only when nonzero and are not padded, while minutes and seconds are padded to
	 * two digits. 3725 gives hours 1, minutes 62 - 60 = 2, seconds 5, so "1:02:05"; 65 gives
	 * "01:05".
	 */
	public static String formatDuration(long seconds) {
		StringBuffer buffer = new StringBuffer();

		long hours = (long)seconds / 3600;
		long minutes = (long)seconds / 60 - hours * 60;
		long secs = (long)seconds - hours * 3600 - minutes * 60;

		if (hours > 0) {
			buffer.append(hours).append(":");
		}
		if (minutes < 10) {
			buffer.append("0");
		}
		buffer.append(minutes).append(":");
		if (secs < 10) {
			buffer.append("0");
		}
		buffer.append(secs);
		return buffer.toString();
	}
	
	/**
	 * Takes the text between the last underscore and the last ".html", so "x_abc.html" yields
	 * "abc"; null or empty URLs yield null.
	 */
	public static String extractVideoId(String playUrl){
		String str;
		if(playUrl==null||playUrl.equals("")){
			str = null;
		}else{
			str = playUrl.substring(playUrl.lastIndexOf("_")+1, playUrl.lastIndexOf(".html"));
			Log.d("dingdong", "vid=="+str);
		}
		return str;
	}
	
	public static boolean checkResult(SearchResult searchResult){
		if(searchResult != null && searchResult.getBadges() != null && !searchResult.getBadges().isEmpty()){
			List<Badge> items = searchResult.getBadges();
			items.get(0);
		}
		
		return true;
	}
	
	public static boolean isSupported(Badge badge){
		return isSupported(badge.getOpLimit());
	}

	/**
	 * An episode can be downloaded under the same op-limit rule as its badge.
	 */
	public static boolean canDownload(SeriesItem item){
		return isSupported(item.getOpLimit());
	}

	/**
	 * An op-limit array containing 16 marks the item unsupported; a null or empty array, or one
	 * without 16, means supported.
	 */
	private static boolean isSupported(int[] op){
		if(op != null){
			for(int i=0;i<op.length;i++){
				if(op[i] == 16){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Copies each badge's url, logo, name, seconds and last-update time into a new VideoItem in
	 * list order, with the url passed through String.valueOf to become encodeVid.
	 */
	public static List<VideoCollection.VideoItem> convertSearchItems(List<Badge> searchItems) {
		List<VideoCollection.VideoItem> entries = new ArrayList<VideoCollection.VideoItem>();
		for (int i = 0; i < searchItems.size(); ++i) {
			Badge item = searchItems.get(i);
			VideoCollection.VideoItem entry = new VideoCollection.VideoItem();
			entry.encodeVid = String.valueOf(item.getUrl());
			entry.logo = item.getLogo();
			entry.title = item.getName();
			entry.seconds = item.getSeconds();
			entry.createTime = item.getLastUpdate();
			entries.add(entry);
		}
		return entries;
	}
	
	/**
	 * Duration and play count are parsed only when they are non-empty strings of digits, so values
	 * such as "-5" or "1.5" become 0 instead of throwing.
	 */
	public static List<VideoCollection.VideoItem> convertShowItems(List<SearchItem2> searchItems) {
		List<VideoCollection.VideoItem> entries = new ArrayList<VideoCollection.VideoItem>();
		for (int i = 0; i < searchItems.size(); ++i) {
			SearchItem2 item = searchItems.get(i);
			VideoCollection.VideoItem entry = new VideoCollection.VideoItem();
			entry.encodeVid = item.getCodeId();
			entry.logo = item.getPicUrl();
			entry.title = item.getTitle();
			if(!TextUtils.isEmpty(item.getTotalTime()) && TextUtils.isDigitsOnly(item.getTotalTime())){
				entry.seconds = Long.parseLong(item.getTotalTime());
			}else{
				entry.seconds = 0;
			}
			if (!TextUtils.isEmpty(item.getPlayAmount())&& TextUtils.isDigitsOnly(item.getPlayAmount())) {
				entry.totalPv = Long.parseLong(item.getPlayAmount());
			}else{	
				entry.totalPv = 0;
			}
			entries.add(entry);
		}
		return entries;

	}

	public static String identity(String x) {
		return x;
	}

	/**
	 * Gives "mm:ss" with both parts padded below an hour and "h:mm:ss" from an hour up: 75 gives
	 * "01:15", and 3725 gives 62 minutes, then h 1 and m 2, so "1:02:05". For non-negative input
	 * the text matches formatDuration.
	 */
	public static String formatSeconds(int seconds) {

		String str_lenth = "";
		if (seconds < 60) {
			if (seconds < 10) {
				str_lenth = "00:0" + seconds;
			} else {
				str_lenth = "00:" + seconds;
			}
		} else if (seconds >= 60) {
			int mm = seconds / 60;
			int ss = seconds % 60;
			if (mm < 10) {
				if (ss < 10) {
					str_lenth = "0" + mm + ":0" + ss;
				} else {
					str_lenth = "0" + mm + ":" + ss;
				}
			} else if (mm < 60 && mm >= 10) {
				if (ss < 10) {
					str_lenth = mm + ":0" + ss;
				} else {
					str_lenth = mm + ":" + ss;
				}
			} else {
				int h = mm / 60;
				int m = mm % 60;
				if (m < 10) {
					if (ss < 10) {
						str_lenth = h + ":0" + m + ":0" + ss;
					} else {
						str_lenth = h + ":0" + m + ":" + ss;
					}
				} else {
					if (ss < 10) {
						str_lenth = h + ":" + m + ":0" + ss;
					} else {
						str_lenth = h + ":" + m + ":" + ss;
					}
				}
			}
		}

		return str_lenth;
	}
	
	/**
	 * The first badge whose url equals videoId decides through its op limits; a null id or list,
	 * or no match, counts as supported.
	 */
	public static boolean checkItemById(String videoId,List<Badge> datas){
		if(videoId == null || datas == null){
			return true;
		}
		for(Badge badge :datas){
			if(videoId.equals(badge.getUrl())){
				return isSupported(badge);
			}
		}
		return true;
	}
	
	/**
	 * The first item whose encodeVid matches decides, and a downloadLimit of zero or less means
	 * free. Null inputs or no match also return true.
	 */
	public static boolean isFreeInInfoList(String videoId,List<VideoCollection.VideoItem> datas){
		if(videoId == null || datas == null){
			return true;
		}
		for(VideoCollection.VideoItem badge :datas){
			if(videoId.equals(badge.encodeVid)){
				return badge.downloadLimit <= 0;
			}
		}
		return true;
	
	}
	
	/**
	 * Same rule as isFreeInInfoList, matched on code id and read through getDownloadLimit.
	 */
	public static boolean isFreeInShowList(String videoId,List<SearchItem2> datas){
		if(videoId == null || datas == null){
			return true;
		}
		for(SearchItem2 badge :datas){
			if(videoId.equals(badge.getCodeId())){
				return badge.getDownloadLimit() <= 0;
			}
		}
		return true;
	}
	
	
	
	/**
	 * True only when the activity, its media player delegate and that delegate's nowVid are all
	 * non-null.
	 */
	public static boolean hasNowPlaying(SmallScreenAct act) {
		if (act != null && act.getMediaPlayerDelegate() != null
				&& act.getMediaPlayerDelegate().nowVid != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the position of the first item whose encodeVid equals nowVid, or -1 when nothing
	 * matches or nothing is playing; items with a null encodeVid are skipped.
	 */
	public static int indexOfNowPlayingInfo(SmallScreenAct act,
			List<VideoCollection.VideoItem> infos) {
		for (int i = 0; i < infos.size(); i++) {
			VideoCollection.VideoItem infoItem = infos.get(i);
			if (infoItem.encodeVid != null && hasNowPlaying(act)) {
				if (infoItem.encodeVid.equals(act.getMediaPlayerDelegate()
						.nowVid)) {
					return i;
				}
			}
		}
		return -1;

	}

	/**
	 * Same search as indexOfNowPlayingInfo, comparing each show's code id with nowVid.
	 */
	public static int indexOfNowPlayingShow(SmallScreenAct act,
			List<SearchItem2> shows) {
		for (int i = 0; i < shows.size(); i++) {
			SearchItem2 showItem = shows.get(i);
			if (showItem.getCodeId() != null && hasNowPlaying(act)) {
				if (showItem.getCodeId().equals(
						act.getMediaPlayerDelegate().nowVid)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Same search again, comparing each badge's url with nowVid.
	 */
	public static int indexOfNowPlayingItem(SmallScreenAct act,
			List<Badge> infos) {
		for (int i = 0; i < infos.size(); i++) {
			Badge badgeItem = infos.get(i);
			if (badgeItem.getUrl() != null && hasNowPlaying(act)) {
				if (badgeItem.getUrl().equals(
						act.getMediaPlayerDelegate().nowVid)) {
					return i;
				}
			}
		}
		return -1;

	}
	
	/**
	 * act.videoGroupType picks the list: the 主题 mode reads videoEntries, 电视剧 and any other value
	 * except -1 read searchItems, and 无类型 reads searchResults; -1, or no match, returns null. The
	 * 主题 loop does not break, so the last matching entry's title wins, while the other branches
	 * stop at the first match.
	 */
	public static String getNameById(BasePlayerAct act,String videoId){
		String title = null;
		if(act.videoGroupType==VideoType.VideoTypeMode.主题.getValue()){
			for (int i = 0; i < act.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = act.videoEntries.get(i);
				if (item != null && item.encodeVid != null
						&& videoId != null) {
					if (item.encodeVid.equals(videoId)) {
						title =item.title;
					}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.电视剧.getValue()){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				String id = item.getUrl();
				if (id != null && videoId != null) {
					if (id.equals(videoId)) {
						title =item.getName();
						break;
					}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.无类型.getValue()){
			for(int i=0;i<act.searchResults.size();i++){
				SearchItem2 item = act.searchResults.get(i);
				if(item!=null && item.getCodeId()!=null&&videoId!=null){
					if(item.getCodeId().equals(videoId)){
						title = item.getTitle();
						break;
					}
				}
			}
		}else if(act.videoGroupType!=-1){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				if(item!=null && String.valueOf(item.getUrl()) !=null&& videoId!=null){
					if(String.valueOf(item.getUrl()).equals(videoId)){
						title = item.getName();
						break;
					}
				}
			}
		}
		return title;
	}
	
	/**
	 * Uses the same mode-to-list rules as getNameById but returns the matching entry's logo or
	 * picture URL instead of a title.
	 */
	public static String getSubtitleById(BasePlayerAct act,String videoId){
		String title = null;
		if(act.videoGroupType==VideoType.VideoTypeMode.主题.getValue()){
			for (int i = 0; i < act.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = act.videoEntries.get(i);
				if (item != null && item.encodeVid != null
						&& videoId != null) {
					if (item.encodeVid.equals(videoId)) {
						title =item.logo;
					}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.电视剧.getValue()){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				if (item.getUrl() != null && videoId != null) {
					if (item.getUrl().equals(videoId)) {
						title =item.getLogo();
						break;
					}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.无类型.getValue()){
			for(int i=0;i<act.searchResults.size();i++){
				SearchItem2 item = act.searchResults.get(i);
				if(item!=null && item.getCodeId()!=null&&videoId!=null){
					if(item.getCodeId().equals(videoId)){
						title = item.getPicUrl();
						break;
					}
				}
			}
		}else if(act.videoGroupType!=-1){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				if(item!=null && String.valueOf(item.getUrl()) !=null&& videoId!=null){
					if(String.valueOf(item.getUrl()).equals(videoId)){
						title = item.getLogo();
						break;
					}
				}
			}
		}
		return title;
	}
	
	/**
	 * Follows the same mode-to-list rules, returning the stored id of the matching entry, or null
	 * when the current list has none.
	 */
	public static String getIdById(BasePlayerAct act,String videoId){
		String id = null;
		if(act.videoGroupType==VideoType.VideoTypeMode.主题.getValue()){
			for (int i = 0; i < act.videoEntries.size(); i++) {
				VideoCollection.VideoItem item = act.videoEntries.get(i);
				if (item != null && item.encodeVid != null
						&& videoId != null) {
					if (item.encodeVid.equals(videoId)) {
						id =item.encodeVid;
					}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.电视剧.getValue()){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				if (item.getUrl() != null && videoId != null) {
					if (item.getUrl().equals(videoId)) {
						id =item.getUrl();
						break;
				}
				}
			}
		}else if(act.videoGroupType==VideoType.VideoTypeMode.无类型.getValue()){
			for(int i=0;i<act.searchResults.size();i++){
				SearchItem2 item = act.searchResults.get(i);
				if(item!=null && item.getCodeId()!=null&&videoId!=null){
					if(item.getCodeId().equals(videoId)){
						id = item.getCodeId();
						break;
					}
				}
			}
		}else if(act.videoGroupType!=-1){
			for(int i=0;i<act.searchItems.size();i++){
				Badge item = act.searchItems.get(i);
				if(item!=null && String.valueOf(item.getUrl()) !=null&& videoId!=null){
					if(String.valueOf(item.getUrl()).equals(videoId)){
						id = item.getUrl();
						break;
					}
				}
			}
		}
		return id;
	}
}

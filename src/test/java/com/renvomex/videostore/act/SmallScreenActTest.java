/*
 * Tests of the small-screen player page, opened by play() with a video id, group id, group type
 * and group name. The group type decides the list: related videos for type 1000 with group -1, an
 * album list for theme type 1001, and an episode grid for series type 1. rows() turns whichever
 * adapter is shown into comparable strings. Further tests cover limited episodes, following a
 * theme, batch download choices, the clip strip and pausing for the share sheet. Before each test
 * the state is reset and a connected Wi-Fi network is set as the active one.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;

@RunWith(RobolectricTestRunner.class)
public class SmallScreenActTest {

	@Before
	public void setUp() throws Exception {
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
		// Sets a connected Wi-Fi network as the active network, so any code that checks the
		// connection sees Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Passes the four group extras and waits 2500 ms for the video and its lists to load.
	 */
	static SmallScreenAct play(String vid, long groupId, int groupType, String groupName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class);
		intent.putExtra("video_id", vid);
		intent.putExtra("video_group_id", groupId);
		intent.putExtra("video_group_type", groupType);
		intent.putExtra("video_group_name", groupName);
		return AppHost.start(SmallScreenAct.class, intent, 2500);
	}

	/** The titles (or episode numbers) of the page's list or grid. */
	static List<String> rows(SmallScreenAct act, int listId) {
		// A null adapter makes the loop below stop at once, which yields an empty list.
		ListAdapter adapter = ((AdapterView<?>) act.findViewById(listId)).getAdapter() instanceof ListAdapter
				? (ListAdapter) ((AdapterView<?>) act.findViewById(listId)).getAdapter() : null;
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// SearchItem2 and VideoItem give their titles, while Badge gives its URL, which for
			// the episode grid is the video id. Items of any other type are skipped, so the result
			// can be shorter than the adapter count.
			if (item instanceof SearchItem2) {
				out.add(((SearchItem2) item).getTitle());
			} else if (item instanceof VideoCollection.VideoItem) {
				out.add(((VideoCollection.VideoItem) item).title);
			} else if (item instanceof Badge) {
				out.add(((Badge) item).getUrl());
			}
		}
		return out;
	}

	@Test
	public void groupTypesPickTheirListsAndARowSwitchesTheVideo() {
		// no type: the related videos of the same channel, most played first
		SmallScreenAct act = play("XMTAwMDAwMDA0", -1, 1000, null);
		assertEquals(Arrays.asList("狗狗学会开门了", "办公室爆笑瞬间", "相声新段子"), rows(act, R.id.lv_series));
		AdapterView<?> list = (AdapterView<?>) act.findViewById(R.id.lv_series);
		// Position 1 is the second related row, "办公室爆笑瞬间", whose video then becomes nowVid.
		list.performItemClick(null, 1, 0);
		AppHost.settle(500);
		assertEquals("XMTAwMDAwMDA2", act.getMediaPlayerDelegate().nowVid);
		act = play("XMTAwMDAwMDA4", -1, 1000, null);
		assertEquals(Arrays.asList("新剧开机发布会"), rows(act, R.id.lv_series));

		// a theme: the playing video on top, then the album's other videos
		act = play("XMTAwMDAwMDA1", 106, 1001, "动物趣事");
		assertEquals(Arrays.asList("狗狗学会开门了", "猫咪和镜子的对决"), rows(act, R.id.lv_series));
		assertEquals("选集", ((TextView) act.findViewById(R.id.tv_small_screen_name)).getText().toString());

		// an unfinished series: an episode grid, newest episode first
		act = play("XMTAwMDAwMDA5", 3001, 1, "长街旧事");
		// The grid holds three episode ids in this order. The info line reports three episodes.
		assertEquals(Arrays.asList("XMTAwMDAwMDAz", "XMTAwMDAwMDA4", "XMTAwMDAwMDA5"), rows(act, R.id.gv_series));
		assertEquals("更新至3集", ((TextView) act.findViewById(R.id.tv_small_screen_info)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.gv_series);
		// an episode the show limits (opLimit 16) does not play, nor is it cached; its neighbour plays
		grid.performItemClick(null, 0, 0);
		AppHost.settle(500);
		assertEquals("XMTAwMDAwMDA5", act.getMediaPlayerDelegate().nowVid);
		grid.performItemClick(null, 1, 0);
		AppHost.settle(500);
		assertEquals("XMTAwMDAwMDA4", act.getMediaPlayerDelegate().nowVid);
		// Switches the grid into download choice mode. Choosing the limited episode only shows the
		// "cannot cache" toast.
		act.findViewById(R.id.tv_small_screen_download_all).performClick();
		grid.performItemClick(null, 0, 0);
		assertEquals("该视频暂不支持缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextInFullScreenPlaysTheEpisodeItsNoticeNamesPastALimitedOne() throws Exception {
		// the series with its second episode limited in the catalogue
		AppHost.serveCatalogue("limited-episode", catalogue -> catalogue.getJSONArray("shows").getJSONObject(0)
				.put("opLimit", com.alibaba.fastjson.JSON.parseObject("{\"XMTAwMDAwMDA4\": [16]}")));
		SmallScreenAct act = play("XMTAwMDAwMDA5", 3001, 1, "长街旧事");
		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		String notice = ((TextView) act.findViewById(R.id.plugin_fullscreen_next_video_title)).getText().toString();
		act.findViewById(R.id.plugin_fullscreen_play_next_btn).performClick();
		AppHost.settle(1000);
		assertEquals("XMTAwMDAwMDAz", act.getMediaPlayerDelegate().nowVid);
		assertEquals("即将播放：第3集 " + act.getMediaPlayerDelegate().videoInfo.getTitle(), notice);
	}

	@Test
	public void aVideoTheServerDoesNotKnowShowsTheErrorPage() {
		// An id the server does not know leaves the page on its retry error text.
		SmallScreenAct act = play("XMTAwMDAwOTk5", -1, 1000, null);
		assertTrue(AppHost.texts(act.getWindow().getDecorView()).contains("视频加载失败，点击重试"));
	}

	@Test
	public void followAThemeAndUnfollow() {
		SmallScreenAct act = play("XMTAwMDAwMDA0", 106, 1001, "动物趣事");
		// Tapping the header follows theme 106, which is recorded in CollectionDao. A tap on a
		// fresh page shows the server's count and unfollows.
		act.findViewById(R.id.iv_head).performClick();
		AppHost.settle(800);
		assertTrue(CollectionDao.existsCollection(106, 1001));
		// the server counted the follow: a new page shows it
		act = play("XMTAwMDAwMDA0", 106, 1001, "动物趣事");
		assertEquals("1人关注", ((TextView) act.findViewById(R.id.tv_collection_count)).getText().toString());
		act.findViewById(R.id.iv_head).performClick();
		AppHost.settle(800);
		assertFalse(CollectionDao.existsCollection(106, 1001));

		// a theme without videos cannot be followed
		act = play("XMTAwMDAwMDA0", 999, 1001, "无此主题");
		act.findViewById(R.id.iv_head).performClick();
		AppHost.settle(300);
		assertFalse(CollectionDao.existsCollection(999, 1001));
		assertTrue(ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void batchDownloadMarksTheChosenRows() {
		// Stored before the page starts, so batch download runs with this flag off.
		com.renvomex.videostore.SokuApp.saveBoolean("theFirstCacheKaiguan", false);
		SmallScreenAct act = play("XMTAwMDAwMDA0", -1, 1000, null);
		AdapterView<?> list = (AdapterView<?>) act.findViewById(R.id.lv_series);
		TextView download = (TextView) act.findViewById(R.id.bt_download_all);
		// nothing chosen: only the hint
		act.findViewById(R.id.tv_small_screen_download_all).performClick();
		download.performClick();
		assertEquals("请选择要缓存的视频", ShadowToast.getTextOfLatestToast());
		// Positions 0 and 2 are chosen, so the button counts 2. After the download, only those two
		// videos have states, and the skipped middle row has none.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 0);
		assertEquals("缓存(2)", download.getText().toString());
		download.performClick();
		AppHost.settle(2000);
		java.util.Map<?, ?> states = com.renvomex.videostore.service.download.DownloadManager.getInstance().getVideoStates();
		assertTrue(states.toString(), states.containsKey("XMTAwMDAwMDA1") && states.containsKey("XMTAwMDAwMDA3"));
		assertFalse(states.containsKey("XMTAwMDAwMDA2"));
	}

	@Test
	public void theClipStripOfThePlayingVideoOpensItsTag() {
		SmallScreenAct act = play("XMTAwMDAwMDA0", 106, 1001, "动物趣事");
		// The playing video has one clip. Tapping the strip opens TagAct with that clip's tag id
		// 11.
		assertEquals("1", ((TextView) act.findViewById(R.id.tv_clip_photo_count)).getText().toString());
		assertEquals(1, ((android.view.ViewGroup) act.findViewById(R.id.ll_photo)).getChildCount());
		act.findViewById(R.id.rl_clip_view).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(TagAct.class.getName(), next.getComponent().getClassName());
		assertEquals(11L, next.getLongExtra("tag_id", 0));
		// the list leaves room for the edit bar above it
		View list = act.findViewById(R.id.lv_series);
		// The list's top padding must equal the edit bar's height, so no row is hidden under the
		// bar.
		assertEquals(act.findViewById(R.id.rl_small_screen_editbar).getHeight(), list.getPaddingTop());

		// a video without clips: no strip
		act = play("XMTAwMDAwMDA5", 3001, 1, "长街旧事");
		assertEquals(View.GONE, act.findViewById(R.id.rl_clip_view).getVisibility());
	}

	@Test
	public void theShareSheetResumesOnlyThePlaybackItPaused() {
		SmallScreenAct act = play("XMTAwMDAwMDA0", -1, 1000, null);
		// playing: the sheet pauses it, cancelling plays on
		act.findViewById(R.id.iv_share).performClick();
		AppHost.settle(800);
		assertFalse(act.getMediaPlayerDelegate().isPlaying());
		act.findViewById(R.id.tv_share_cancel).performClick();
		AppHost.settle(800);
		assertTrue(act.getMediaPlayerDelegate().isPlaying());
		// paused by the user: cancelling leaves it paused
		act.findViewById(R.id.plugin_small_play_control_btn).performClick();
		assertFalse(act.getMediaPlayerDelegate().isPlaying());
		act.findViewById(R.id.iv_share).performClick();
		AppHost.settle(800);
		act.findViewById(R.id.tv_share_cancel).performClick();
		AppHost.settle(800);
		assertFalse(act.getMediaPlayerDelegate().isPlaying());
	}
}

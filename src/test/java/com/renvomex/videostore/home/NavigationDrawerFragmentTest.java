/*
 * Exercises the navigation drawer of a started HomeActivity against the local test server.
 * HomeActivityTest.freshProcess first resets the page singletons and the database helper. Each
 * test then reads the drawer's ListView, clicks rows by their visible name, and checks which
 * fragment lands in R.id.content or which activity intent is recorded. The first test covers
 * discovery and following a topic, a recommended topic, followed programmes of another site and of
 * this one, a title row and the home row. The second seeds followed topics with follow times and
 * checks the new-video badges.
 */
package com.renvomex.videostore.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.HomeChannelEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.fragment.WebPlayFragment;

/** The drawer's rows and the pages it opens (discover, a topic, an out-site programme, home). */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

	/**
	 * A row's name comes from its followed collection if it has one, else its recommended topic,
	 * else its plain label, so title rows such as the home row are matched by label.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NavigationDrawerFragment.NavigationItem item = (NavigationDrawerFragment.NavigationItem) list.getAdapter().getItem(i);
			out.add(item.collection != null ? item.collection.mName : item.recommended != null ? item.recommended.mName : item.label);
		}
		return out;
	}

	private static List<String> topicNames(ListView topics) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			// Only topic item views carry tv_find_item_title; rows without it are left out of the
			// names.
			View title = topics.getAdapter().getView(i, null, topics).findViewById(R.id.tv_find_item_title);
			if (title != null) {
				out.add(((TextView) title).getText().toString());
			}
		}
		return out;
	}

	private static void click(ListView list, String label) {
		// indexOf gives -1 for a name not in the drawer, and the assertion then reports the full
		// row list.
		int row = rows(list).indexOf(label);
		assertTrue(label + " in " + rows(list), row >= 0);
		// A freshly built view of the row is passed, with the row index as both position and id;
		// the 1.5 s settle lets the opened page load before any checks.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppHost.settle(1500);
	}

	private static Fragment content(HomeActivity home) {
		// The fragment currently in the content container, or null when there is none.
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void drawerRowsOpenTheirPages() throws Exception {
		String base = AppHost.startServer();
		HomeActivityTest.freshProcess();
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2000);
		// The drawer fragment's root holds the ListView as its first child.
		ListView drawer = (ListView) ((android.view.ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getChildAt(0);
		// no follows yet: the three most played topics are recommended
		assertEquals("[首页, 推荐关注, 足球集锦, 动物趣事, 今日头条速览, 发现更多 >]", rows(drawer).toString());

		// discover: the topics of /folder/foundList; following one moves it under 已关注
		click(drawer, "发现更多 >");
		FindTopicFragment find = (FindTopicFragment) content(home);
		ListView topics = (ListView) find.getView().findViewById(R.id.lv_find_cont_push);
		// the first channel, 头条, has one topic; 搞笑 in the channel grid has two
		assertEquals("[今日头条速览]", topicNames(topics).toString());
		GridView channels = (GridView) find.getView().findViewById(R.id.gv_shaixuan);
		// Index of the channel named 搞笑 in the grid; the loop has no bound and assumes that
		// channel is present.
		int funny = 0;
		while (!"搞笑".equals(((HomeChannelEntity) channels.getAdapter().getItem(funny)).mName)) {
			funny++;
		}
		channels.performItemClick(null, funny, 0);
		AppHost.settle(1500);
		assertEquals("[爆笑合集, 动物趣事]", topicNames(topics).toString());
		int row = 0;
		// The follow button of the first topic should store topic 102 as a followed collection of
		// the topic type and change that row to show the followed label.
		topics.getAdapter().getView(row, null, topics).findViewById(R.id.iv_find_item_att_bar).performClick();
		AppHost.settle(500);
		assertTrue(CollectionDao.existsCollection(102, VideoType.VideoTypeMode.主题.getValue()));
		assertTrue(AppHost.texts(topics.getAdapter().getView(row, null, topics)).contains("已关注"));
		topics.performItemClick(null, row, 0);
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlbumDetailAct.class.getName(), album.getComponent().getClassName());
		assertEquals(102L, album.getLongExtra("video_group_id", 0));
		AppHost.settle(500);
		// After the follow, the head of the drawer is expected to be the home row, the followed
		// title row and the new topic, in place of the recommendations.
		assertTrue(rows(drawer).toString(), rows(drawer).subList(0, 3).toString().equals("[首页, 已关注, 爆笑合集]"));

		// a recommended topic: its videos in the drawer's topic page
		click(drawer, "足球集锦");
		List<String> videos = AppHost.texts(content(home).getView());
		assertTrue(videos.toString(), videos.contains("联赛十佳进球") && videos.contains("门将神扑集锦"));
		assertTrue(content(home) instanceof AlbumDetailFragment);

		// a followed programme of another site plays in the web page
		CollectionDao.addCollection(3001, 1, "长街旧事", null, true, true, 1, base + "/media/3001.html", false, null);
		AppHost.settle(500);
		click(drawer, "长街旧事");
		assertTrue(content(home) instanceof WebPlayFragment);
		WebView web = (WebView) content(home).getView().findViewById(R.id.webview_play);
		assertEquals(base + "/media/3001.html", shadowOf(web).getLastLoadedUrl());

		// a followed programme of this site opens the player
		CollectionDao.addCollection(3002, 3, "笑声工厂", null, true, false, 14, null, false, null);
		AppHost.settle(500);
		click(drawer, "笑声工厂");
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals(3002L, play.getLongExtra("video_group_id", 0));

		// a title row does nothing; home takes the drawer's page away
		click(drawer, "已关注");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(drawer, "首页");
		// Either no page is left in content or the home pager is back, and the content area stays
		// visible.
		assertTrue(content(home) == null || content(home) instanceof HomeViewPagerFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void followedTopicsShowTheirNewVideosUntilOpened() throws Exception {
		AppHost.startServer();
		HomeActivityTest.freshProcess();
		int topic = VideoType.VideoTypeMode.主题.getValue();
		// Midnight of the parsed day in the default time zone; the follow times below are this
		// value and one two days (2 × 86 400 000 ms) later.
		long dec14 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-14").getTime();
		// followed on 14 December: 足球集锦 has two videos since, 爆笑合集 one, 明星那些事 one but no reminders
		CollectionDao.saveCollection(105, topic, "足球集锦", null, true, false, false, false, 14, null, false, null, dec14, false);
		CollectionDao.saveCollection(102, topic, "爆笑合集", null, true, false, false, false, 14, null, false, null, dec14 + 86400000L * 2, false);
		// Differs from the first call only in its id, its name and its fifth argument, false, and
		// this topic gets no badge.
		CollectionDao.saveCollection(103, topic, "明星那些事", null, false, false, false, false, 14, null, false, null, dec14, false);
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2000);
		ListView drawer = (ListView) ((android.view.ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getChildAt(0);
		assertEquals("2", badge(drawer, "足球集锦"));
		assertEquals("1", badge(drawer, "爆笑合集"));
		assertNull(badge(drawer, "明星那些事"));

		// opening it clears the badge and tells the topic page how many are new
		click(drawer, "足球集锦");
		// The topic page receives the count of 2 in its arguments, and opening it clears only that
		// row's badge.
		assertEquals(2, content(home).getArguments().getInt("show_new_video_count"));
		assertNull(badge(drawer, "足球集锦"));
		assertEquals("1", badge(drawer, "爆笑合集"));
	}

	/** The new-video count shown beside a followed row, or null when none shows. */
	private static String badge(ListView list, String name) {
		// The row view is built again from the adapter, so the badge reflects the adapter's data
		// at the moment of the call.
		int row = rows(list).indexOf(name);
		TextView remind = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_remind);
		return remind.getVisibility() == View.VISIBLE ? remind.getText().toString() : null;
	}
}

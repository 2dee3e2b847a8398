/*
 * Follows the path from a topic page to the collection zone and checks the zone's hot-topic list.
 * Opened with no channel, the zone lists every topic, and tapping a topic's first picture starts
 * the player on that topic's first video. Opened with a channel id, it lists only that channel's
 * topics, and its back button finishes it. Started intents are read from the application shadow
 * after each tap.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.home.HomeActivityTest;

/** The collection zone, reached from a topic page's footer, lists hot topics by channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAlbumActTest {

	/**
	 * Each row is built fresh with getView and no recycled view, so rows beyond the visible area
	 * are counted too. Rows without a title view, such as headers or footers, are skipped.
	 */
	private static List<String> topicNames(ListView topics) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			View title = topics.getAdapter().getView(i, null, topics).findViewById(R.id.tv_find_item_title);
			if (title != null) {
				out.add(((TextView) title).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void topicFooterOpensTheZoneWhoseTopicsPlayAndWhoseBackCloses() throws Exception {
		AppHost.startServer();
		HomeActivityTest.freshProcess();
		// Only the group id is sent here; the page works without a name.
		Intent topic = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailAct.class);
		topic.putExtra("video_group_id", 104L);
		AlbumDetailAct album = AppHost.start(AlbumDetailAct.class, topic, 1500);
		ListView videos = (ListView) album.findViewById(R.id.refresh_listview);
		// one page: the footer asks to see more topics
		View footer = videos.getAdapter().getView(videos.getAdapter().getCount() - 1, null, videos);
		((android.view.ViewGroup) footer).getChildAt(0).performClick();
		Intent zone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChannelAlbumAct.class.getName(), zone.getComponent().getClassName());

		// The intent the footer fired is used to open the zone itself.
		ChannelAlbumAct first = AppHost.start(ChannelAlbumAct.class, zone, 1500);
		ListView topics = (ListView) first.findViewById(R.id.lv_find_cont_push);
		// no channel picked: every topic
		assertEquals("[今日头条速览, 爆笑合集, 明星那些事, live现场, 足球集锦, 动物趣事]", topicNames(topics).toString());
		// a topic's first video plays in the player
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.tv_video_img_one).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals(101L, play.getLongExtra("video_group_id", 0));
		assertEquals("XMTAwMDAwMDAx", play.getStringExtra("video_id"));

		// opened on a channel: that channel's topics
		Intent music = new Intent(RuntimeEnvironment.getApplication(), ChannelAlbumAct.class);
		music.putExtra("channel_id", 52L);
		music.putExtra("channel_name", "搞笑");
		ChannelAlbumAct funny = AppHost.start(ChannelAlbumAct.class, music, 1500);
		assertEquals("[爆笑合集, 动物趣事]", topicNames((ListView) funny.findViewById(R.id.lv_find_cont_push)).toString());
		// The back button finishes the zone.
		funny.findViewById(R.id.ib_back).performClick();
		assertTrue(funny.isFinishing());
	}
}

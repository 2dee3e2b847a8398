package com.renvomex.videostore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.VideoCollection;

@RunWith(RobolectricTestRunner.class)
public class RankActTest {

	@Before
	public void setUp() throws Exception {
		// a new process: a fresh database, the server up, Wi-Fi on
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
	}

	/** The page list whose first row is the given group title. */
	private static ListView page(View root, String title) {
		if (root instanceof ListView && ((ListView) root).getAdapter().getCount() > 0
				&& title.equals(((ListView) root).getAdapter().getItem(0))) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = page(((ViewGroup) root).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void channelTabsRankedBoardsAndPlay() {
		RankAct act = AppHost.start(RankAct.class, null, 2500);
		assertEquals(Arrays.asList("头条", "搞笑", "八卦", "音乐", "爱运动"), AppHost.texts(act.findViewById(R.id.tab_channel)));
		// the first three boards of a channel make one group: hot, newest, then the album
		ListView list = page(act.getWindow().getDecorView(), "头条热播榜、头条最新榜、今日头条速览");
		assertNotNull(list);
		assertEquals("冬季第一场雪", ((VideoCollection.VideoItem) list.getAdapter().getItem(1)).title);
		assertEquals("城市早高峰新变化", ((VideoCollection.VideoItem) list.getAdapter().getItem(5)).title);
		assertEquals(1 + 12, list.getAdapter().getCount());

		// a tap on the group title opens nothing; a video opens the player
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(act).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), next.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDAx", next.getStringExtra("video_id"));

		((ViewPager) act.findViewById(R.id.vp_rank)).setCurrentItem(1);
		AppHost.settle(500);
		list = page(act.getWindow().getDecorView(), "搞笑热播榜、搞笑最新榜、爆笑合集");
		assertEquals("猫咪和镜子的对决", ((VideoCollection.VideoItem) list.getAdapter().getItem(1)).title);
		// a fourth board stands alone after the combined group of 4 + 4 + 2 videos
		assertEquals("动物趣事", list.getAdapter().getItem(11));
		assertEquals(1 + 10 + 1 + 2, list.getAdapter().getCount());
	}

	@Test
	public void afterATurnThePageStillListsItsBoards() {
		org.robolectric.android.controller.ActivityController<RankAct> screen = org.robolectric.Robolectric.buildActivity(RankAct.class).setup();
		AppHost.settle(2500);
		// the host builds the screen again, its pages restored from the saved state
		screen.recreate();
		AppHost.settle(2500);
		ListView list = page(screen.get().getWindow().getDecorView(), "头条热播榜、头条最新榜、今日头条速览");
		assertNotNull(list);
		assertEquals(1 + 12, list.getAdapter().getCount());
	}
}

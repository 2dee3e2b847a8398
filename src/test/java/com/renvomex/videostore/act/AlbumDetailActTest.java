/*
 * Drives a topic's page against the local server. It checks the video rows loaded for three topic
 * ids, that tapping a row starts the player with that video and group, and how pull-to-refresh and
 * push-to-load-more react to short and long drags. It also checks that the follow button toggles a
 * collection entry, and that a topic the server does not know shows no videos and cannot be
 * followed.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivityTest;

/** A topic's page lists its videos from /folder/videoList, plays one, follows and unfollows it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActTest {

	/**
	 * Opens the page with the topic's id and name plus an analytics extra, waiting 1500 ms for the
	 * first page to load.
	 */
	private static AlbumDetailAct open(long id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailAct.class);
		intent.putExtra("video_group_id", id);
		intent.putExtra("video_group_name", name);
		intent.putExtra("analytics_page_2", 4);
		return AppHost.start(AlbumDetailAct.class, intent, 1500);
	}

	/**
	 * Only rows of view type 1 hold a video. Other rows, such as headers or the footer, are
	 * skipped. A list with no adapter yields an empty list.
	 */
	private static List<String> videoIds(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) == 1) {
				out.add(((AlbumDetailAct.ListItem) list.getAdapter().getItem(i)).video.encodeVid);
			}
		}
		return out;
	}

	/** A finger's drag from {@code fromY} to {@code toY} over the view. */
	static void drag(View view, float fromY, float toY) {
		// The gesture is sent straight to the view: a down event, five moves spaced evenly 20 ms
		// apart, and an up at 120 ms, with x fixed at 100. For example, dragging from 100 to 400
		// moves through 160, 220, 280, 340 and 400.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void listsPlaysAndFollowsTheTopic() throws Exception {
		AppHost.startServer();
		HomeActivityTest.freshProcess();
		AlbumDetailAct news = open(101, "今日头条速览");
		ListView list = (ListView) news.findViewById(R.id.refresh_listview);
		// the folder's four videos, newest first
		assertEquals("[XMTAwMDAwMDAx, XMTAwMDAwMDAy, XMTAwMDAwMDAz, XMTAwMDAwMDE0]", videoIds(list).toString());
		assertTrue(AppHost.texts(news.getWindow().getDecorView()).contains("每天三分钟，看完大事"));

		// Walks the rows until it finds the video row for XMTAwMDAwMDAz. The loop relies on that
		// row being present.
		int row = 0;
		while (list.getAdapter().getItemViewType(row) != 1 || !"XMTAwMDAwMDAz".equals(((AlbumDetailAct.ListItem) list.getAdapter().getItem(row)).video.encodeVid)) {
			row++;
		}
		// The row index serves as both position and id, and no child view is passed.
		list.performItemClick(null, row, row);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), player.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDAz", player.getStringExtra("video_id"));
		assertEquals(101L, player.getLongExtra("video_group_id", 0));

		// a short pull does nothing; a long one at the top shows the spinner until the first page is back
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.findViewById(R.id.swipe_container);
		// A 30 px pull stays under the refresh trigger. The 300 px pull that follows passes it.
		drag(swipe, 100, 130);
		assertFalse(swipe.isRefreshing());
		drag(swipe, 100, 400);
		assertTrue(swipe.isRefreshing());
		AppHost.settle(1000);
		assertFalse(swipe.isRefreshing());
		assertEquals(4, videoIds(list).size());
		// pushing up loads more only at the end of the list; this topic has one page, so it says so
		drag(swipe, 300, 250);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Selecting the last row scrolls the list to its end, so the next upward drag counts as
		// loading more.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.settle(300);
		drag(swipe, 400, 100);
		assertEquals(news.getString(R.string.toast_load_end), ShadowToast.getTextOfLatestToast());

		// The topic type value is half of the collection's key, together with the topic id.
		int topic = VideoType.VideoTypeMode.主题.getValue();
		news.findViewById(R.id.ib_collection).performClick();
		assertTrue(CollectionDao.existsCollection(101, topic));
		news.findViewById(R.id.ib_collection).performClick();
		assertFalse(CollectionDao.existsCollection(101, topic));

		// A second topic gets its own two videos.
		AlbumDetailAct jokes = open(102, "爆笑合集");
		assertEquals("[XMTAwMDAwMDA2, XMTAwMDAwMDA3]", videoIds((ListView) jokes.findViewById(R.id.refresh_listview)).toString());

		// a topic the server does not know: no videos, and it cannot be followed
		AlbumDetailAct none = open(999, "无");
		assertEquals(0, videoIds((ListView) none.findViewById(R.id.refresh_listview)).size());
		// Following fails here because the page has no topic data from the server. The entry stays
		// absent and the failure toast shows.
		none.findViewById(R.id.ib_collection).performClick();
		assertFalse(CollectionDao.existsCollection(999, topic));
		assertEquals(none.getString(R.string.toast_collection_add_fail), ShadowToast.getTextOfLatestToast());
	}
}

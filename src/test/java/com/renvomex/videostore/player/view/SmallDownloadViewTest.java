/*
 * Tests the group-download screen, which is opened with a group id, a type and a name. For a
 * series, the episodes show in a grid; a tap queues that one episode in DownloadManager, and a
 * repeat tap adds nothing. For a user's channel, a refresh must end with the spinner stopped. Each
 * test starts from a fresh process state with the first-cache flag saved false. `open` builds the
 * launching intent and waits 2.5 s for the server's data, and `rows` collects episode ids from an
 * adapter.
 */
package com.renvomex.videostore.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.AdapterView;

import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.VideoGroupDownloadAct;
import com.renvomex.videostore.R;
import com.renvomex.videostore.search.SeriesItem;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;

@RunWith(RobolectricTestRunner.class)
public class SmallDownloadViewTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
		SokuApp.saveBoolean("theFirstCacheKaiguan", false);
	}

	private static VideoGroupDownloadAct open(long groupId, int type, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGroupDownloadAct.class);
		intent.putExtra("video_group_id", groupId);
		intent.putExtra("video_group_type", type);
		intent.putExtra("video_group_name", name);
		return AppHost.start(VideoGroupDownloadAct.class, intent, 2500);
	}

	/**
	 * Only SeriesItem entries are kept, so any other adapter rows are skipped. The ids come back
	 * in adapter order.
	 */
	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SeriesItem) {
				out.add(((SeriesItem) item).getVid());
			}
		}
		return out;
	}

	@Test
	public void aSeriesShowsAnEpisodeGridAndATapQueuesThatEpisode() {
		VideoGroupDownloadAct act = open(3001, 1, "长街旧事");
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.gv_series);
		List<String> episodes = rows(grid);
		assertEquals(3, episodes.size());
		assertTrue(episodes.toString(), episodes.containsAll(Arrays.asList("XMTAwMDAwMDA5", "XMTAwMDAwMDA4", "XMTAwMDAwMDAz")));
		// The test treats `episodes.get(1)` as the tapped episode, which holds while every grid
		// item is a SeriesItem.
		grid.performItemClick(null, 1, 0);
		AppHost.settle(1000);
		String chosen = episodes.get(1);
		assertTrue(DownloadManager.getInstance().getDownloadStates().containsKey(chosen));
		// Exactly one download state proves the tap queued only the chosen episode.
		assertEquals(1, DownloadManager.getInstance().getDownloadStates().size());
		// a second tap on a queued episode only says so
		grid.performItemClick(null, 1, 0);
		AppHost.settle(300);
		assertEquals(1, DownloadManager.getInstance().getDownloadStates().size());
		// This only shows that some toast appeared, not what it said.
		assertTrue(ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void aPullOnAUsersChannelStopsItsSpinner() {
		VideoGroupDownloadAct act = open(106, 1002, "动物趣事");
		// The list holds the channel's two videos plus one further adapter row, hence the minus
		// one.
		assertEquals(2, ((AdapterView<?>) act.findViewById(R.id.lv_series)).getAdapter().getCount() - 1);
		RefreshLayout refresh = (RefreshLayout) act.findViewById(R.id.swipe_container);
		// what a pull does: the spinner shows, then the view refreshes
		refresh.setRefreshing(true);
		((SmallDownloadView) act.findViewById(R.id.rl_download)).onRefresh();
		AppHost.settle(500);
		assertFalse(refresh.isRefreshing());
	}
}

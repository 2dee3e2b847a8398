/*
 * Opens the realtime hot-word screen against the test server and checks its eight rows, each
 * showing a rank number beside a word. A tapped word must open the search results with that
 * keyword and be recorded in search history.
 */
package com.renvomex.videostore.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.SearchHistoryDao;

@RunWith(RobolectricTestRunner.class)
public class RealtimeHotActTest {

	@Before
	public void setUp() throws Exception {
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
	}

	@Test
	public void hotWordsRankedAndSearched() {
		RealtimeHotAct act = AppHost.start(RealtimeHotAct.class, null, 2500);
		ListView list = (ListView) act.findViewById(R.id.lv_word);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(Arrays.asList("1", "猫咪", "2", "进球"), AppHost.texts(list).subList(0, 4));
		// Position 1 is the second word. The word at position 7 is tapped last, so it heads the
		// history, which holds two entries after the two taps.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("进球", next.getStringExtra("search_keyword"));
		list.performItemClick(null, 7, 0);
		assertEquals("钢琴", shadowOf(act).getNextStartedActivity().getStringExtra("search_keyword"));
		assertEquals("钢琴", SearchHistoryDao.getAllSearchHistory().get(0).getTitle());
		assertEquals(2, SearchHistoryDao.getAllSearchHistory().size());
	}
}

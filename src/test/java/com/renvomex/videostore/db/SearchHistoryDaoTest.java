/*
 * Checks the search history rules through SearchHistoryDao: saving a keyword again moves it to
 * newest instead of adding a row, the full list holds the five newest, prefix lookups still find
 * older rows, and rows older than a month are pruned. titles turns the returned items into their
 * titles for comparison.
 */
package com.renvomex.videostore.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvomex.videostore.search.PinyinFormatter;
import com.renvomex.videostore.search.SearchItem;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The search history rules: one row per keyword, the five newest, prefix matches, rows a month old pruned. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	static List<String> titles(List<SearchItem> items) {
		List<String> out = new ArrayList<String>();
		for (SearchItem i : items) {
			out.add(i.getTitle());
		}
		return out;
	}

	@Test
	public void keywordsAreKeptOnceNewestFirstAndOldOnesArePruned() {
		long now = System.currentTimeMillis();
		String[] words = { "cat", "car", "dog", "城市", "城堡", "snow" };
		for (int i = 0; i < words.length; i++) {
			// Each word i is saved at now − (10 − i) s, so cat is the oldest at −10 s and snow is
			// the newest at −5 s.
			SearchHistoryDao.saveSearchHistory(PinyinFormatter.getInstance(), words[i], now - (10 - i) * 1000L, "1", "", "", 0);
		}
		// Saving cat again at now makes it the newest, with still only one row.
		SearchHistoryDao.saveSearchHistory(PinyinFormatter.getInstance(), "cat", now, "1", "", "", 0);
		// 31 days old, so this row is pruned and never listed.
		SearchHistoryDao.saveSearchHistory(PinyinFormatter.getInstance(), "old", now - 31L * 24 * 3600 * 1000, "1", "", "", 0);
		// Six recent keywords exist, and the newest five are cat (0 s), snow (−5 s), 城堡 (−6 s), 城市
		// (−7 s) and dog (−8 s), so car at −9 s drops out.
		assertEquals("[cat, snow, 城堡, 城市, dog]", titles(SearchHistoryDao.getAllSearchHistory()).toString());
		// The prefix lookup still finds car, newest first, so the limit of five applies only to
		// the full list.
		assertEquals("[cat, car]", titles(SearchHistoryDao.getRelationList("ca")).toString());
		assertEquals("[城堡, 城市]", titles(SearchHistoryDao.getRelationList("城")).toString());
		assertEquals("[]", titles(SearchHistoryDao.getRelationList("old")).toString());
		SearchHistoryDao.removeSearchHistory("cat");
		// Removing cat leaves car as the only match for "ca".
		assertEquals("[car]", titles(SearchHistoryDao.getRelationList("ca")).toString());
	}
}

/*
 * Checks history sync while logged in. Two local entries are uploaded by refreshHistory(true)
 * until HistorySyncDao's queue is empty, and refreshHistory(false) brings them back down. One
 * entry is deleted locally and reported with removeHistory, and a later download leaves only the
 * other title. await polls until the sync queue is empty and the stored count matches.
 */
package com.renvomex.videostore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The account's history goes up on login, comes back on another device, and a removal reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryDbTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	/**
	 * Sorts the titles so the assertions don't depend on storage order.
	 */
	static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (VideoInfo v : PlayHistoryDb.getAllPlayHistory()) {
			titles.add(v.title);
		}
		Collections.sort(titles);
		return titles;
	}

	static void await(int count) {
		// Settles once and then polls at most 50 times; on timeout it returns without failing, so
		// the assertions after it report the failure.
		AppHost.settle(1000);
		for (int i = 0; i < 50 && (!HistorySyncDao.loadAll().isEmpty() || PlayHistoryDb.getAllPlayHistoryCount() != count); i++) {
			AppHost.settle(100);
		}
	}

	@Test
	public void historySyncsUpDownAndRemovals() throws Exception {
		CollectionDaoTest.login("WechatMoments");
		long now = System.currentTimeMillis();
		// The two entries are stamped 2 s and 1 s before now.
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDA2", 102, 1001, "爆笑合集", "", 20, "办公室爆笑瞬间", "", 133, 0, 0, now - 2000);
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDEw", 104, 1001, "live现场", "", 40, "海边音乐节现场", "", 256, 0, 0, now - 1000);
		PlayHistoryDb.refreshHistory(true);
		await(2);
		assertTrue(HistorySyncDao.loadAll().isEmpty());
		// Pulls the server's list; the same two titles must come back with no duplicates.
		PlayHistoryDb.refreshHistory(false);
		await(2);
		assertEquals("[办公室爆笑瞬间, 海边音乐节现场]", titles().toString());
		List<VideoInfo> gone = new ArrayList<VideoInfo>();
		for (VideoInfo v : PlayHistoryDb.getAllPlayHistory()) {
			if ("XMTAwMDAwMDA2".equals(v.vid)) {
				gone.add(v);
				// Deletes locally inside the loop and collects the entry, so removeHistory can
				// send its removal.
				PlayHistoryDb.deletePlayHistoryByVid(v.vid, v.mVideoGroupType, v.mVideoGroupId);
			}
		}
		PlayHistoryDb.removeHistory(gone);
		await(1);
		PlayHistoryDb.refreshHistory(false);
		// After the removal has synced, a new pull must not bring the deleted entry back.
		await(1);
		AppHost.settle(500);
		assertEquals("[海边音乐节现场]", titles().toString());
	}
}

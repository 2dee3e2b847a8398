/*
 * Tests of the watch-later list. Rows are inserted straight into the see_later table, and a
 * play-history entry is added for one of them. The test then checks the list order, that a tap
 * starts SmallScreenAct with the row's video id, and that the row menu's remove entry deletes the
 * row from both the table and the list. State is reset before each test through the download
 * tests' freshProcess helper.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.db.SeeLaterDao;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.util.DownloadStarterTest;

/** The watch-later list, newest first, a tap plays it, its menu removes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SeeLaterActTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	/**
	 * Writes the row with raw SQL instead of going through SeeLaterDao. Group 101, group type
	 * 1001, the group name and a duration of 182 are fixed, and the image URL is empty. A row
	 * inserted later counts as newer in the list.
	 */
	static void saveForLater(String vid, String title) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		db.execSQL("insert into see_later (title, image_url, vid, group_id, group_name, group_type, duration) values (?, '', ?, 101, '今日头条速览', 1001, 182)",
				new Object[] { title, vid });
	}

	@Test
	public void listsSavedVideosNewestFirstPlaysAndRemovesThem() throws Exception {
		saveForLater("XMTAwMDAwMDAx", "城市早高峰新变化");
		saveForLater("XMTAwMDAwMDAz", "冬季第一场雪");
		// The second video also gets a play-history record, so the list is built while that video
		// has history.
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDAz", 101, 1001, "今日头条速览", "", 50, "冬季第一场雪", "", 95, 0, 0, System.currentTimeMillis());
		SeeLaterAct act = AppHost.start(SeeLaterAct.class, null, 800);
		ListView list = (ListView) act.findViewById(R.id.lv_seelater);
		List<String> texts = AppHost.texts(list);
		// The later insert has to appear above the earlier one. On failure, the message prints all
		// texts in the list.
		assertTrue(texts.toString(), texts.indexOf("冬季第一场雪") < texts.indexOf("城市早高峰新变化"));
		// With newest first, position 1 is the first-saved video, so the started intent must carry
		// its id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), next.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDAx", next.getStringExtra("video_id"));
		// Row 0 is the newest video. Its menu opens a panel, and the remove entry is found there
		// by its text.
		list.getChildAt(0).findViewById(R.id.iv_menu).performClick();
		AppHost.settle(300);
		DownloadStarterTest.find(act.findViewById(R.id.v_menu_more), "移除稍后观看").performClick();
		AppHost.settle(300);
		// Only the first-saved row is left, both in the DAO and on screen.
		assertEquals(1, SeeLaterDao.queryAll().size());
		assertEquals("XMTAwMDAwMDAx", SeeLaterDao.queryAll().get(0).vid);
		assertFalse(AppHost.texts(list).contains("冬季第一场雪"));
	}
}

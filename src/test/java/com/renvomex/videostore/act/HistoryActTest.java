/*
 * Robolectric tests of the play-history screen. History rows are written straight into
 * PlayHistoryDb and then the screen is started. The tests check the list texts, the total label,
 * the activity started by a tap, and deletion in edit mode.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The history list, one row per video, newest first; a tap replays, edit deletes the picked one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HistoryActTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void listsPlayedVideosOnceNewestFirstReplaysAndDeletes() throws Exception {
		// Times are relative to now so their order is fixed: the cat video is stored 3 s and 1 s
		// ago, the football video 2 s ago.
		long now = System.currentTimeMillis();
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDA0", 106, 1001, "动物趣事", "", 10, "猫咪和镜子的对决", "", 64, 0, 0, now - 3000);
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDEy", 105, 1001, "足球集锦", "", 100, "联赛十佳进球", "", 312, 0, 0, now - 2000);
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDA0", 106, 1001, "动物趣事", "", 32, "猫咪和镜子的对决", "", 64, 0, 0, now - 1000);
		HistoryAct act = AppHost.start(HistoryAct.class, null, 800);
		ListView list = (ListView) act.findViewById(R.id.lv_history);
		List<String> texts = AppHost.texts(list);
		// The cat video's latest play, 1 s ago, is newer than the football one, so it lists first;
		// the texts are printed if the check fails.
		assertTrue(texts.toString(), texts.indexOf("猫咪和镜子的对决") >= 0 && texts.indexOf("猫咪和镜子的对决") < texts.indexOf("联赛十佳进球"));
		// Equal first and last index means the two plays of one video give a single row.
		assertEquals(texts.indexOf("猫咪和镜子的对决"), texts.lastIndexOf("猫咪和镜子的对决"));
		// Two videos give (共2条): the total counts rows, not plays.
		assertEquals("(共2条)", ((TextView) act.findViewById(R.id.tv_total)).getText().toString());
		// Position 1 is the football row, the older of the two.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), next.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDEy", next.getStringExtra("video_id"));
		act.findViewById(R.id.tv_edit).performClick();
		// In edit mode, a tap on row 0 selects the cat video instead of playing it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		act.findViewById(R.id.btn_delete).performClick();
		AppHost.settle(500);
		// Both stored plays of the cat video went with its row, leaving one entry.
		assertEquals(1, PlayHistoryDb.getAllPlayHistoryCount());
		assertEquals("XMTAwMDAwMDEy", PlayHistoryDb.getAllPlayHistory().get(0).vid);
		assertFalse(AppHost.texts(list).contains("猫咪和镜子的对决"));
	}

	@Test
	public void aVideoWatchedToItsEndSaysSo() throws Exception {
		// The same football video as in the first test, stored with 300 where that test stored
		// 100; its progress text then reads 已看完.
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDEy", 105, 1001, "足球集锦", "", 300, "联赛十佳进球", "", 312, 0, 0, System.currentTimeMillis());
		HistoryAct act = AppHost.start(HistoryAct.class, null, 800);
		ListView list = (ListView) act.findViewById(R.id.lv_history);
		assertEquals("已看完", ((TextView) list.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString());
	}
}

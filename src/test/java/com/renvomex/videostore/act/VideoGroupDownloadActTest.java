/*
 * Starts the episode picker for group 101 with a fresh download state, taps two episodes and
 * checks that DownloadManager holds one entry per episode vid, carrying the episode title and the
 * group's id and name. A repeated tap on the same episode must not add an entry and must show one
 * of the two state toasts.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The episode picker of one topic: a tap queues that episode under the topic; a second tap only says it is queued. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoGroupDownloadActTest {

	@Before
	public void setUp() throws Exception {
		// Resets to a fresh process and writes "theFirstCacheKaiguan" as false before each test,
		// so every test starts from the same stored state and an empty download map.
		DownloadManagerTest.freshProcess();
		SokuApp.saveBoolean("theFirstCacheKaiguan", false);
	}

	@Test
	public void tappingEpisodesQueuesThemUnderTheTopic() throws Exception {
		// The group id goes in as a long, next to the type and name; the assertions below find the
		// id and name again on each DownloadInfo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGroupDownloadAct.class)
				.putExtra("video_group_id", 101L).putExtra("video_group_type", 1001).putExtra("video_group_name", "今日头条速览");
		VideoGroupDownloadAct act = AppHost.start(VideoGroupDownloadAct.class, intent, 2000);
		ListView list = (ListView) act.findViewById(R.id.lv_series);
		List<String> texts = AppHost.texts(list);
		// These are indexes into the flat text list of the whole list view, not row positions.
		assertEquals("城市早高峰新变化", texts.get(1));
		assertEquals("新能源汽车销量创新高", texts.get(4));
		// Positions 0 and 1 queue two different episodes, each keyed in the map by its vid.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		DownloadManager m = DownloadManager.getInstance();
		assertEquals(2, m.getDownloadMap().size());
		DownloadInfo first = m.getDownloadInfo("XMTAwMDAwMDAx");
		assertEquals("城市早高峰新变化", first.title);
		assertEquals(101, first.videoGroupId);
		assertEquals("今日头条速览", m.getDownloadInfo("XMTAwMDAwMDAy").videoGroupName);
		// Tapping position 0 again leaves the map at 2 entries; the toast is either the
		// downloading one or the downloaded one, depending on how far the first download got by
		// then.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.settle(100);
		assertEquals(2, m.getDownloadMap().size());
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_download_state_ing))
				|| ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_download_state_ed)));
	}
}

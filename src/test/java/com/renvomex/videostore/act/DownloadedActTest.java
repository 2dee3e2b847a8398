/*
 * Robolectric test of the single-group downloads page. It seeds the shared download set from
 * DownloadActTest and opens the page with one group-101 download as the downloadInfo extra. It
 * then checks the title, the episode order, deleting in edit mode and the link to the group's
 * download page. The ids and groups used by DownloadActTest.seed decide what this page lists.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** One group's downloaded episodes in play order, deleting one, and the way to add more. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DownloadedActTest {

	@Before
	public void setUp() throws Exception {
		// Clears download state so only the seeded downloads exist.
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void listsTheGroupsEpisodesInOrderAndDeletesTheSelectedOne() throws Exception {
		DownloadActTest.seed();
		DownloadInfo second = DownloadManager.getInstance().getDownloadInfo("XMTAwMDAwMDAy");
		// The second episode is passed in, yet the page lists the whole group it belongs to.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadedAct.class).putExtra("downloadInfo", second);
		DownloadedAct act = AppHost.start(DownloadedAct.class, intent, 800);
		assertEquals("group101", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) act.findViewById(R.id.lv_downloading);
		List<String> texts = AppHost.texts(list);
		// Rows sit five texts apart in the flattened list texts, with 早高峰 (episode 1) before 新能源
		// (episode 2).
		assertEquals(Arrays.asList("早高峰", "新能源"), Arrays.asList(texts.get(2), texts.get(7)));
		// 猫咪 belongs to group 106, so it must not appear on the group-101 page.
		assertFalse(texts.contains("猫咪"));
		act.findViewById(R.id.btn_tv_eidt).performClick();
		act.findViewById(R.id.bt_downloading_delete).performClick();
		// Deleting with nothing selected removes nothing: all four downloads, including the paused
		// one, remain.
		assertEquals(4, DownloadManager.getInstance().getDownloadMap().size());
		// Selects the first row, 早高峰, before pressing delete again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		act.findViewById(R.id.bt_downloading_delete).performClick();
		AppHost.settle(500);
		// getDownloadInfo returns null once the download has been removed from the manager.
		assertNull(DownloadManager.getInstance().getDownloadInfo("XMTAwMDAwMDAx"));
		texts = AppHost.texts(list);
		assertFalse(texts.contains("早高峰"));
		// The remaining episode moves up to the first row's title index.
		assertEquals("新能源", texts.get(2));
		// The add-more link carries the group's id and name as extras to VideoGroupDownloadAct.
		act.findViewById(R.id.layout_holder).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoGroupDownloadAct.class.getName(), next.getComponent().getClassName());
		assertEquals(101, next.getLongExtra("video_group_id", 0));
		assertEquals("group101", next.getStringExtra("video_group_name"));
	}
}

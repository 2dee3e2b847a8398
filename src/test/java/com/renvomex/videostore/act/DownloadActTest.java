/*
 * Robolectric tests for the download screen. A shared seed puts three finished downloads into
 * groups 101 and 106, plus one paused task, into the download manager. The screen is then started
 * and its view texts are read back through AppHost. One test walks the done tab's group filter,
 * the resume path on the in-progress tab with and without a network, and the test button. The
 * other checks which tab the caller's extras open. Each test first resets state with
 * DownloadManagerTest.freshProcess, so seed has to run after that reset.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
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
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;
import java.util.Arrays;
import com.renvomex.videostore.act.test.ActTest;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.download.DownloadParm;

/** The download screen's two tabs, grouped done downloads, pausing and resuming a task, the test button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DownloadActTest {

	@Before
	public void setUp() throws Exception {
		// Resets the download state before each test, so downloads seeded in one test never appear
		// in the next.
		DownloadManagerTest.freshProcess();
	}

	/** Three finished downloads in two groups, one paused task. */
	public static void seed() {
		DownloadManager m = DownloadManager.getInstance();
		// Group 101 gets two entries and group 106 gets one; the trailing numbers 1 and 2 match
		// the play order that DownloadedActTest later expects within group 101.
		m.createDownloads(new DownloadParm[] { DownloadManagerTest.parm("XMTAwMDAwMDAx", "早高峰", 101, 1),
				DownloadManagerTest.parm("XMTAwMDAwMDAy", "新能源", 101, 2), DownloadManagerTest.parm("XMTAwMDAwMDA0", "猫咪", 106, 1) }, null, false);
		// Runs the three downloads to completion before the fourth is added, so only the fourth
		// stays unfinished.
		DownloadManagerTest.settleDownloads();
		m.createDownload(DownloadManagerTest.parm("XMTAwMDAwMDA1", "狗狗", 106, 2), null, false);
		// Pausing right after creation keeps the task in the in-progress list, where it shows as
		// 暂停中.
		m.pauseDownload("XMTAwMDAwMDA1");
	}

	@Test
	public void tabsListDoneDownloadsByGroupAndATapResumesAPausedOne() throws Exception {
		seed();
		// Starts the activity and settles the main looper for 1500 ms so both tabs' lists are
		// filled.
		DownloadAct act = AppHost.start(DownloadAct.class, null, 1500);
		View root = act.getWindow().getDecorView();
		List<String> texts = AppHost.texts(root);
		// Indexes 8, 13 and 18 are where the three titles fall in the flattened texts of the whole
		// window, five texts per row; 猫咪 of group 106 comes first.
		assertEquals(Arrays.asList("猫咪", "新能源", "早高峰"), Arrays.asList(texts.get(8), texts.get(13), texts.get(18)));
		// The last text in the window is the storage line, which must end with the free space of
		// the current download path, formatted with the same helper.
		assertTrue(texts.get(texts.size() - 1).endsWith("剩余" + CommonUtil.formatByteSize(new StorageInfo(
				DownloadManager.getInstance().getCurrentDownloadPath()).getFreeSize()) + "可用"));
		// the filter lists the groups, newest first, with their counts; picking one shows its downloads
		act.findViewById(R.id.tv_downloaded_top_select).performClick();
		// The filter popup is taken from the shadow application because it is not part of the
		// activity's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lv_download_ed_select);
		AppHost.settle(200);
		// Each group row yields two texts, its name and its count: group106 has one finished
		// download and group101 has two.
		assertEquals(Arrays.asList("group106", "1", "group101", "2"), AppHost.texts(groups));
		// Position 1 is the second row, group101.
		groups.performItemClick(null, 1, 1);
		AppHost.settle(300);
		texts = AppHost.texts(((ListView) act.findViewById(R.id.lv_downloaded)));
		assertTrue(texts.contains("早高峰") && texts.contains("新能源") && !texts.contains("猫咪"));
		assertEquals("group101", ((TextView) act.findViewById(R.id.tv_downloaded_top_select)).getText().toString());
		// the paused task: without a network a tap only says so; on Wi-Fi it resumes and finishes
		((ViewPager) act.findViewById(R.id.vp_download_viewpage)).setCurrentItem(1);
		AppHost.settle(300);
		ListView tasks = (ListView) act.findViewById(R.id.lv_downloading);
		assertEquals(Arrays.asList("狗狗", "暂停中"), AppHost.texts(tasks));
		DownloadManagerTest.network(-1);
		tasks.performItemClick(tasks.getChildAt(1), 1, 0);
		AppHost.settle(200);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		// The state is still 3, the value the paused task had, so the tap without a network did
		// not resume it.
		assertEquals(3, DownloadManager.getInstance().getDownloadInfo("XMTAwMDAwMDA1").getState());
		DownloadManagerTest.network(ConnectivityManager.TYPE_WIFI);
		tasks.performItemClick(tasks.getChildAt(1), 1, 0);
		// Drives the resumed download to completion before the screen settles.
		DownloadManagerTest.settleDownloads();
		AppHost.settle(800);
		// Four finished downloads: the three seeded ones plus the resumed one.
		assertEquals(4, DownloadManager.getInstance().getDownloadedList().size());
		assertTrue(AppHost.texts(root).contains("没有正在缓存的视频"));
		act.findViewById(R.id.btn_download_temp).performClick();
		// The test button's target is read from the shadow application's next started activity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActTest.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theCallersExtrasPickTheTab() {
		// The extra pair downloadAct=down and gtDownload=ing opens the second tab, index 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadAct.class).putExtra("downloadAct", "down").putExtra("gtDownload", "ing");
		DownloadAct act = AppHost.start(DownloadAct.class, intent, 500);
		assertEquals(1, ((ViewPager) act.findViewById(R.id.vp_download_viewpage)).getCurrentItem());
		// Changing only downloadAct to another value falls back to the first tab, even though
		// gtDownload is still set.
		intent.putExtra("downloadAct", "other");
		act = AppHost.start(DownloadAct.class, intent, 500);
		assertEquals(0, ((ViewPager) act.findViewById(R.id.vp_download_viewpage)).getCurrentItem());
	}
}

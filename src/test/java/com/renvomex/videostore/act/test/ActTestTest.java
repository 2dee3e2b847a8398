/*
 * Starts the test screen with an empty download state. Its tv_test button must queue nothing,
 * while id_tv_down asks for confirmation in a dialog and then queues the video with its fixed vid.
 * After the downloads finish, a new DownloadAct lists the title under its downloaded list.
 */
package com.renvomex.videostore.act.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.util.DownloadStarterTest;

/** The test screen's button downloads its fixed video, which then lists under 已缓存. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActTestTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void theButtonDownloadsTheFixedTestVideo() throws Exception {
		ActTest act = AppHost.start(ActTest.class, null, 200);
		// tv_test must leave the download map empty; only id_tv_down starts a download.
		act.findViewById(R.id.tv_test).performClick();
		assertTrue(DownloadManager.getInstance().getDownloadMap().isEmpty());
		act.findViewById(R.id.id_tv_down).performClick();
		// The download waits for the dialog button labelled "确认", and clickInDialog presses it.
		DownloadStarterTest.clickInDialog("确认");
		DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("XMjgzMDEyMTg0");
		assertEquals("植物大战僵尸", info.title);
		// The entry has no group, so its group name is the "没有分组" text.
		assertEquals("没有分组", info.videoGroupName);
		// Waits until the queued download has finished, after which getDownloadedData holds the
		// vid.
		DownloadManagerTest.settleDownloads();
		assertNotNull(DownloadManager.getInstance().getDownloadedData().get("XMjgzMDEyMTg0"));
		DownloadAct list = AppHost.start(DownloadAct.class, null, 1500);
		AppHost.screenshot(list, "test-download");
		// Screenshots the list and checks that the downloaded title appears in lv_downloaded.
		assertTrue(AppHost.texts(list.findViewById(R.id.lv_downloaded)).contains("植物大战僵尸"));
	}
}

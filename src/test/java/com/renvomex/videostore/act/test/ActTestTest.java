package com.renvomex.videostore.act.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.util.DownloadStarterTest;

/** I7: the test screen's button queues its fixed video; the stand-in server has no such video, so the task fails as the engine says. */
@RunWith(RobolectricTestRunner.class)
public class ActTestTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void theButtonQueuesTheFixedTestVideo() {
		ActTest act = AppHost.start(ActTest.class, null, 200);
		act.findViewById(R.id.tv_test).performClick();
		assertTrue(DownloadManager.getInstance().getDownloadMap().isEmpty());
		act.findViewById(R.id.id_tv_down).performClick();
		DownloadStarterTest.clickInDialog("确认");
		DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("XMjgzMDEyMTg0");
		assertEquals("植物大战僵尸", info.title);
		assertEquals("没有分组", info.videoGroupName);
		DownloadManagerTest.settleDownloads();
		assertEquals(2, info.getState());
		assertEquals("视频信息获取失败，无法缓存", ShadowToast.getTextOfLatestToast());
		assertNull(DownloadManager.getInstance().getDownloadedData().get("XMjgzMDEyMTg0"));
	}
}

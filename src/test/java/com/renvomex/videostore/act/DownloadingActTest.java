/*
 * Robolectric test of the in-progress download screen. Two downloads are queued and pause all is
 * pressed before either can run. Start all then runs both to completion and leaves the list empty.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.download.DownloadParm;

/** The in-progress list, pause all, start all. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingActTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void pauseAllHoldsTheQueueAndStartAllFinishesIt() {
		DownloadManager m = DownloadManager.getInstance();
		// These are created without settling, so both are still in progress when the screen opens.
		m.createDownloads(new DownloadParm[] { DownloadManagerTest.parm("XMTAwMDAwMDA1", "狗狗", 106, 2),
				DownloadManagerTest.parm("XMTAwMDAwMDEz", "神扑", 105, 2) }, null, false);
		// With a settle time of 0, the pause click comes before any download work runs.
		DownloadingAct act = AppHost.start(DownloadingAct.class, null, 0);
		act.findViewById(R.id.btn_downloading_all_pause).performClick();
		AppHost.settle(1000);
		ListView list = (ListView) act.findViewById(R.id.lv_downloading);
		assertEquals(Arrays.asList("狗狗", "暂停中", "神扑", "暂停中"), AppHost.texts(list));
		// The file at savePath plus 1.mp4 is absent, so the pause landed before anything was
		// written there.
		assertFalse(new File(m.getDownloadInfo("XMTAwMDAwMDA1").savePath + "1.mp4").exists());
		act.findViewById(R.id.btn_downloading_all_start).performClick();
		// Drives both resumed downloads to the end; the settle after it lets the list refresh to
		// its empty message.
		DownloadManagerTest.settleDownloads();
		AppHost.settle(800);
		assertEquals(2, m.getDownloadedList().size());
		assertTrue(AppHost.texts(act.getWindow().getDecorView()).contains("没有正在缓存的视频"));
	}
}

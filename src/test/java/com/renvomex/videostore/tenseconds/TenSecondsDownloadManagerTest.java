/*
 * Drives the singleton TenSecondsDownloadManager against the local server. Clips are enqueued, the
 * test waits, and then it checks each item's final state, the files written to
 * PhotoEditUtil.saveDir, and notification id 1. A failing item is queued first, which shows that
 * later items are still processed after a failure.
 */
package com.renvomex.videostore.tenseconds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.photoedit.PhotoEditUtil;

@RunWith(RobolectricTestRunner.class)
public class TenSecondsDownloadManagerTest {

	/**
	 * Inflates the custom contentView of notification id 1 and reads its download_notify_text
	 * label.
	 */
	private static String notificationText() {
		Context app = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return ((TextView) n.contentView.apply(app, null).findViewById(R.id.download_notify_text)).getText().toString();
	}

	@Test
	public void queuedClipsAreSavedInTurnAndTheNotificationEndsDone() {
		String base = AppHost.startServer();
		DownloadInfo2 cat = new DownloadInfo2(base + "/img/c0001.png", base + "/media/c0001.gif", base + "/media/c0001.mp4");
		DownloadInfo2 goal = new DownloadInfo2(base + "/img/c0003.png", base + "/media/c0003.gif", base + "/media/c0003.mp4");
		// "nourl/c0009.mp4" has no scheme or host, unlike the other URLs built on base, so this
		// item's download ends in STATE_FAILED.
		DownloadInfo2 broken = new DownloadInfo2(base + "/img/x.png", base + "/media/x.gif", "nourl/c0009.mp4");
		TenSecondsDownloadManager manager = TenSecondsDownloadManager.getInstance();
		manager.enqueue(broken);
		manager.enqueue(cat);
		manager.enqueue(goal);
		// A second entry for goal's video with no image or gif URL. c0003.mp4 still measures 64 *
		// 1024 bytes after it has run.
		manager.enqueue(new DownloadInfo2(null, null, base + "/media/c0003.mp4"));
		AppHost.settle(2000);
		assertEquals(DownloadInfo2.STATE_FAILED, broken.getState());
		assertEquals(DownloadInfo2.STATE_SUCCESS, cat.getState());
		assertEquals(DownloadInfo2.STATE_SUCCESS, goal.getState());
		// Each video served by the local server is expected to be 64 * 1024 bytes when saved.
		assertEquals(64 * 1024, new File(PhotoEditUtil.saveDir, "c0001.mp4").length());
		assertEquals(64 * 1024, new File(PhotoEditUtil.saveDir, "c0003.mp4").length());
		assertTrue(new File(PhotoEditUtil.saveDir, "c0001.png").exists());
		assertEquals("离线视频下载完成", notificationText());
	}

	@Test
	public void aBatchWhoseLastClipFailsStillEndsTheOngoingNotification() {
		String base = AppHost.startServer();
		DownloadInfo2 broken = new DownloadInfo2(base + "/img/x.png", base + "/media/x.gif", "nourl/c0009.mp4");
		TenSecondsDownloadManager.getInstance().enqueue(broken);
		AppHost.settle(2000);
		assertEquals(DownloadInfo2.STATE_FAILED, broken.getState());
		Context app = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The failing item is the only one and the last, and the notification must still lose its
		// FLAG_ONGOING_EVENT bit.
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
	}
}

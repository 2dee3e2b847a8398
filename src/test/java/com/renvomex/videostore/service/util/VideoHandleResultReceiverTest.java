/*
 * Checks the receiver for the result of a clip crop and its uploads. Each clip has a database row,
 * frame files named 10 to 12, and a small MP4. The test sends it a success or failure result for
 * the crop, then waits for notifications and reads each clip's server URL. A successful crop is
 * uploaded as video, a failed crop is uploaded as a GIF, and a clip whose row has is_upload 0
 * stays as it is. When the server is stopped, the upload ends in a retry notification, and tapping
 * that notification uploads the clip once the server is back.
 */
package com.renvomex.videostore.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;

/**
 * The native graphics mode lets Bitmap really encode the JPEG frame files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoHandleResultReceiverTest {

	private String base;

	@Before
	public void server() {
		base = AppHost.startServer();
	}

	/** A clip the user published: its row (is_upload 1 unless not yet asked), cover, frames and cut MP4. */
	private static void clip(String name, int isUpload) throws Exception {
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		for (int i = 0; i < 3; i++) {
			// Each frame is 40 by 24 and gets a different red value: 0, 80 and 160.
			Bitmap frame = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(80 * i, 100, 200));
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(i + 10)));
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		FileOutputStream mp4 = new FileOutputStream(new File(dir, name + ".mp4"));
		// Only eight bytes are written, the start of an MP4 ftyp box, so the file exists and is
		// not empty.
		mp4.write(new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' });
		mp4.close();
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(3);
		// The value "11" matches the name of the middle frame file.
		info.setGifShowImage("11");
		info.setGifAnimationTime(250);
		info.setTime(System.currentTimeMillis());
		info.setIsUpload(isUpload);
		info.setServerUrl("");
		PhotoEditHelper.savePhotoEdit(info);
	}

	private static void cropResult(String action, String name) {
		// The receiver is reached by the action name alone, so the action prefix has to match
		// exactly.
		Intent intent = new Intent("com.renvomex.android.action." + action);
		intent.putExtra("image_id", name);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static List<String> notified() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only notifications with a content intent are listed. Each is written as the action
			// without its prefix, a colon and the image id, and the list is sorted so the order is
			// fixed.
			if (n.contentIntent != null) {
				Intent i = shadowOf(n.contentIntent).getSavedIntent();
				out.add(i.getAction().replace("com.renvomex.android.action.", "") + ":" + i.getStringExtra("image_id"));
			}
		}
		java.util.Collections.sort(out);
		return out;
	}

	@Test
	public void aCutClipUploadsAsMp4AFailedCutFallsBackToGifAndAnUnaskedOneStays() throws Exception {
		clip("cutok", 1);
		clip("cutfail", 1);
		clip("notasked", 0);
		cropResult("CORP_VIDEO_SUCCESS", "cutok");
		cropResult("CORP_VIDEO_FAIL", "cutfail");
		cropResult("CORP_VIDEO_SUCCESS", "notasked");
		// The loop waits up to 40 rounds of 100 ms for two notifications. The clip with is_upload
		// 0 is never expected to add one.
		for (int i = 0; i < 40 && notified().size() < 2; i++) {
			AppHost.settle(100);
		}
		assertEquals("[UPLOAD_GIF:cutfail, UPLOAD_VIDEO:cutok]", notified().toString());
		assertTrue(PhotoEditHelper.getPhotoByFileName("cutok").getServerUrl().startsWith(base + "/upload/"));
		PhotoInfo gif = PhotoEditHelper.getPhotoByFileName("cutfail");
		// After the failed crop, the clip is stored with photo type 1 instead of 3.
		assertEquals(1, gif.getPhotoType());
		assertTrue(gif.getServerUrl().startsWith(base + "/upload/"));
		assertEquals("", PhotoEditHelper.getPhotoByFileName("notasked").getServerUrl());
	}

	@Test
	public void aVideoUploadThatFailedOffMobileDataIsRetriedFromItsNotification() throws Exception {
		clip("retry", 1);
		// the host loses its connection: the stand-in server is off the network
		java.lang.reflect.Field held = AppHost.class.getDeclaredField("server");
		held.setAccessible(true);
		((stubserver.ApiServer) held.get(null)).stop();
		cropResult("CORP_VIDEO_SUCCESS", "retry");
		for (int i = 0; i < 40 && notified().isEmpty(); i++) {
			AppHost.settle(100);
		}
		assertEquals("[RETRY_UPLOAD_VIDEO:retry]", notified().toString());
		assertEquals("", PhotoEditHelper.getPhotoByFileName("retry").getServerUrl());

		// back on the network, the user taps "Mp4视频上传失败/点击重试"
		held.set(null, stubserver.ApiServer.start(new java.net.URL(base).getPort()));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		// The retry notification is expected to be replaced, leaving only the upload notification.
		for (int i = 0; i < 40 && !notified().toString().equals("[UPLOAD_VIDEO:retry]"); i++) {
			AppHost.settle(100);
		}
		assertEquals("[UPLOAD_VIDEO:retry]", notified().toString());
		assertTrue(PhotoEditHelper.getPhotoByFileName("retry").getServerUrl().startsWith(base + "/upload/"));
	}
}

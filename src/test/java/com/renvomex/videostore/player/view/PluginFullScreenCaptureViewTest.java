/*
 * Takes screenshots of a full-screen video as it plays and checks what is stored. Two captures
 * must carry the video's id, group and type, and have image files of the stored width at a 16:9
 * height, with start times about two seconds apart. No capture is stored once external storage is
 * gone. playing puts the device on Wi-Fi, empties the photo_edit table and resets the double-click
 * guard before each test; newClickClock is package-visible so the photo view test reuses it.
 */
package com.renvomex.videostore.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenActTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PluginFullScreenCaptureViewTest {

	@Before
	public void playing() throws Exception {
		ImageVideoScreenActTest.onWifi();
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
		PluginFullScreenCaptureViewTest.newClickClock();
	}

	/**
	 * Each test starts the device's uptime clock again, while the player's double-click guard keeps
	 * the last click time of the test before: that time is forgotten, as on a fresh start.
	 */
	static void newClickClock() throws Exception {
		java.lang.reflect.Field last = com.youku.player.util.ClickUtils.class.getDeclaredField("lastDoubleCheckTime");
		last.setAccessible(true);
		// -500 lies before any uptime the new clock gives, so the guard compares the first click
		// against a time in the past.
		last.setLong(null, -500L);
	}

	@Test
	public void eachScreenshotIsSavedWithItsVideoAndTimeAndWithoutACardNoneIs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageVideoScreenAct act = ImageVideoScreenActTest.play("XMTAwMDAwMDA0", 101, true);
		act.findViewById(R.id.plugin_fullscreen_screenshot_btn).performClick();
		// Two seconds between the shots keeps them apart for the guard and moves the video on,
		// which the start-time check below needs.
		AppHost.settle(2000);
		act.findViewById(R.id.plugin_fullscreen_screenshot_btn).performClick();
		AppHost.settle(300);
		AppHost.screenshot(act, "capture");
		List<PhotoInfo> shots = PhotoEditHelper.getLocalPhotos();
		assertEquals(2, shots.size());
		for (PhotoInfo shot : shots) {
			assertEquals("XMTAwMDAwMDA0", shot.getVideoId());
			assertEquals(101, shot.getVideoGroupId());
			assertEquals(0, shot.getPhotoType());
			BufferedImage image = ImageIO.read(new File(PhotoEditUtil.photoDir, shot.getFileName()));
			assertEquals(shot.getWidth(), image.getWidth());
			// A stored width of 1920 gives 1920 * 9 / 16 = 1080 rows.
			assertEquals(shot.getWidth() * 9 / 16, image.getHeight());
		}
		// newest first: the second was taken about two seconds further into the video
		long later = shots.get(0).getStartTime() - shots.get(1).getStartTime();
		// The window around the 2000 ms wait allows for scheduling slack on either side.
		assertTrue("" + later, later >= 1500 && later <= 2500);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The wait keeps the third click apart from the second.
		AppHost.settle(600);
		act.findViewById(R.id.plugin_fullscreen_screenshot_btn).performClick();
		// The count stays at two: no row is written when the card is removed.
		assertEquals(2, PhotoEditHelper.getLocalPhotos().size());
		assertEquals("没有存储卡，无法保存", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Works the full-screen capture strip of a playing video. With no captures the strip shows the
 * empty note; after two screenshots it lists both, and a tap opens the second in the photo viewer.
 * Delete then removes that capture's row and file, and the gallery link starts MyPicStorageAct and
 * detaches the viewer. playing sets Wi-Fi, a mounted card, an empty photo_edit table and a fresh
 * click clock, reusing the capture test's newClickClock.
 */
package com.renvomex.videostore.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenActTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PluginFullScreenPhotoViewTest {

	@Before
	public void playing() throws Exception {
		ImageVideoScreenActTest.onWifi();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
		PluginFullScreenCaptureViewTest.newClickClock();
	}

	@Test
	public void theStripShowsMyCapturesOpensOneDeletesItAndLeadsToTheGallery() throws Exception {
		ImageVideoScreenAct act = ImageVideoScreenActTest.play("XMTAwMDAwMDA0", 101, true);
		// The strip is kept so that its visibility can be checked once it opens.
		View strip = act.findViewById(R.id.pluginFullScreenBottomPhotoView);
		act.findViewById(R.id.plugin_fullscreen_screenshot_image).performClick();
		AppHost.settle(600);
		// no captures yet: the empty note, and the gallery link hidden
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_no_photo).getVisibility());
		// INVISIBLE rather than GONE, so the link keeps its place in the layout.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.rl_plugin_bottom_go).getVisibility());
		// the viewer (and its receiver of the gallery's GIF and MP4 results) is in the overlay only while it shows a photo
		assertNull(act.findViewById(R.id.pluginFullScreenPhotoView));
		act.findViewById(R.id.iv_plugin_bottom_close).performClick();

		for (int i = 0; i < 2; i++) {
			// The wait comes before each click, so the double-click guard sees the clicks apart.
			AppHost.settle(600);
			act.findViewById(R.id.plugin_fullscreen_screenshot_btn).performClick();
		}
		AppHost.settle(600);
		act.findViewById(R.id.plugin_fullscreen_screenshot_image).performClick();
		AppHost.settle(600);
		AdapterView<?> gallery = (AdapterView<?>) act.findViewById(R.id.hlv_plugin_bottom_view);
		assertEquals(2, gallery.getAdapter().getCount());
		// The item is read before the delete, since afterwards it can no longer be fetched from
		// the adapter.
		PhotoInfo second = (PhotoInfo) gallery.getAdapter().getItem(1);
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		AppHost.settle(600);
		AppHost.screenshot(act, "capture-viewer");
		View viewer = act.findViewById(R.id.pluginFullScreenPhotoView);
		assertEquals(View.VISIBLE, viewer.getVisibility());

		act.findViewById(R.id.tv_delete).performClick();
		AppHost.settle(300);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// One row is left: only the first capture remains.
		assertEquals(1, PhotoEditHelper.getAllPhotos().size());
		assertEquals(null, PhotoEditHelper.getPhotoByFileName(second.getFileName()));
		assertFalse(new File(PhotoEditUtil.photoDir, second.getFileName()).exists());

		// The strip is opened again after the delete; with a capture present, the gallery link can
		// be clicked.
		act.findViewById(R.id.plugin_fullscreen_screenshot_image).performClick();
		AppHost.settle(600);
		act.findViewById(R.id.rl_plugin_bottom_go).performClick();
		assertEquals(MyPicStorageAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The viewer reference is from before the delete; leaving for the gallery detaches it from
		// the window.
		assertFalse(viewer.isAttachedToWindow());
	}
}

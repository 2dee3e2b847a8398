/*
 * Robolectric test of the ready-to-publish page. Unpublished clips are written as frame files plus
 * photo_edit rows, and the page is built with an ActivityController. Its list is read through the
 * private photoList field and checked against the adapter. The test opens a clip in the viewer,
 * closes it with back, and then deletes another in delete mode. The controller is kept in a field
 * so that close can take the page down after each test.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyPicReadyPusActTest {

	private ActivityController<MyPicReadyPusAct> screen;

	@Before
	public void server() {
		// Starts the AppHost server and clears all photo_edit rows, so each test lists only the
		// clips it adds.
		AppHost.startServer();
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	@After
	public void close() {
		if (screen != null) {
			// Pausing, stopping and destroying the page ends it before the next test builds
			// another.
			screen.pause().stop().destroy();
		}
	}

	/** A recorded clip not yet published: its frames and cover in gifCacheDir/NAME and its row. */
	private static void unpublished(String name, int color, long time) throws Exception {
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		// Writes two solid-colour 400x225 JPEG frames named 10 and 11; frame 10 is set as the
		// cover below.
		for (int i = 0; i < 2; i++) {
			Bitmap frame = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);
			frame.eraseColor(color);
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(i + 10)));
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		// Type 3 is a clip row, as in MyPicStorageActTest.clip; no upload flag is set here.
		info.setPhotoType(3);
		info.setTime(time);
		info.setWidth(400);
		info.setHeight(225);
		info.setGifShowImage("10");
		info.setGifPhotoCount(2);
		PhotoEditHelper.savePhoto(info);
	}

	private static List<String> names(List<PhotoInfo> list) {
		List<String> out = new ArrayList<String>();
		for (PhotoInfo p : list) {
			out.add(p.getFileName());
		}
		return out;
	}

	/** The names of the clips the list shows (the list the page keeps for its adapter). */
	@SuppressWarnings("unchecked")
	private static List<String> items(MyPicReadyPusAct act, MultiColumnListView list) throws Exception {
		// photoList is private, so reflection reads the list the adapter is built on.
		java.lang.reflect.Field field = MyPicReadyPusAct.class.getDeclaredField("photoList");
		field.setAccessible(true);
		List<String> out = names((List<PhotoInfo>) field.get(act));
		// Adapter items minus header views must equal that list's size, so the list and the screen
		// agree.
		assertEquals(out.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
		return out;
	}

	@Test
	public void listsUnpublishedClipsNewestFirstOpensOneAndDeletesAnother() throws Exception {
		unpublished("u1", Color.RED, 1000);
		unpublished("u2", Color.GREEN, 2000);
		// setup runs the page through create, start and resume.
		screen = Robolectric.buildActivity(MyPicReadyPusAct.class).setup();
		MyPicReadyPusAct act = screen.get();
		AppHost.settle(1000);
		AppHost.screenshot(act, "readypus");
		MultiColumnListView list = (MultiColumnListView) act.findViewById(R.id.id_mc_list);
		// Time 2000 is newer than 1000, so u2 comes first.
		assertEquals("[u2, u1]", items(act, list).toString());

		// The cell at index 1 is the second one, u1.
		MyPicStorageActTest.tapItem(list, 1);
		AppHost.settle(500);
		AppHost.screenshot(act, "readypus-viewer");
		// the second clip of two, u1, in the viewer where "like" reads "publish"
		List<String> texts = AppHost.texts(act.getWindow().getDecorView());
		// 2/2 is the viewer's position counter for the second of two clips.
		assertTrue(texts.toString(), texts.contains("2/2") && texts.contains("发布"));
		assertTrue(act.imageFragment.isShowing());
		// Back closes the viewer first and leaves the page open.
		act.onBackPressed();
		AppHost.settle(500);
		assertFalse(act.imageFragment.isShowing());

		// In delete mode the next tap deletes a clip instead of opening it.
		act.findViewById(R.id.id_btn_delete).performClick();
		AppHost.settle(100);
		MyPicStorageActTest.tapItem(list, 0);
		AppHost.settle(300);
		// The deleted clip loses its row, its list entry and its frames folder.
		assertEquals("[u1]", names(PhotoEditHelper.getUnuploadedPhotos()).toString());
		assertEquals("[u1]", items(act, list).toString());
		assertFalse(new File(PhotoEditUtil.gifCacheDir, "u2").exists());
	}
}

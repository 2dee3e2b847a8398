/*
 * Tests the GIF editor on clips written straight into PhotoEditUtil.gifCacheDir as numbered JPEG
 * frames and registered through PhotoEditHelper. Each clip is opened in GifModifyActivity with its
 * PhotoInfo passed as an extra. The first test trims a range, slows the speed, saves, and reads
 * the new clip's frames back from disk, then expects a save of a four-frame range to fail. The
 * second checks where the speed bar starts for a 62 ms frame time.
 */
package com.renvomex.videostore.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;

/**
 * A fixed screen size and density keep layouts and screenshots the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GifModifyActivityTest {

	@Before
	public void server() {
		AppHost.startServer();
		// Emptying photo_edit keeps rows from earlier tests out of the lookups by file name.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	/** A recorded clip of {@code count} frames, frame i in shade 40 + i*20 of red, written out of order. */
	private static PhotoInfo clip(String name, int count) throws Exception {
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		for (int k = 0; k < count; k++) {
			// Frames are written in the order k*5 % count; for count 8 that is 0, 5, 2, 7, 4, 1,
			// 6, 3, each index once because 5 and 8 share no factor, while a count divisible by 5
			// would repeat indices and leave files out.
			int i = k * 5 % count;
			Bitmap frame = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(40 + i * 20, 0, 0));
			// File names are i + 10, so an 8-frame clip has files 10 to 17, and frame 7 is red 40
			// + 7*20 = 180.
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(i + 10)));
			frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		}
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(1);
		info.setTime(1000);
		info.setGifShowImage("10");
		info.setGifAnimationTime(250);
		info.setGifPhotoCount(count);
		info.setWidth(400);
		info.setHeight(225);
		PhotoEditHelper.savePhoto(info);
		return info;
	}

	private static GifModifyActivity open(PhotoInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifModifyActivity.class);
		intent.putExtra("PhotoInfo", info);
		return AppHost.start(GifModifyActivity.class, intent, 1000);
	}

	@Test
	public void aTrimmedRangeIsSavedAsANewGifOfThoseFramesAndTooFewFail() throws Exception {
		GifModifyActivity act = open(clip("g8", 8));
		AppHost.screenshot(act, "gifmodify");
		// the range handles moved to frames 2..7
		act.onRangeChanged(2, 7, 0, 0);
		// speed set one stop slower: two frames a second
		((android.widget.SeekBar) act.findViewById(R.id.gif_modify_seekbar)).setProgress(10);
		act.findViewById(R.id.gif_top_save).performClick();
		AppHost.settle(1500);
		Activity finish = AppHost.followNext(1000);
		assertEquals(PhotoEditFinishShowActivity.class, finish.getClass());
		AppHost.screenshot(finish, "gifmodify-finish");
		PhotoInfo made = finish.getIntent().getParcelableExtra("photoinfo");
		assertTrue(!"g8".equals(made.getFileName()));
		// Range 2..7 is inclusive, so six frames; speed progress 10 is expected to be stored as
		// 500 ms a frame.
		assertEquals(6, PhotoEditHelper.getPhotoByFileName(made.getFileName()).getGifPhotoCount());
		assertEquals(500, PhotoEditHelper.getPhotoByFileName(made.getFileName()).getGifAnimationTime());
		File dir = new File(PhotoEditUtil.gifCacheDir, made.getFileName());
		assertEquals(6, dir.list().length);
		// frames 2..7 in their order, as 10..15
		for (int i = 0; i < 6; i++) {
			// Shift binds tighter than &, so this is the red channel of the pixel at (5,5), with a
			// tolerance of 8 for JPEG loss; copy i must come from source frame i + 2, so copy 0 is
			// red 80.
			int red = javax.imageio.ImageIO.read(new File(dir, String.valueOf(i + 10))).getRGB(5, 5) >> 16 & 0xff;
			assertEquals(40 + (i + 2) * 20, red, 8);
		}

		GifModifyActivity again = open(clip("g4", 8));
		again.onRangeChanged(0, 3, 0, 0);
		again.findViewById(R.id.gif_top_save).performClick();
		AppHost.settle(1500);
		assertEquals("保存GIF失败", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aClipAtTheFastestSpeedOpensWithThatSpeedSelected() throws Exception {
		PhotoInfo fast = clip("g62", 8);
		fast.setGifAnimationTime(62);
		GifModifyActivity act = open(fast);
		// A 62 ms frame time is expected to put the speed bar at progress 40.
		assertEquals(40, ((android.widget.SeekBar) act.findViewById(R.id.gif_modify_seekbar)).getProgress());
	}
}

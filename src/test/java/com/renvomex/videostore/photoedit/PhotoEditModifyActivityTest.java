/*
 * Drives the photo edit screen end to end under Robolectric with native graphics. edit opens the
 * modify activity on a picture, picks a crop shape, saves and follows on to the finish page. The
 * test then checks the saved file's shape and colour, the stored server url and the stored row
 * count. server empties the photo_edit table before each test, so the final count rests only on
 * what this test saves, and showsThePicture samples the saved image for the picture's red.
 */
package com.renvomex.videostore.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageActTest;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoEditModifyActivityTest {

	@Before
	public void server() {
		// on Wi-Fi the finish page uploads the edit
		com.renvomex.videostore.waterfallflow.ImageVideoScreenActTest.onWifi();
		// Emptying the table keeps rows left by earlier tests out of the getLocalPhotos count at
		// the end.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	/** Edits the picture in the given crop, saves, and returns the finish page. */
	private static Activity edit(PhotoInfo picture, int crop) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditModifyActivity.class);
		// The picture reaches the activity as the "PhotoInfo" extra, which the modify screen reads
		// on start.
		intent.putExtra("PhotoInfo", picture);
		PhotoEditModifyActivity act = AppHost.start(PhotoEditModifyActivity.class, intent, 1000);
		// The scale button is clicked before the crop option, the order a user takes; crop is a
		// layout id such as R.id.scale_16_9_layout.
		act.findViewById(R.id.modify_bottom_scale_layout).performClick();
		act.findViewById(crop).performClick();
		AppHost.settle(300);
		// The crop id is part of the screenshot name, so each crop writes its own image.
		AppHost.screenshot(act, "photoedit-" + crop);
		act.findViewById(R.id.photo_modify_save).performClick();
		AppHost.settle(1500);
		// followNext returns the activity that the save started next, which the test expects to be
		// the finish page.
		return AppHost.followNext(1000);
	}

	/**
	 * The saved edit shows the picture's red at its top corners and middle, not the dark page. (The
	 * capture allows for a status bar, which the host does not draw: its last rows stay dark.)
	 */
	private static void showsThePicture(java.awt.image.BufferedImage image) {
		// The points are (3, 3), the top right at width minus 4 and the centre; for a 1600-wide
		// image the second is x = 1596. The bottom corners are not sampled, because the last rows
		// of the capture stay dark.
		for (int[] p : new int[][] {{3, 3}, {image.getWidth() - 4, 3}, {image.getWidth() / 2, image.getHeight() / 2}}) {
			java.awt.Color c = new java.awt.Color(image.getRGB(p[0], p[1]));
			// Red above 180 with green and blue under 60 accepts the picture's rgb(200, 30, 30)
			// after scaling; the colour string in the message names the failing pixel.
			assertTrue(c.toString(), c.getRed() > 180 && c.getGreen() < 60 && c.getBlue() < 60);
		}
	}

	@Test
	public void aCroppedPictureIsSavedInTheChosenShapeAndShownOnTheFinishPage() throws Exception {
		PhotoInfo picture = MyPicStorageActTest.picture("p1.jpg", Color.rgb(200, 30, 30), 1000);
		Activity finish = edit(picture, R.id.scale_16_9_layout);
		assertEquals(PhotoEditFinishShowActivity.class, finish.getClass());
		AppHost.screenshot(finish, "photoedit-finish");
		assertTrue(AppHost.texts(finish.getWindow().getDecorView()).contains("完成"));
		PhotoInfo wide = finish.getIntent().getParcelableExtra("photoinfo");
		// Integer division: a width of 1600 gives 1600 * 9 / 16 = 900, so the stored height must
		// match that exactly.
		assertEquals(wide.getWidth() * 9 / 16, wide.getHeight());
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new File(PhotoEditUtil.photoDir, wide.getFileName()));
		// The file itself is checked apart from the stored sizes: its ratio must lie within 0.05
		// of 16 / 9, about 1.778.
		assertEquals(16.0 / 9, image.getWidth() / (double) image.getHeight(), 0.05);
		showsThePicture(image);
		// The wait lets the upload finish before the stored server url is read.
		AppHost.settle(1500);
		// startServer returns the server's base url; the saved edit's url must lie under its
		// /upload/ path.
		assertTrue(PhotoEditHelper.getPhotoByFileName(wide.getFileName()).getServerUrl().startsWith(AppHost.startServer() + "/upload/"));

		// The same picture is edited a second time, so both edits count below.
		PhotoInfo square = edit(picture, R.id.scale_1_1_layout).getIntent().getParcelableExtra("photoinfo");
		assertEquals(square.getWidth(), square.getHeight());
		image = javax.imageio.ImageIO.read(new File(PhotoEditUtil.photoDir, square.getFileName()));
		// A delta of 4 pixels allows for rounding when the square is cut.
		assertEquals(image.getWidth(), image.getHeight(), 4);
		showsThePicture(image);
		// the original and its two edits
		assertEquals(3, PhotoEditHelper.getLocalPhotos().size());
	}
}

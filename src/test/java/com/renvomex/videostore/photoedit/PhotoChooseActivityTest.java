/*
 * Tests the collage flow. Five solid-colour pictures are added through MyPicStorageActTest.picture
 * and four are picked in PhotoChooseActivity's grid. finish() then steps through the template's
 * editor to the finish screen and reads the saved collage from PhotoEditUtil.photoDir. at()
 * samples that image at fixed fractions of its size, so each template's layout is checked as the
 * colour found in each quarter.
 */
package com.renvomex.videostore.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoChooseActivityTest {

	@Before
	public void server() {
		AppHost.startServer();
		// photo_edit is emptied so that finish() can count six local photos: the five pictures
		// plus the one collage.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	/** Taps the grid cell of the picture at {@code position}. */
	private static void tap(GridView grid, int position) {
		// getChildAt counts only the laid-out children, so the adapter position is shifted by the
		// first visible position.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	/** Five pictures, newest first in the grid: magenta, yellow, blue, green, red. */
	private static void pictures() throws Exception {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA };
		for (int i = 0; i < colors.length; i++) {
			// Times 2000 to 2004 rise with the index, so the grid, newest first, shows magenta at
			// 0, yellow at 1, blue at 2, green at 3 and red at 4.
			com.renvomex.videostore.act.MyPicStorageActTest.picture((2000 + i) + ".jpg", colors[i], 2000 + i);
		}
	}

	/** Goes on from the template page to the editor and saves; returns the saved collage. */
	private static BufferedImage finish(PhotoChooseActivity choose, Class<?> editor) throws Exception {
		choose.findViewById(R.id.title_next).performClick();
		Activity edit = AppHost.followNext(1000);
		assertEquals(editor, edit.getClass());
		AppHost.screenshot(edit, "collage-" + editor.getSimpleName());
		edit.findViewById(R.id.title_next).performClick();
		Activity done = AppHost.followNext(1000);
		assertEquals(PhotoChooseFinishShowActivity.class, done.getClass());
		assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains("已保存到我的图库"));
		AppHost.screenshot(done, "collage-finish-" + editor.getSimpleName());
		// the collage shows whole above the share bar
		View shown = done.findViewById(R.id.photo_edit_finish_imageview);
		android.graphics.Rect rect = new android.graphics.Rect();
		// A visible rect as tall as the view means no part of the collage is clipped off screen.
		assertTrue(shown.getGlobalVisibleRect(rect));
		assertEquals(shown.getHeight(), rect.height());
		PhotoInfo made = done.getIntent().getParcelableExtra("photoinfo");
		assertEquals(6, PhotoEditHelper.getLocalPhotos().size());
		// The collage is stored with photo type 2 under the file name the finish screen received.
		assertEquals(2, PhotoEditHelper.getPhotoByFileName(made.getFileName()).getPhotoType());
		return ImageIO.read(new File(PhotoEditUtil.photoDir, made.getFileName()));
	}

	/** The colour name at (x/8, y/8) of the image. */
	private static String at(BufferedImage image, int x, int y) {
		// Samples at x/8 and y/8 of the size, so the values 2 and 6 hit the centres of the left
		// and right, or top and bottom, halves.
		int p = image.getRGB(image.getWidth() * x / 8, image.getHeight() * y / 8);
		int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
		// Each channel above 200 adds its letter: red gives R, magenta RB, yellow RG, green G and
		// blue B.
		return (r > 200 ? "R" : "") + (g > 200 ? "G" : "") + (b > 200 ? "B" : "");
	}

	@Test
	public void fourPicturesInTemplateAMakeOneCollageWithEachInItsQuarter() throws Exception {
		pictures();
		MyPicStorageAct gallery = AppHost.start(MyPicStorageAct.class, null, 1500);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.id_pintu_text).getVisibility());
		gallery.findViewById(R.id.pintu_layout).performClick();
		gallery.finish();
		// The collage button's intent is followed to the chooser, which must show all five
		// pictures.
		PhotoChooseActivity choose = (PhotoChooseActivity) AppHost.followNext(1000);
		GridView grid = (GridView) choose.findViewById(R.id.grid_view);
		assertEquals(5, grid.getAdapter().getCount());
		// Picks red, magenta and blue, in that order.
		tap(grid, 4);
		tap(grid, 0);
		tap(grid, 2);
		// three of four: no next step
		choose.findViewById(R.id.title_next).performClick();
		assertEquals(null, shadowOf(choose).getNextStartedActivity());
		// blue taken back; its place 3 goes to yellow, 4 to green
		tap(grid, 2);
		tap(grid, 1);
		tap(grid, 3);
		tap(grid, 2);
		AppHost.settle(300);
		AppHost.screenshot(choose, "collage-choose");
		assertTrue(AppHost.texts(choose.getWindow().getDecorView()).contains("已选择4张，最多4张"));
		BufferedImage collage = finish(choose, PhotoChooseEditAActivity.class);
		assertEquals(collage.getWidth(), collage.getHeight());
		// The picked order red, magenta, yellow, green fills the quarters left to right, then top
		// to bottom.
		assertEquals("R RB RG G", at(collage, 2, 2) + " " + at(collage, 6, 2) + " " + at(collage, 2, 6) + " " + at(collage, 6, 6));
	}

	@Test
	public void templateTwoPlacesTheFourPicturesInItsOwnLayout() throws Exception {
		pictures();
		PhotoChooseActivity choose = AppHost.start(PhotoChooseActivity.class, null, 1000);
		GridView grid = (GridView) choose.findViewById(R.id.grid_view);
		// Choosing template 2 before picking sends finish() to PhotoChooseEditBActivity.
		choose.findViewById(R.id.template_2_prt).performClick();
		for (int position : new int[] { 0, 1, 2, 3 }) {
			tap(grid, position);
		}
		BufferedImage collage = finish(choose, PhotoChooseEditBActivity.class);
		// 16:9 cells, in the order picked: magenta, yellow, blue, green
		assertEquals(600 * 9 / 16, collage.getHeight(), 10);
		assertEquals("RB RG B G", at(collage, 2, 2) + " " + at(collage, 6, 2) + " " + at(collage, 2, 6) + " " + at(collage, 6, 6));
	}
}

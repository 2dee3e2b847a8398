/*
 * Checks the photo gallery screen. Three pictures spread over two days are seeded, then the test
 * checks the grid's day grouping, the works wall filled from the server, opening a picture,
 * deleting one in delete mode, and the square link, in that order. rows flattens the grid adapter
 * into strings, so a whole layout compares as one list. server starts the server and empties the
 * photo_edit table first.
 */
package com.renvomex.videostore.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageActTest;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoShowActivityTest {

	/**
	 * One day in milliseconds, used to put a.jpg on the day before.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Before
	public void server() {
		AppHost.startServer();
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	/** The grid's rows: a date header, "-" for a blank cell, or a picture's file name. */
	private static List<String> rows(GridView grid) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof PhotoItem) {
				PhotoItem p = (PhotoItem) item;
				// Type 1 items give the file name, and type 0 items with a date give that date;
				// any other item gives "-". Adapter items that are not PhotoItem are left out.
				out.add(p.type == 1 ? p.photo.getFileName() : p.type == 0 && p.date != null ? p.date : "-");
			}
		}
		return out;
	}

	@Test
	public void picturesAreGroupedByDayWithTheWorksWallBelowAndOneIsDeleted() throws Exception {
		// A fixed instant instead of the clock, so the expected day strings come from the same
		// value as the seeded pictures.
		long today = 1765900000000L;
		MyPicStorageActTest.picture("a.jpg", Color.RED, today - DAY);
		MyPicStorageActTest.picture("b.jpg", Color.GREEN, today);
		MyPicStorageActTest.picture("c.jpg", Color.BLUE, today + 60000);
		PhotoShowActivity act = AppHost.start(PhotoShowActivity.class, null, 2000);
		AppHost.screenshot(act, "photoshow");
		GridView grid = (GridView) act.findViewById(R.id.grid_view);
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String d1 = day.format(new java.util.Date(today)), d0 = day.format(new java.util.Date(today - DAY));
		// Newest first within a day: c.jpg, a minute after b.jpg, comes before it. Each header is
		// followed by a blank cell, and a day with a single picture gets a trailing blank, so
		// every block has an even length.
		assertEquals("[" + d1 + ", -, c.jpg, b.jpg, " + d0 + ", -, a.jpg, -]", rows(grid).toString());
		// the works wall: the server's five shared clips
		GridView wall = (GridView) act.findViewById(R.id.photo_gallery_gridview);
		assertEquals(5, wall.getAdapter().getCount());

		// Position 3 in the list above is b.jpg; tapping it should show the image fragment.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		AppHost.settle(500);
		assertTrue(act.imageFragment.isShowing());
		// Back closes the fragment before delete mode is entered.
		act.onBackPressed();
		AppHost.settle(500);

		act.findViewById(R.id.photo_modify_show_delete).performClick();
		// In delete mode a tap at position 2, c.jpg, removes it, and today's block becomes b.jpg
		// plus a blank.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		AppHost.settle(300);
		assertEquals("[" + d1 + ", -, b.jpg, -, " + d0 + ", -, a.jpg, -]", rows(grid).toString());
		// The delete removes both the file in photoDir and its row, so three rows become two.
		assertFalse(new File(PhotoEditUtil.photoDir, "c.jpg").exists());
		assertEquals(2, PhotoEditHelper.getLocalPhotos().size());

		act.findViewById(R.id.fl_photo_squre).performClick();
		// getNextStartedActivity reads the intent the click started without running that activity.
		assertEquals(com.renvomex.videostore.waterfallflow.PhotoSquareActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}

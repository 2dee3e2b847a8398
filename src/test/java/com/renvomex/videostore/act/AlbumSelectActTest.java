/*
 * Checks the album picker screen, which shows the albums placed in AlbumSelectAct's static
 * selectedEntities. Tapping an album toggles it, and the confirm button reads 完成 while any album
 * is picked and 跳过 when none is. Confirming follows exactly the picked albums in CollectionDao,
 * starts the home screen and finishes the picker.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumSelectActTest {

	/**
	 * Passes the grid's visible child at that index. This matches the adapter position only while
	 * the grid is not scrolled.
	 */
	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void pickedAlbumsAreFollowedOnConfirm() {
		AppHost.startServer();
		List<CollectionEntity> offered = new ArrayList<CollectionEntity>();
		for (int i = 0; i < 10; i++) {
			CollectionEntity e = new CollectionEntity();
			e.mId = 9101 + i;
			e.mType = 1001;
			e.mName = "album " + i;
			offered.add(e);
		}
		// The static list is set before the activity starts, because the screen reads it when it
		// opens.
		AlbumSelectAct.selectedEntities = offered;
		AlbumSelectAct act = AppHost.start(AlbumSelectAct.class, null, 500);
		GridView grid = (GridView) act.findViewById(R.id.gv_album);
		Button confirm = (Button) act.findViewById(R.id.btn_submit);
		// a wide screen offers nine of the ten
		assertEquals(9, grid.getAdapter().getCount());
		// Picks the first and third albums, ids 9101 and 9103. The second, 9102, stays unpicked.
		tap(grid, 0);
		tap(grid, 2);
		assertEquals("完成", confirm.getText().toString());
		confirm.performClick();
		// The settle gives the follows made on confirm time to finish before the database is
		// checked.
		AppHost.settle(1000);
		assertTrue(CollectionDao.existsCollection(9101, 1001));
		assertTrue(CollectionDao.existsCollection(9103, 1001));
		assertFalse(CollectionDao.existsCollection(9102, 1001));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void unpickingTheLastAlbumSkipsAndFollowsNothing() {
		List<CollectionEntity> offered = new ArrayList<CollectionEntity>();
		CollectionEntity e = new CollectionEntity();
		e.mId = 9120;
		e.mType = 1001;
		e.mName = "足球集锦";
		offered.add(e);
		AlbumSelectAct.selectedEntities = offered;
		AlbumSelectAct act = AppHost.start(AlbumSelectAct.class, null, 300);
		GridView grid = (GridView) act.findViewById(R.id.gv_album);
		Button confirm = (Button) act.findViewById(R.id.btn_submit);
		tap(grid, 0);
		// A second tap on the same album unpicks it, leaving nothing chosen.
		tap(grid, 0);
		assertEquals("跳过", confirm.getText().toString());
		confirm.performClick();
		// Skipping follows nothing, yet the picker still finishes.
		assertFalse(CollectionDao.existsCollection(9120, 1001));
		assertTrue(act.isFinishing());
	}
}

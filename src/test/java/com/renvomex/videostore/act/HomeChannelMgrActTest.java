/*
 * Robolectric tests of the home channel manager. The channel tables are initialized and the
 * selected order is read before the screen opens. Taps or a long-press drag then change the two
 * grids, and leaving the screen saves them. Each test applies the same moves by hand to the
 * starting list and compares the result with the saved selected ids. The comparison skips the
 * pinned first channel and aligns at the end of the saved list.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.entity.HomeChannelEntity;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** The home channel manager moves channels between the two grids and saves them on leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeChannelMgrActTest {

	/**
	 * Reduces channels to their ids so that orders can be compared with assertEquals.
	 */
	private static List<Long> ids(List<HomeChannelEntity> channels) {
		List<Long> out = new ArrayList<Long>();
		for (HomeChannelEntity c : channels) {
			out.add((long) c.mId);
		}
		return out;
	}

	private static void tap(GridView grid, int position) {
		// Clicks through the grid's item-click path using a view made by the adapter for that
		// position; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void touch(GridView grid, int action, View cell, long downTime) {
		// Sends one touch at the centre of cell; all events of a gesture share downTime, so the
		// grid treats them as one gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
	}

	@Test
	public void aLongPressDragsAChannelToANewPlace() throws Exception {
		MeFragmentTest.freshProcess();
		// Fills the channel tables; the settle gives this time to finish before they are read.
		DatabaseHelper.initialize();
		AppHost.settle(1500);
		List<Long> selected = ids(DatabaseHelper.querySelectedChannels());
		HomeChannelMgrAct act = AppHost.start(HomeChannelMgrAct.class, null, 300);
		GridView current = (GridView) act.findViewById(R.id.gv_indicator_current);
		long down = SystemClock.uptimeMillis();
		touch(current, MotionEvent.ACTION_DOWN, current.getChildAt(1), down);
		// Holding for 1000 ms on the looper turns the down into a long press, which starts the
		// drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(current, MotionEvent.ACTION_MOVE, current.getChildAt(3), down);
		touch(current, MotionEvent.ACTION_UP, current.getChildAt(3), down);
		// The pinned first cell does not move and cannot be dragged over.
		touch(current, MotionEvent.ACTION_DOWN, current.getChildAt(0), down = SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(current, MotionEvent.ACTION_MOVE, current.getChildAt(2), down);
		touch(current, MotionEvent.ACTION_UP, current.getChildAt(2), down);
		// Finishing the screen saves the new order.
		act.finish();
		List<Long> expected = new ArrayList<Long>(selected);
		// The channel at place 1 moves to place 3: for example, [a,b,c,d,e] becomes [a,c,d,e] and
		// then [a,c,d,b,e].
		expected.add(3, expected.remove(1));
		List<Long> saved = ids(DatabaseHelper.querySelectedChannels());
		// Only the ids after the pinned first one are compared, against a tail of the same length
		// at the end of the saved list.
		assertEquals(expected.subList(1, expected.size()), saved.subList(saved.size() - expected.size() + 1, saved.size()));
	}

	@Test
	public void tapsMoveChannelsAndBackSavesThem() throws Exception {
		MeFragmentTest.freshProcess();
		DatabaseHelper.initialize();
		AppHost.settle(1500);
		List<Long> selected = ids(DatabaseHelper.querySelectedChannels());
		List<Long> unselected = ids(DatabaseHelper.queryUnselectedChannels());
		// At least three channels are needed so that two can be removed while the pinned first one
		// stays.
		assertTrue(selected.size() > 2);

		HomeChannelMgrAct act = AppHost.start(HomeChannelMgrAct.class, null, 300);
		AppHost.screenshot(act, "channels");
		GridView current = (GridView) act.findViewById(R.id.gv_indicator_current);
		GridView option = (GridView) act.findViewById(R.id.gv_indicator_option);
		assertEquals(selected.size(), current.getAdapter().getCount());
		tap(current, 0); // the first is pinned
		// Tapping index 1 twice removes the second channel and then the third, since the list
		// shifts up after each removal.
		tap(current, 1);
		tap(current, 1);
		AppHost.settle(200);
		// Two channels moved out and the pinned one stayed.
		assertEquals(selected.size() - 2, current.getAdapter().getCount());
		assertEquals(unselected.size() + 2, option.getAdapter().getCount());
		tap(option, option.getAdapter().getCount() - 1); // the last removed comes back at the end
		AppHost.settle(200);

		// The back button saves the grids just as finishing does.
		act.findViewById(R.id.ib_back).performClick();
		List<Long> expected = new ArrayList<Long>(selected);
		// Mirrors the taps: the first removal stays unselected, and the second is put back at the
		// end.
		Long first = expected.remove(1);
		Long second = expected.remove(1);
		expected.add(second);
		List<Long> saved = ids(DatabaseHelper.querySelectedChannels());
		assertEquals(expected.subList(1, expected.size()), saved.subList(saved.size() - expected.size() + 1, saved.size()));
		// The channel that was not put back is now among the unselected ones.
		assertTrue(ids(DatabaseHelper.queryUnselectedChannels()).contains(first));
	}
}

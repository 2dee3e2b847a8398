/*
 * Starts HomeActivity on cleared home singletons, opens the "秒高潮" tab and works TenSecondsFragment
 * through its public fields. It checks the feed's clip order, and that a load-more swipe at the
 * end keeps the count. It also covers the row taps that set the pending scroll position, the more
 * view that back closes, and the danmaku panel with its colour grid and send button.
 */
package com.renvomex.videostore.tenseconds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoInfo2;
import com.renvomex.videostore.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TenSecondsFragmentTest {

	/**
	 * A depth-first search that returns the first TextView whose text equals text exactly, or null
	 * when none in the tree matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * One gesture with a shared down time t: down at (500, 1500), a move to (500, 1200) 50 later,
	 * and up there at 100. That is a 300 px upward drag.
	 */
	private static void swipeUp(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 1200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 1200, 0));
	}

	/** A new process: the home pages' singletons are made again, as after a cold start. */
	private static void freshProcess() throws Exception {
		// Each listed class must declare a static field named "instance". Class.forName or
		// getDeclaredField throws if one is missing. Setting the field to null makes the next
		// getInstance build a new object.
		for (String name : new String[] { "home.HomeViewPagerFragment", "home.HomeFragment2", "home.WatchMoreFragment",
				"fragment.PerfectFragment", "tenseconds.TenSecondsFragment", "fragment.MeFragment" }) {
			Field instance = Class.forName("com.renvomex.videostore." + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void theFeedShowsTheNewestClipsPlaysATappedRowAndOpensItsMoreView() throws Exception {
		AppHost.startServer();
		freshProcess();
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2500);
		withText(home.getWindow().getDecorView(), "秒高潮").performClick();
		AppHost.settle(500);
		TenSecondsFragment feed = TenSecondsFragment.getInstance();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < feed.listAdapter.getCount(); i++) {
			String id = ((VideoInfo2) feed.listAdapter.getItem(i)).imageId;
			// Only ids starting with "c0" are kept, so other entries in the adapter do not affect
			// the order check.
			if (id.startsWith("c0")) {
				ids.add(id);
			}
		}
		// the catalogue's video clips (a clip published by another test may come first), newest first
		assertEquals("[c0003, c0001, c0005]", ids.toString());
		// a swipe at the end asks for page 2, which is empty: the list stays
		int count = feed.listAdapter.getCount();
		// The last row is selected first, so the swipe happens at the list's end and asks for the
		// next page.
		feed.listView.setSelection(count - 1);
		AppHost.settle(300);
		swipeUp(feed.getView().findViewById(R.id.swipe_container));
		AppHost.settle(1000);
		assertEquals(count, feed.listAdapter.getCount());
		feed.listView.setSelection(0);
		AppHost.settle(300);

		feed.listView.getChildAt(1).findViewById(R.id.media_view).performClick();
		// pendingScrollPosition records the index of the tapped row: 1 and then 0.
		assertEquals(1, feed.pendingScrollPosition);
		feed.listView.getChildAt(0).findViewById(R.id.media_view).performClick();
		assertEquals(0, feed.pendingScrollPosition);

		feed.listView.getChildAt(1).findViewById(R.id.tv_more).performClick();
		AppHost.settle(500);
		assertEquals(View.VISIBLE, feed.moreView.getVisibility());
		// onKeyDown returning true means back was used to close the more view, not to leave the
		// activity.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppHost.settle(1000);
		assertEquals(View.GONE, feed.moreView.getVisibility());

		// danmaku: a blank one is not sent, a typed one is sent in the picked colour
		feed.listView.getChildAt(0).findViewById(R.id.tv_danmaku).performClick();
		View panel = feed.getView().findViewById(R.id.layout_comment);
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView colours = (GridView) feed.getView().findViewById(R.id.gv_color);
		// Position 2 is the third colour cell. The view argument may be null here because only the
		// position and id are read, and the input then takes 0xFFFF9900.
		colours.performItemClick(null, 2, 2);
		assertEquals(0xFFFF9900, feed.commentInput.getCurrentTextColor());
		// Three spaces count as blank: nothing is sent and the panel stays visible.
		feed.commentInput.setText("   ");
		feed.sendButton.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		feed.commentInput.setText("好球");
		feed.sendButton.performClick();
		AppHost.settle(1000);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("", feed.commentInput.getText().toString());
		// A successful send clears and hides the input and shows no toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}

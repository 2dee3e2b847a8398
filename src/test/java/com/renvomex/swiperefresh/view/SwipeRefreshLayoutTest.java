package com.renvomex.swiperefresh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;

/** Issue 12: pull-to-refresh and load-more fire their listeners on a drag over a list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

	private SwipeRefreshLayout layout;
	private ListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new SwipeRefreshLayout(act);
		list = new ListView(act);
		layout.addView(list, 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, rows));
		layout.attachScrollView(list);
		layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}
		});
		layout.setLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			public void onLoad() {
				loads++;
			}
		});
		act.setContentView(layout);
		AppHost.settle(100);
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		AppHost.settle(300);
	}

	@Test
	public void pullingDownAtTheTopRefreshes() {
		drag(100, 130); // too short
		assertEquals(0, refreshes);
		drag(100, 600);
		assertEquals(1, refreshes);
		assertTrue(layout.isRefreshing());
		drag(100, 600); // already refreshing
		assertEquals(1, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pushingUpAtTheBottomLoadsMore() {
		drag(600, 100); // not at the bottom yet
		assertEquals(0, loads);
		list.setSelection(39); // the last row; the footer below it shows too
		AppHost.settle(100);
		drag(600, 100);
		assertEquals(1, loads);
		drag(600, 100); // still loading
		assertEquals(1, loads);
		layout.setLoading(false);
		drag(600, 100);
		assertEquals(2, loads);
		assertFalse(layout.isRefreshing());
		assertEquals(0, refreshes);
	}
}
